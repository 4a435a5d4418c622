/*
 * Shows one document, chosen by its position in the manager's document list, which the intent
 * passes under documentIndexKey. On each resume it reloads that document and shows either a grid
 * of pages, whose taps open the page view, or the single full-size image. Its menu renames,
 * deletes, saves, merges or prints the document, drops merge and print when the user has not paid,
 * and translates every title. Each action works on the loaded document or passes the same index on
 * to another activity. An analytics session runs from start to stop.
 */
package com.zalnozo.vsmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

public class VSDocumentActivity extends Activity {

	/**
	 * Loaded in onResume rather than onCreate, so it is null until the first resume and is
	 * reloaded each time the activity comes back to the front.
	 */
	private VSDocument document;
	/**
	 * Intent extra key for the document's position in allDocuments(); a missing extra means
	 * position 0.
	 */
	public static String documentIndexKey = "documentIndexKey";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vsdocument);
	}
	
	protected void onResume() {
		super.onResume();
		
		//Figure out which document we are supposed to be displaying
		int documentIndex = this.getIntent().getIntExtra(VSDocumentActivity.documentIndexKey, 0);
		// The index is a list position, not a documentId; an index past the end of the list
		// throws.
		this.document = VSDocumentManager.getInstance().allDocuments().get(documentIndex);
		
		this.setTitle(this.document.getDocumentNameOrPlaceholder());
		
		ImageView vsdocumentImageView = (ImageView) this.findViewById(R.id.vsdocumentImageView);
		GridView vsdocumentGridView   = (GridView) this.findViewById(R.id.vsdocumentGridView);
		//Select the view and bind the data, depending upon the number of pages in the document
		if(this.document.pageArray.size() > 1){
			
			

			
			VSDocumentPageGridAdapter adapter = new VSDocumentPageGridAdapter(this,this.document);
			vsdocumentImageView.setVisibility(View.GONE);
			vsdocumentGridView.setVisibility(View.VISIBLE);
			vsdocumentGridView.setGravity(Gravity.CENTER);
			vsdocumentGridView.setNumColumns(adapter.numberOfColumns);
			// The adapter's horizontal spacing is used on both axes, so rows and columns are
			// spaced alike.
			vsdocumentGridView.setVerticalSpacing(adapter.horizontalSpacing);
			vsdocumentGridView.setHorizontalSpacing(adapter.horizontalSpacing);
			vsdocumentGridView.setAdapter(adapter);
			
			vsdocumentGridView.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View item, int position,
						long id) {
					// The grid position is passed on as the page index, together with this
					// activity's own document index.
					VSDocumentActivity.this.showDocumentPageActivity(position);
				}

			});
		}
		else{
			vsdocumentImageView.setVisibility(View.VISIBLE);
			vsdocumentGridView.setVisibility(View.GONE);
			vsdocumentImageView.setScaleType(ScaleType.FIT_CENTER);
			vsdocumentImageView.setImageBitmap(this.document.fullImage());
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible stretch of the activity counts as
		// one session.
		VSEventTracker.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		VSEventTracker.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vsdocument, menu);
		return true;
	}
	
	public boolean onPrepareOptionsMenu (Menu menu){
		//Remove print and merge for free version
		if(!VSPreferences.getInstance().isPaid)
		{
			// Items are removed here rather than at inflation, so the paid flag is read each time
			// the menu is shown.
			menu.removeItem(R.id.menu_merge);
			menu.removeItem(R.id.menu_print);
			
		}
		
		// Translate the menu titles
		// Titles are translated each time the menu is prepared.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			mi.setTitle(sthr.translate(mi.getTitle()));
		}
		
		
		return true;
	}
	
	

	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		if (id == R.id.menu_rename) {
			this.renameButtonPressed();
		} else if (id == R.id.menu_deleteDocument) {
			this.deleteButtonPressed();
		} else if (id == R.id.menu_save) {
			this.saveButtonPressed();
		} else if (id == R.id.menu_merge) {
			this.mergeButtonPressed();
		} else if (id == R.id.menu_print) {
			this.printButtonPressed();
		}
		
		// Every selection, including ids not matched above, is reported as handled.
		return true;
	}
	
	public void renameButtonPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(this.getResources().getString(R.string.editDocumentName));

		final EditText input = new EditText(this);
		// The raw name is prefilled, so an unnamed document shows an empty field rather than its
		// placeholder.
		input.setText(document.documentName);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  // Saves through the manager's store, then refreshes the title; an empty entry brings
			  // back the placeholder title.
			  VSDocumentActivity.this.document.setDocumentName(input.getText().toString());
			  VSDocumentActivity.this.setTitle(VSDocumentActivity.this.document.getDocumentNameOrPlaceholder());
			}
		});

		// Cancel has no listener; the dialog just closes and nothing is saved.
		alert.setNegativeButton("Cancel", null);
		// The Rename event below is logged as soon as the dialog opens, whether or not the user
		// confirms.
		alert.show();
		
		
		//Analytics
		VSEventTracker.logEvent("Rename", null);
	}
	
	public void deleteButtonPressed() {
		//Analytics
		VSEventTracker.logEvent("DeleteDocument", null);
		
		// Removes the database row and page files with no confirmation, then finish() leaves a
		// screen whose document no longer exists.
		this.document.delete();
		this.finish();
		
	}

	/**
	 * Shows the document page activity
	 * @param documentPageIndex Index of the document page to view
	 */
	public void showDocumentPageActivity(int documentPageIndex){
		
		//Figure out which document we are supposed to be displaying
		int documentIndex = this.getIntent().getIntExtra(VSDocumentActivity.documentIndexKey, 0);
		
		// The page view gets the same document index this activity was started with, plus the
		// tapped page position.
		Intent i = new Intent(this, VSDocumentPageActivity.class);
		i.putExtra(VSDocumentPageActivity.documentIndexKey, documentIndex);
		i.putExtra(VSDocumentPageActivity.documentPageIndexKey,documentPageIndex);
		startActivity(i);
	}
	
	
	public void saveButtonPressed(){
		
		// A single page can be exported as PDF or JPEG; documents with more pages, or none, go
		// straight to PDF export.
		if (this.document.pageArray.size() == 1) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.save));
		
		final ListView modeList = new ListView(this);

		String[] stringArray = {"PDF","JPEG"};
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
			      android.R.id.text1, stringArray);
        
		modeList.setAdapter(modeAdapter);
		builder.setView(modeList);
		
		final Dialog dialog = builder.create();
		
		modeList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View item, int position,
					long id) {
				// Row 0 is PDF and any other row is JPEG of the only page, matching the order of
				// stringArray.
				if(position == 0){
					//PDF
					VSDocumentManager.getInstance().showPDFExport(VSDocumentActivity.this, VSDocumentActivity.this.document);
				}
				else{
					//JPEG
					VSDocumentManager.getInstance().showJPEGExport(VSDocumentActivity.this,VSDocumentActivity.this.document.getTopPage());
				}
				// The chooser closes after either export has been started.
				dialog.dismiss();
			}

		});
		
		dialog.show();
		} else {
			VSDocumentManager.getInstance().showPDFExport(this, document);
		}
		
	}
	
	public void mergeButtonPressed(){
		// The adapter gets this document's id, and its getItem returns the picked entry as a
		// VSDocument.
		final GridAdapter adapter = new GridAdapter(this,this.document.documentId);
		final GridView view = new GridView(this);
		view.setVisibility(View.VISIBLE);
		view.setGravity(Gravity.CENTER);
		view.setNumColumns(adapter.numberOfColumns);
		view.setVerticalSpacing(adapter.horizontalSpacing);
		view.setHorizontalSpacing(adapter.horizontalSpacing);
		view.setAdapter(adapter);

		view.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View item, int position,
					long id) {
				VSDocument mergeDocument = adapter.getItem(position);
				// The picked document's id is passed first and this one's second; this activity
				// then finishes.
				VSDocumentManager.getInstance().mergeDocuments(mergeDocument.documentId, VSDocumentActivity.this.document.documentId);
				VSDocumentActivity.this.finish();
			}

		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.mergeWithDocument));
		builder.setView(view);
	
		Dialog dialog = builder.create();
		// The MergeDocument event below is logged as soon as the chooser opens, before any
		// document is picked.
		dialog.show();
		
		//Analytics
		VSEventTracker.logEvent("MergeDocument", null);
	}
	
	public void cropButtonPressed(){
		// Cropping works on the first page only; a document with no pages passes null.
		VSDocumentManager.getInstance().showCrop(this,this.document.getTopPage());
	}
	
	public void rotateButtonPressed(){
	}
	
	public void printButtonPressed(){
		Intent i = new Intent(this,VSPrintActivity.class);
		int documentIndex = this.getIntent().getIntExtra(VSDocumentActivity.documentIndexKey, 0);
		// The print screen gets the list position, not the documentId, so it has to look it up in
		// the same allDocuments() list.
		i.putExtra(VSPrintActivity.documentIndexKey, documentIndex);
		startActivity(i);
	}

}
