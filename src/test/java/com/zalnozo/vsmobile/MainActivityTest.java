package com.zalnozo.vsmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnozo.vsmobile.free.MainActivityFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startWithNoDocumentsShowsLogoAndMainButtons() {
		MainActivity activity = Robolectric.setupActivity(MainActivityFree.class);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.previewImageView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.gridView1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scanButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.stopButton).getVisibility());
		assertEquals("Scan", ((TextView) activity.findViewById(R.id.scanButton)).getText().toString());
	}

	@Test
	public void startWithDocumentsShowsThemInTheGrid() {
		jdocm store = new jdocm();
		int unnamed = store.newDocument();
		store.setDocumentName(store.newDocument(), "Receipts");

		MainActivity activity = Robolectric.setupActivity(MainActivityFree.class);

		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Untitled Document " + unnamed, cellText(grid, 0));
		assertEquals("Receipts", cellText(grid, 1));
	}

	@Test
	public void optionsOpensTheSettingsScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivityFree.class);

		shadowOf(activity).clickMenuItem(R.id.menu_options);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
	}

	static String cellText(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.gridTextView)).getText().toString();
	}
}
