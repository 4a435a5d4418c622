/*
 * Tests of the free build's start screen: the logo and buttons when there are no documents, the
 * grid listing stored documents, the options menu and saving the last photo. Documents are created
 * with jdocm before the activity starts, so the screen finds them when it is created.
 */
package com.zalnozo.vsmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnozo.vsmobile.free.MainActivityFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
		// newDocument returns the number that the placeholder title of an unnamed document
		// carries.
		int unnamed = store.newDocument();
		store.setDocumentName(store.newDocument(), "Receipts");

		MainActivity activity = Robolectric.setupActivity(MainActivityFree.class);

		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Both documents appear in the grid, in the order they were created.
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

	/**
	 * Runs with Robolectric's native graphics mode for the bitmaps this test handles.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveOnTheStartScreenPutsTheLastPhotoInTheMediaStoreAndOpensAViewer() throws Exception {
		// Writes a small JPEG to documentPath, which the save item on the start screen takes as
		// the last photo.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(VSDocumentManager.getInstance().documentPath()));
		MainActivity activity = Robolectric.setupActivity(MainActivityFree.class);

		shadowOf(activity).clickMenuItem(R.id.menu_save);

		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/jpeg", viewer.getType());
		// The viewer gets a content Uri under the media store's authority, not a file path.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), viewer.getData().getAuthority());
	}

	static String cellText(GridView grid, int position) {
		// Passing a null convertView makes the adapter build a new cell, from which the text is
		// read.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.gridTextView)).getText().toString();
	}
}
