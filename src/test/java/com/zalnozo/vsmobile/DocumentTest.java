/*
 * Tests of documents: creation from images, opening, renaming, deleting, saving and sharing,
 * merging, moving pages and thumbnails. makeDocument writes PNG pages into the manager's caches
 * folder and hands them to createDocumentFromImageList. open then clicks that document's cell on a
 * new main screen. started and next check the intent an activity queued and build the started
 * activity from it. clickInLatestDialog and sharedFile read the dialogs and chooser intents that
 * menu actions produce. The other test classes reuse these helpers, and documents are found again
 * by their index in allDocuments.
 */
package com.zalnozo.vsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.zalnozo.vsmobile.free.MainActivityFree;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	@After
	public void freeBuild() {
		// The preferences singleton outlives a single test, so the paid flag is turned off again
		// for the tests that follow.
		VSPreferences.getInstance().isPaid = false;
	}

	/** Page images written into the cache folder, where scans and photos end, made into a document. */
	static void makeDocument(int pages, int width) throws Exception {
		List<String> images = new ArrayList<String>();
		for (int i = 0; i < pages; i++) {
			// Each page is width by 100 pixels and black apart from one red pixel at column i, so
			// the page files differ. width must exceed pages, or setRGB throws
			// ArrayIndexOutOfBoundsException.
			BufferedImage image = new BufferedImage(width, 100, BufferedImage.TYPE_INT_RGB);
			image.setRGB(i, 0, 0xff0000);
			// createTempFile gives every page a unique name in the caches folder.
			File file = File.createTempFile("page", ".png", new File(VSDocumentManager.getInstance().cachesDirectory));
			ImageIO.write(image, "png", file);
			images.add(file.getPath());
		}
		// All pages go in through one call. Whether they form a new document or join the last one
		// depends on the append mode setting.
		VSDocumentManager.getInstance().createDocumentFromImageList(images);
	}

	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// getNextStartedActivity takes the oldest queued intent off the shadow. If nothing was
		// started it gives null, and the next line then fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so its views are ready.
		return Robolectric.buildActivity(type, intent).setup();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		return started(from, type).get();
	}

	/** Opens the document at this grid position from the main screen. */
	static VSDocumentActivity open(int position) {
		// A new main screen is built each time, so the grid reflects the documents that exist at
		// the moment of the call.
		MainActivity main = Robolectric.setupActivity(MainActivityFree.class);
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		grid.performItemClick(null, position, 0);
		return next(main, VSDocumentActivity.class);
	}

	static void clickInLatestDialog(int position) {
		// The latest dialog's view is taken as a list, which holds for the list dialogs that save,
		// merge and move show.
		AdapterView<?> list = (AdapterView<?>) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		list.performItemClick(null, position, 0);
		// Runs the work that the item click posts to the main thread before the caller asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File sharedFile(Activity activity, String type) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent, whose type and stream Uri are checked.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(type, share.getType());
		return new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	/** The file of the first document's top page at this level. */
	static String topPagePath(int level) {
		// Always reads the first document, whatever the number of documents.
		return VSDocumentManager.getInstance().allDocuments().get(0).getTopPage().getBitmapPathForResolutionLevel(level);
	}

	static List<Integer> pageIds(int documentIndex) {
		List<Integer> ids = new ArrayList<Integer>();
		// The ids follow pageArray order, so tests can compare page order after a move or a merge.
		for (VSDocumentPage page : VSDocumentManager.getInstance().allDocuments().get(documentIndex).pageArray)
			ids.add(page.documentPageId);
		return ids;
	}

	@Test
	public void openingAOnePageDocumentShowsItsImage() throws Exception {
		makeDocument(1, 600);

		VSDocumentActivity activity = open(0);

		ImageView image = (ImageView) activity.findViewById(R.id.vsdocumentImageView);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// A document that was never named shows a numbered placeholder title.
		assertEquals("Untitled Document 1", activity.getTitle().toString());
	}

	@Test
	public void openingALongerDocumentShowsItsPageGrid() throws Exception {
		makeDocument(3, 600);

		VSDocumentActivity activity = open(0);

		// A document with more than one page shows the page grid and hides the single image view.
		GridView grid = (GridView) activity.findViewById(R.id.vsdocumentGridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.vsdocumentImageView).getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void renameStoresTheNameAndAnEmptyNameBringsBackThePlaceholder() throws Exception {
		makeDocument(1, 600);
		VSDocumentActivity activity = open(0);

		// Renames twice, first with a real name and then with an empty one, so the second pass
		// checks that the placeholder comes back.
		for (String name : new String[] {"Taxes 2026", ""}) {
			shadowOf(activity).clickMenuItem(R.id.menu_rename);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(name);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Lets the rename posted by the positive button run before the title is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(name.isEmpty() ? "Untitled Document 1" : name, activity.getTitle().toString());
		}
		// A second, never-renamed document opens the rename dialog with an empty field instead of
		// its placeholder title.
		makeDocument(1, 600);
		shadowOf(open(1)).clickMenuItem(R.id.menu_rename);
		EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void deleteRemovesTheDocumentAndItsFiles() throws Exception {
		makeDocument(1, 600);
		VSDocumentActivity activity = open(0);
		// The raw page path is captured before the delete, because the document and its pages are
		// gone afterwards.
		String raw = topPagePath(VSDocumentPage.RawResolution);
		assertTrue(new File(raw).exists());

		shadowOf(activity).clickMenuItem(R.id.menu_deleteDocument);

		assertTrue(activity.isFinishing());
		assertEquals(0, VSDocumentManager.getInstance().allDocuments().size());
		assertFalse(new File(raw).exists());
	}

	@Test
	public void savingALongerDocumentSharesAPdfWithAPagePerPage() throws Exception {
		makeDocument(3, 600);
		VSDocumentActivity activity = open(0);

		// With more than one page, save shares a PDF straight away, with no format dialog.
		shadowOf(activity).clickMenuItem(R.id.menu_save);

		File pdf = sharedFile(activity, "application/pdf");
		// The file name is the title with its spaces removed, and the file is in the manager's
		// sdcard folder.
		assertEquals(new File(VSDocumentManager.getInstance().sdcardDirectory(), "UntitledDocument1.pdf"), pdf);
		try (PDDocument document = Loader.loadPDF(pdf)) {
			assertEquals(3, document.getNumberOfPages());
			// The first page is 612 points wide, the width of US Letter.
			assertEquals(612, document.getPage(0).getMediaBox().getWidth(), 1);
			assertTrue(new PDFTextStripper().getText(document).startsWith("Scanned with"));
		}
	}

	@Test
	public void savingAOnePageDocumentOffersJpeg() throws Exception {
		makeDocument(1, 640);
		VSDocumentActivity activity = open(0);

		shadowOf(activity).clickMenuItem(R.id.menu_save);
		// A one-page document first shows a format list, where position 1 gives JPEG.
		clickInLatestDialog(1);

		File jpeg = sharedFile(activity, "image/jpeg");
		// The shared JPEG keeps the 640-pixel width of the page.
		assertEquals(640, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
	}

	@Test
	public void theFileNameOfThePdfDropsCharactersThatFileNamesCannotHold() throws Exception {
		makeDocument(1, 600);
		VSDocument document = VSDocumentManager.getInstance().allDocuments().get(0);
		document.setDocumentName("Bills: May/June?");
		String out = VSDocumentManager.getInstance().sdcardDirectory().getPath();

		// The slash, the question mark and the spaces are dropped, while the colon is kept.
		assertEquals(out + "/Bills:MayJune.pdf", document.generatePDF(out));
	}

	@Test
	public void theFreeBuildsDocumentMenuHasNoMergeOrPrint() throws Exception {
		makeDocument(1, 600);

		VSDocumentActivity activity = open(0);
		// A PopupMenu is used only to obtain an empty Menu that the activity can inflate and
		// prepare.
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);

		assertNotNull(menu.findItem(R.id.menu_save));
		assertNull(menu.findItem(R.id.menu_merge));
		assertNull(menu.findItem(R.id.menu_print));
	}

	@Test
	public void mergeMovesThisDocumentsPagesToTheEndOfTheChosenOne() throws Exception {
		makeDocument(2, 600);
		makeDocument(1, 600);
		// Expected order is the chosen document's pages followed by the pages of the open one.
		List<Integer> expected = pageIds(1);
		expected.addAll(pageIds(0));
		VSDocumentActivity activity = open(0);
		VSPreferences.getInstance().isPaid = true;

		shadowOf(activity).clickMenuItem(R.id.menu_merge);
		// Position 0 picks the second document, so the list leaves out the document that is open.
		clickInLatestDialog(0);

		assertTrue(activity.isFinishing());
		assertEquals(1, VSDocumentManager.getInstance().allDocuments().size());
		assertEquals(expected, pageIds(0));
	}

	@Test
	public void thePageScreenShowsAPageAndMovesItToTheEndOfAnotherDocument() throws Exception {
		makeDocument(2, 600);
		makeDocument(1, 600);
		List<Integer> first = pageIds(0);
		List<Integer> expected = pageIds(1);
		// The second page of the first document should end up after the pages of the other
		// document.
		expected.add(first.get(1));
		VSDocumentActivity document = open(0);
		((GridView) document.findViewById(R.id.vsdocumentGridView)).performItemClick(null, 1, 0);
		VSDocumentPageActivity page = next(document, VSDocumentPageActivity.class);
		assertNotNull(((ImageView) page.findViewById(R.id.vsdocumentPageImageView)).getDrawable());

		shadowOf(page).clickMenuItem(R.id.menu_move);
		clickInLatestDialog(0);

		assertTrue(page.isFinishing());
		// The first document keeps only its first page.
		assertEquals(first.subList(0, 1), pageIds(0));
		assertEquals(expected, pageIds(1));
	}

	@Test
	public void thePageScreenSavesAPageAsJpegAndDeletesIt() throws Exception {
		makeDocument(2, 600);
		List<Integer> before = pageIds(0);
		VSDocumentActivity document = open(0);
		((GridView) document.findViewById(R.id.vsdocumentGridView)).performItemClick(null, 0, 0);
		VSDocumentPageActivity page = next(document, VSDocumentPageActivity.class);

		shadowOf(page).clickMenuItem(R.id.menu_save);
		assertTrue(sharedFile(page, "image/jpeg").exists());
		// Deleting the first page leaves only the second one.
		shadowOf(page).clickMenuItem(R.id.menu_deletePage);

		assertTrue(page.isFinishing());
		assertEquals(before.subList(1, 2), pageIds(0));
	}

	@Test
	public void theCropButtonOpensTheCropScreen() throws Exception {
		makeDocument(1, 600);
		VSDocumentActivity activity = open(0);

		// Calls the crop handler directly instead of through a view click.
		activity.cropButtonPressed();

		// A content view shows that the crop screen was built from the started intent.
		assertNotNull(next(activity, VSCropActivity.class).findViewById(android.R.id.content));
	}

	@Test
	public void appendModeAddsPagesToTheLastDocumentOtherwiseANewOneIsMade() throws Exception {
		makeDocument(1, 600);
		makeDocument(1, 600);
		assertEquals(2, VSDocumentManager.getInstance().allDocuments().size());

		// commit writes the setting synchronously, so the next makeDocument already sees append
		// mode.
		VSPreferences.getInstance().preferences.edit().putBoolean(VSPreferences.appendModeKey, true).commit();
		makeDocument(2, 600);

		assertEquals(2, VSDocumentManager.getInstance().allDocuments().size());
		// The two new pages join the last document: 1 + 2 = 3.
		assertEquals(3, pageIds(1).size());
	}

	@Test
	public void aWidePagesThumbnailIsReducedByEight() throws Exception {
		makeDocument(1, 2550);

		String thumbnail = topPagePath(VSDocumentPage.LowResolution);

		// 2550 / 8 = 318.75, which the thumbnail truncates to 318.
		assertEquals(318, ImageIO.read(new File(thumbnail)).getWidth());
	}

	@Test
	public void changeExtensionReplacesOnlyTheLastExtension() {
		// Only the part after the last dot is replaced. A path with no dot gets the extension
		// appended.
		assertEquals("/a/b.c.pdf", VSDocumentManager.changeExtension("/a/b.c.raw", "pdf"));
		assertEquals("/a/b.thm", VSDocumentManager.changeExtension("/a/b", "thm"));
		// A name that starts with a dot and has no other dot is left as it is.
		assertEquals("/a/.hidden", VSDocumentManager.removeExtention("/a/.hidden"));
	}
}
