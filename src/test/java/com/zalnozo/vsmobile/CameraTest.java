/*
 * Robolectric tests of the camera screen, which is reached from the free build's main screen.
 * openCamera clicks the camera button, builds the activity that click started, adds parameters to
 * its camera and then fires a fake surface change so the screen can start its preview. frame
 * builds synthetic NV21 preview frames with a bright rectangle on a dark ground. Tests feed these
 * frames, or JPEG bytes, to the screen through the shadow camera and read private fields by
 * reflection. The shared paid flag is reset after every test because several tests turn it on and
 * the preferences singleton would otherwise carry it into later tests.
 */
package com.zalnozo.vsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnozo.vsmobile.free.MainActivityFree;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * Size of the synthetic landscape preview frames. The fake surface is reported with the two
	 * values swapped, as a portrait view 480 wide and 640 high.
	 */
	private static final int WIDTH = 640, HEIGHT = 480;

	@After
	public void freeBuild() {
		// The preferences singleton outlives a single test, so a paid flag left on here would
		// change the menus and settings seen by the next test.
		VSPreferences.getInstance().isPaid = false;
	}

	/**
	 * Reads a private instance field by reflection. getDeclaredField looks only at the runtime
	 * class itself, so a field declared in a superclass throws NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Camera from the main screen; its surface comes, on a camera with white balance as phones have
	 * and these other parameters, given as name and value.
	 */
	static VSCameraActivity openCamera(String... parameters) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivityFree.class);
		// The click only queues an intent; next checks that intent and builds the camera activity
		// from it.
		main.findViewById(R.id.cameraButton).performClick();
		VSCameraActivity activity = DocumentTest.next(main, VSCameraActivity.class);
		Camera.Parameters cameraParameters = ((Camera) field(activity, "mCamera")).getParameters();
		// Every camera gets an auto white balance list, and the caller's pairs can then override
		// it or add to it.
		cameraParameters.set("whitebalance-values", "auto");
		// The arguments come as name, value pairs. An odd count makes the last parameters[i + 1]
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parameters.length; i += 2)
			cameraParameters.set(parameters[i], parameters[i + 1]);
		// The first child of the preview frame is taken as the SurfaceView. Its shadow's fake
		// holder reports an NV21 surface of HEIGHT by WIDTH, and the parameters above are set
		// before this event so they are already in place when the screen reacts to it.
		FrameLayout preview = (FrameLayout) activity.findViewById(R.id.camera_preview);
		((ShadowSurfaceView) Shadow.extract(preview.getChildAt(0))).getFakeSurfaceHolder()
				.emitSurfaceChanged(ImageFormat.NV21, HEIGHT, WIDTH);
		return activity;
	}

	/** An NV21 frame of a bright page on a dark table, its edges ramped over edge pixels. */
	static byte[] frame(int edge) {
		// NV21 stores a full-size luma plane followed by interleaved chroma at a quarter of the
		// resolution for two channels, so 640 * 480 * 3 / 2 = 460800 bytes.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		// A value of 128 leaves the chroma neutral. The loop below then overwrites only the first
		// WIDTH * HEIGHT luma bytes.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// inside is the distance to the nearest page edge, and it is zero or negative
				// outside the page. For example x 210, y 300 gives min(10, 310, 200, 100) = 10.
				int inside = Math.min(Math.min(x - 200, 520 - x), Math.min(y - 100, 400 - y));
				// Luma is 30 outside the page and rises linearly to 220 once inside reaches edge.
				// With edge 1 this is a hard step. With edge 40, a pixel at inside 10 gets 30 +
				// 190 * 10 / 40 = 77.
				frame[y * WIDTH + x] = (byte) (30 + 190 * Math.max(0, Math.min(edge, inside)) / edge);
			}
		}
		return frame;
	}

	@Test
	public void framesDrawThePageOutlineAndAnUnsharpFrameAsksForAutofocus() throws Exception {
		VSCameraActivity activity = openCamera();
		Camera camera = (Camera) field(activity, "mCamera");
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());
		// Starting the preview has already asked for focus, and the next line answers that request
		// with success.
		assertTrue(shadow.hasRequestedAutoFocus());
		shadow.invokeAutoFocusCallback(true, camera);

		// A frame with a one-pixel step counts as sharp, so no new focus request follows.
		shadow.invokePreviewCallback(frame(1));
		assertFalse(shadow.hasRequestedAutoFocus());
		// The page spans x 200 to 519 and y 100 to 399 of the frame, which lies rotated in the view.
		VSCameraOverlayView overlay = (VSCameraOverlayView) field(activity, "mOverlay");
		// mcrop holds the outline as x, y pairs. Indices 0 and 1 are the corner at frame x 200, y
		// 100, and indices 4 and 5 are the opposite corner at x 519, y 399.
		int[] outline = (int[]) field(overlay, "mcrop");
		int viewWidth = overlay.getWidth(), viewHeight = overlay.getHeight();
		assertTrue(viewWidth > 0);
		// Frame rows become view columns counted from the right, and frame columns become view
		// rows. With a 480-wide view, frame y 100 maps to x 480 - 100 = 380. The delta of 1
		// absorbs integer rounding.
		assertEquals(viewWidth - viewWidth * 100 / HEIGHT, outline[0], 1);
		assertEquals(viewHeight * 200 / WIDTH, outline[1], 1);
		assertEquals(viewWidth - viewWidth * 399 / HEIGHT, outline[4], 1);
		assertEquals(viewHeight * 519 / WIDTH, outline[5], 1);

		// A 40-pixel ramp counts as unsharp, so the screen asks for autofocus again.
		shadow.invokePreviewCallback(frame(40));
		assertTrue(shadow.hasRequestedAutoFocus());
	}

	@Test
	public void scanSetsTheFlashAndTakesThePictureWhenFocusAnswers() throws Exception {
		VSCameraActivity activity = openCamera();
		Camera camera = (Camera) field(activity, "mCamera");
		// Answers the focus request that the preview made when it started, so the focus request
		// asserted after Scan is a new one.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);

		activity.findViewById(R.id.scanButton).performClick();

		// Pressing Scan sets the flash to auto before it asks for focus.
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// A successful focus answer lets the screen take the picture, after which the camera is
		// released.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertTrue(shadowOf(camera).isReleased());
		// Saving the picture runs off the main thread, so the test polls until the activity
		// finishes.
		ScanTest.idleUntil(activity::isFinishing);
		// Robolectric's camera hands over an empty picture: it can't be read, so no document.
		assertEquals(0, VSDocumentManager.getInstance().allDocuments().size());
	}

	@Test
	public void thePictureSizeIsTheWidestSupportedOneThoughThePreviewIsWider() throws Exception {
		// Every preview size is wider in aspect than any picture size, and the picture size must
		// still come from the picture list alone.
		VSCameraActivity activity = openCamera("preview-size-values", "1920x1080,1280x960",
				"picture-size-values", "1600x1200,640x480");

		Camera.Size size = ((Camera) field(activity, "mCamera")).getParameters().getPictureSize();
		assertEquals(1600, size.width);
		assertEquals(1200, size.height);
	}

	@Test
	public void pausingTheCameraScreenReleasesTheCameraAndResumingOpensItAgain() throws Exception {
		// Builds the camera screen directly from its own class, without the main screen in front
		// of it.
		ActivityController<VSCameraActivity> controller = Robolectric.buildActivity(VSCameraActivity.class).setup();
		Camera camera = (Camera) field(controller.get(), "mCamera");

		controller.pause();
		assertTrue(shadowOf(camera).isReleased());

		controller.resume();
		// The field is read again because resuming may store a different Camera object than the
		// one that was released.
		assertFalse(shadowOf((Camera) field(controller.get(), "mCamera")).isReleased());
	}

	/** A camera that another app holds: opening it throws, as Android's does. */
	@Implements(Camera.class)
	public static class ShadowCameraInUse {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowCameraInUse.class)
	public void withTheCameraInUseTheMainScreenHasNoCameraButtonAndTheCameraScreensScanWaits() {
		MainActivity main = Robolectric.setupActivity(MainActivityFree.class);
		// When the camera cannot be opened, the main screen hides its camera button.
		assertEquals(View.GONE, main.findViewById(R.id.cameraButton).getVisibility());

		VSCameraActivity activity = Robolectric.setupActivity(VSCameraActivity.class);
		activity.findViewById(R.id.scanButton).performClick();
		// With no camera, Scan leaves the screen open instead of finishing it.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aPictureBecomesADocumentCroppedToThePageInTheSavedColourMode() throws Exception {
		// The colour mode is saved before the screen opens and is applied when the picture is
		// stored.
		ScanTest.setting(VSPreferences.colorModeKey, "1");
		VSCameraActivity activity = openCamera();
		// Black 800 by 600 picture with a light rectangle at x 500 to 699 and y 50 to 349, which
		// is 200 by 300 pixels.
		BufferedImage picture = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		for (int x = 500; x < 700; x++)
			for (int y = 50; y < 350; y++)
				picture.setRGB(x, y, 0xf0f0e0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpeg);

		// Hands the JPEG bytes straight to the picture callback, with a null camera.
		activity.onPictureTaken(jpeg.toByteArray(), null);

		ScanTest.idleUntil(activity::isFinishing);
		assertEquals(1, VSDocumentManager.getInstance().allDocuments().size());
		int[] width = new int[1], height = new int[1], bpp = new int[1];
		// sthrgdim fills the one-element arrays for the stored raw page. The checks below use the
		// first, second and fourth of them.
		sthr.getInstance().sthrgdim(DocumentTest.topPagePath(VSDocumentPage.RawResolution), width, height, new int[1], bpp);
		// The page is cropped to the 200 by 300 rectangle within 2 pixels.
		assertEquals(200, width[0], 2);
		assertEquals(300, height[0], 2);
		assertEquals(8, bpp[0]);
	}

	@Test
	public void cameraOptionsShowOnlyTheColourModeAndAppendModeWhenPaid() throws Exception {
		VSCameraActivity activity = openCamera();
		// Opening options from the camera screen starts SettingsActivity, which next then builds
		// from the queued intent.
		shadowOf(activity).clickMenuItem(R.id.menu_options);
		SettingsActivity settings = DocumentTest.next(activity, SettingsActivity.class);

		assertEquals(Arrays.asList("Color mode"), ScanTest.titles(settings));

		// The paid flag and colour mode "2" are changed while the settings screen stays open, so
		// the second title check relies on the screen rebuilding after a preference change.
		VSPreferences.getInstance().isPaid = true;
		ScanTest.setting(VSPreferences.colorModeKey, "2");
		assertEquals(Arrays.asList("Color mode", "Append mode"), ScanTest.titles(settings));
	}
}
