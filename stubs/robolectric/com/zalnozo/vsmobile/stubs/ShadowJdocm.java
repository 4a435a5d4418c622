package com.zalnozo.vsmobile.stubs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnozo.vsmobile.VSDocumentPage;
import com.zalnozo.vsmobile.jdocm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native document store library "jdocm": an SQLite database at the path given to
 * open, with page files under the documents folder. The state is shared by every jdocm instance.
 */
@Implements(jdocm.class)
public class ShadowJdocm {

	private static SQLiteDatabase database;
	private static String documentsDirectory;

	@Implementation
	protected void open(String databasePath) {
		if (database != null)
			database.close();
		database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS documents (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		database.execSQL("CREATE TABLE IF NOT EXISTS pages (id INTEGER PRIMARY KEY AUTOINCREMENT, document INTEGER, page_order INTEGER)");
	}

	@Implementation
	protected void setDocumentsDirectory(String path) {
		documentsDirectory = path;
	}

	@Implementation
	protected int newDocument() {
		database.execSQL("INSERT INTO documents (name) VALUES (NULL)");
		return lastDocumentId();
	}

	@Implementation
	protected int lastDocumentId() {
		return queryInt("SELECT IFNULL(MAX(id), 0) FROM documents");
	}

	@Implementation
	protected int newDocumentPage(int documentId) {
		database.execSQL("INSERT INTO pages (document, page_order) VALUES (?, ?)",
				new Object[] {documentId, nextPageOrder(documentId)});
		return queryInt("SELECT MAX(id) FROM pages");
	}

	/** A distinct file per page and level: 0 low, 1 high, 2 raw, 4 PDF. */
	@Implementation
	protected String getImagePath(int pageId, int level) {
		String extension = level == VSDocumentPage.RawResolution ? "raw" : level == VSDocumentPage.PDFVersion ? "pdf" : "jpg";
		return documentsDirectory + "page" + pageId + "_" + level + "." + extension;
	}

	@Implementation
	protected int numberOfDocuments() {
		return queryInt("SELECT COUNT(*) FROM documents");
	}

	@Implementation
	protected void allDocuments(int[] ids, int[] orders, String[] names) {
		Cursor cursor = database.rawQuery("SELECT id, name FROM documents ORDER BY id", null);
		for (int i = 0; cursor.moveToNext() && i < ids.length; i++) {
			ids[i] = cursor.getInt(0);
			orders[i] = i;
			names[i] = cursor.getString(1);
		}
		cursor.close();
	}

	@Implementation
	protected int numberOfPages(int documentId) {
		return queryInt("SELECT COUNT(*) FROM pages WHERE document = " + documentId);
	}

	/** In page order; nothing sets an orientation or a crop, so they stay 0 and null. */
	@Implementation
	protected void allDocumentPages(int documentId, int[] pageIds, int[] pageOrders,
			int[] orientations, String[] crops) {
		Cursor cursor = database.rawQuery("SELECT id, page_order FROM pages WHERE document = "
				+ documentId + " ORDER BY page_order, id", null);
		for (int i = 0; cursor.moveToNext() && i < pageIds.length; i++) {
			pageIds[i] = cursor.getInt(0);
			pageOrders[i] = cursor.getInt(1);
		}
		cursor.close();
	}

	@Implementation
	protected void setDocumentName(int documentId, String name) {
		database.execSQL("UPDATE documents SET name = ? WHERE id = ?", new Object[] {name, documentId});
	}

	@Implementation
	protected void deleteDocument(int documentId) {
		database.execSQL("DELETE FROM pages WHERE document = " + documentId);
		database.execSQL("DELETE FROM documents WHERE id = " + documentId);
	}

	@Implementation
	protected void deletePage(int pageId) {
		database.execSQL("DELETE FROM pages WHERE id = " + pageId);
	}

	/** The pulled document's pages join the end of the receiving one, and the pulled one goes. */
	@Implementation
	protected void mergeDocuments(int receivingDocumentId, int pullingDocumentId) {
		database.execSQL("UPDATE pages SET document = ?, page_order = page_order + ? WHERE document = ?",
				new Object[] {receivingDocumentId, nextPageOrder(receivingDocumentId), pullingDocumentId});
		deleteDocument(pullingDocumentId);
	}

	/** Its caller passes the target document first; the page joins the end of that document. */
	@Implementation
	protected void movePage(int newDocumentId, int pageId) {
		database.execSQL("UPDATE pages SET document = ?, page_order = ? WHERE id = ?",
				new Object[] {newDocumentId, nextPageOrder(newDocumentId), pageId});
	}

	private static int nextPageOrder(int documentId) {
		return queryInt("SELECT IFNULL(MAX(page_order), 0) + 1 FROM pages WHERE document = " + documentId);
	}

	private static int queryInt(String sql) {
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		int answer = cursor.getInt(0);
		cursor.close();
		return answer;
	}
}
