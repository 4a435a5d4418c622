/*
 * Shows one page full screen and offers move, save as JPEG and delete in the menu. The intent
 * carries positions, not ids: an index into allDocuments and an index into that document's
 * pageArray, so the caller's list order must match. Moving and deleting both finish the activity.
 */
package com.zalnozo.vsmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class VSDocumentPageActivity extends Activity {

	public static String documentIndexKey = "documentIndexKey";
	public static String documentPageIndexKey = "documentPageIndexKey";
	private VSDocument document;
	private VSDocumentPage page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vsdocument_page);
		setTitle("");
		ImageView imageView = (ImageView) findViewById(R.id.vsdocumentPageImageView);
		// A missing extra falls back to index 0, the first document or page. An index past the end
		// of the list makes get throw.
		int documentIndex = getIntent().getIntExtra(documentIndexKey, 0);
		int documentPageIndex = getIntent().getIntExtra(documentPageIndexKey, 0);
    	document = VSDocumentManager.getInstance().allDocuments().get(documentIndex);
    	page = document.pageArray.get(documentPageIndex);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Shows the high resolution image; if its file is missing, the bitmap is null and the view
        // stays empty.
        imageView.setImageBitmap(page.getBitmapForResolutionLevel(VSDocumentPage.HighResolution));
	}
	@Override
    protected void onStart()
    {
        super.onStart();
        // This pairs with onEndSession in onStop, so the analytics session spans the time the
        // activity is visible.
        VSEventTracker.onStartSession(this);
    }
    
    @Override
    protected void onStop()
    {
       super.onStop();
       VSEventTracker.onEndSession(this);
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vsdocument_page, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		for (int i=0; i<menu.size(); i++)
		{
			MenuItem mi = menu.getItem(i);
			// Titles are passed through sthr.translate each time the menu is prepared.
			mi.setTitle(sthr.translate(mi.getTitle()));
		}
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.menu_move)
		{
			moveButtonPressed();
		}
		else if (id == R.id.menu_save)
		{
			saveButtonPressed();
		}
		else if (id == R.id.menu_deletePage)
		{
			deleteButtonPressed();
		}
		return true;
	}

	public void moveButtonPressed()
	{
		// The grid takes its column count from the adapter and uses its horizontalSpacing for both
		// vertical and horizontal gaps.
		GridAdapter adapter = new GridAdapter(this, document.documentId);
		GridView gridView = new GridView(this);
		gridView.setVisibility(View.VISIBLE);
		gridView.setGravity(Gravity.CENTER);
		gridView.setNumColumns(adapter.numberOfColumns);
		gridView.setVerticalSpacing(adapter.horizontalSpacing);
		gridView.setHorizontalSpacing(adapter.horizontalSpacing);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// Picking a target moves this page into that document by id and closes this activity.
			public void onItemClick(AdapterView<?> parent, View v, int index, long id)
			{
				VSDocument targetDocument = adapter.getItem(index);
				VSDocumentManager
				.getInstance()
				.movePage(targetDocument.documentId, page.documentPageId);
				finish();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.moveToDocument));
		builder.setView(gridView);
		Dialog dialog = builder.create();
		dialog.show();
		// The event is logged when the picker opens, whether or not a target is then chosen.
		VSEventTracker.logEvent(VSEventTracker.MoveToDocument, null);
	}

	public void saveButtonPressed()
	{
		VSDocumentManager
		.getInstance()
		.showJPEGExport(this, page);
	}

	public void deleteButtonPressed()
	{
		// The page's files and its record are removed at once, with no confirmation.
		page.delete();
		finish();
	}
	
}
