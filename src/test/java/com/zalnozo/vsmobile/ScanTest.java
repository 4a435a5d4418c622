/*
 * Tests of network scanning against a stub scanner whose page folder is named by the system
 * property "stubs.scanner.pages", with wifi reported as connected through the connectivity shadow.
 * writePages writes solid-colour pages in order, and pageColours reads back the centre pixel of
 * each stored page, so tests can see which pages arrived and in what order. Scanning runs on
 * background threads, so idleUntil alternates between idling the main looper and sleeping until a
 * condition holds. holdBackgroundTasks captures AsyncTasks so a test can run a scanner search at a
 * chosen moment. Settings tests build SettingsActivity and read its preference titles, and the
 * setting, idleUntil and titles helpers are reused by other test classes.
 */
package com.zalnozo.vsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.zalnozo.vsmobile.free.MainActivityFree;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * One colour per page, eight in all. Writing more than eight pages would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] COLOURS = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff, 0xff00ff, 0xffffff, 0x808080};

	@Rule
	public TemporaryFolder pages = new TemporaryFolder();

	@Before
	public void scannerAndWifi() {
		// Every test starts with a scanner and a connected wifi, and tests that need otherwise
		// undo one of them.
		System.setProperty("stubs.scanner.pages", pages.getRoot().getPath());
		wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
	}

	static void wifi(NetworkInfo.DetailedState detailedState, NetworkInfo.State state) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow reports a wifi network in the given detailed state and state.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(detailedState, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@After
	public void reset() {
		// The property and the paid flag would otherwise carry into later tests.
		System.clearProperty("stubs.scanner.pages");
		VSPreferences.getInstance().isPaid = false;
	}

	/** Page images in the scanner's folder, each in its own colour. */
	void writePages(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			BufferedImage image = new BufferedImage(85, 110, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					image.setRGB(x, y, COLOURS[i]);
			// Names page0.png, page1.png and so on, keeping the pages in order.
			ImageIO.write(image, "png", pages.newFile("page" + i + ".png"));
		}
	}

	static void setting(String key, String value) {
		// commit writes synchronously, so the change is visible as soon as this returns.
		VSPreferences.getInstance().preferences.edit().putString(key, value).commit();
	}

	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 3000 rounds with a 10 ms sleep each, roughly 30 seconds plus idle time, before
		// failing.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The sleep lets the background threads make progress between looper idles.
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Presses Scan on a new main screen, of the paid build or not, and waits for the main buttons. */
	static MainActivity scan(boolean paid) throws InterruptedException {
		final MainActivity activity = Robolectric.setupActivity(MainActivityFree.class);
		// The paid flag is set after the screen is built and before Scan is pressed.
		VSPreferences.getInstance().isPaid = paid;
		activity.findViewById(R.id.scanButton).performClick();
		// The Stop button shows as soon as the scan starts, and the Scan button returns when the
		// scan ends.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.stopButton).getVisibility());
		idleUntil(() -> activity.findViewById(R.id.scanButton).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.stopButton).getVisibility());
		return activity;
	}

	static List<Integer> pageColours(int documentIndex) throws Exception {
		List<Integer> colours = new ArrayList<Integer>();
		for (VSDocumentPage page : VSDocumentManager.getInstance().allDocuments().get(documentIndex).pageArray) {
			BufferedImage raw = ImageIO.read(new File(page.getBitmapPathForResolutionLevel(VSDocumentPage.RawResolution)));
			// Samples the centre pixel of each page, with the mask dropping the alpha byte.
			colours.add(raw.getRGB(raw.getWidth() / 2, raw.getHeight() / 2) & 0xffffff);
		}
		return colours;
	}

	@Test
	public void theFreeBuildScansOnePageWithTheFlatbedAndThePaidBuildEveryPageThroughTheFeeder() throws Exception {
		writePages(3);
		setting(VSPreferences.resolutionLevelKey, "0");
		setting(VSPreferences.colorModeKey, "2");

		MainActivity activity = scan(false);
		// The free build scans only the first, red page into a single document.
		assertEquals(1, ((android.widget.GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
		assertEquals(Arrays.asList(0xff0000), pageColours(0));

		// The paid build's second scan makes a second document holding all three pages in order.
		scan(true);
		assertEquals(Arrays.asList(0xff0000, 0x00ff00, 0x0000ff), pageColours(1));
	}

	@Test
	public void resolutionAndMediaSizeGiveThePagesPixelSize() throws Exception {
		writePages(1);
		// Resolution "1" and media size "1" together determine the pixel size checked below.
		setting(VSPreferences.resolutionLevelKey, "1");
		setting(VSPreferences.mediaSizeKey, "1");

		scan(false);

		int[] width = new int[1], height = new int[1];
		sthr.getInstance().sthrgdim(DocumentTest.topPagePath(VSDocumentPage.RawResolution), width, height, new int[1], new int[1]);
		assertEquals(1275, width[0]);
		assertEquals(1650, height[0]);
	}

	@Test
	public void withoutWifiTheScanEndsWithAToast() throws Exception {
		wifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);

		scan(false);

		assertEquals("WiFi unavailable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoScannerTheScanEndsWithAToast() throws Exception {
		System.clearProperty("stubs.scanner.pages");

		scan(false);

		assertEquals("No scanners found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, VSDocumentManager.getInstance().allDocuments().size());
	}

	@Test
	public void stopEndsARunningScanAndKeepsThePagesScannedSoFar() throws Exception {
		// Eight pages give the scan time to be stopped partway through.
		writePages(COLOURS.length);
		setting(VSPreferences.colorModeKey, "2");
		final MainActivity activity = Robolectric.setupActivity(MainActivityFree.class);
		VSPreferences.getInstance().isPaid = true;
		activity.findViewById(R.id.scanButton).performClick();
		idleUntil(() -> activity.findViewById(R.id.previewImageView).getVisibility() == View.VISIBLE);

		activity.findViewById(R.id.stopButton).performClick();
		// Pressed again while the stopped scan winds down.
		activity.findViewById(R.id.stopButton).performClick();

		idleUntil(() -> activity.findViewById(R.id.scanButton).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.stopButton).getVisibility());
		assertEquals(1, VSDocumentManager.getInstance().allDocuments().size());
		// The pages scanned before the stop form one document with fewer than eight pages.
		assertTrue(pageColours(0).size() < COLOURS.length);
	}

	@Test
	public void aScanStoppedBeforeTheScannerStartsClosesItsSearch() {
		// Handles are numbered in order, so the scan's search is the next one.
		int search = sthr.getInstance().sthropen() + 1;
		ScanOperation scan = new ScanOperation();
		// The operation is cancelled before doInBackground runs, and doInBackground is then called
		// on the test thread.
		scan.cancel(false);

		scan.doInBackground(RuntimeEnvironment.getApplication());

		assertEquals(VSError.VSErrorStopped, scan.error);
		int[] scanners = new int[1];
		// The search handle reports 0 scanners.
		sthr.getInstance().sthrgnsc(search, scanners);
		assertEquals(0, scanners[0]);
	}

	/** Background tasks started from now on wait in the list until the test runs them. */
	static List<Runnable> holdBackgroundTasks() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Every AsyncTask's runnable is queued in the list instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		return tasks;
	}

	@Test
	public void aSettingChangedDuringTheScannerSearchShowsWhenItEnds() {
		List<Runnable> searches = holdBackgroundTasks();
		// Opening settings starts a scanner search, and that search is held in the list.
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

		// The resolution changes while the search is still pending, and the summary must reflect
		// it once the search result is posted.
		setting(VSPreferences.resolutionLevelKey, "1");
		searches.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();

		PreferenceScreen screen = (PreferenceScreen) activity.findPreference("preferenceScreen");
		assertEquals("Medium", screen.getPreference(1).getSummary().toString());
	}

	@Test
	public void theSavedAddressPicksTheScannerAndAnUnknownOneTheFirst() {
		List<VSScanner> scanners = new ArrayList<VSScanner>();
		for (String address : new String[] {"10.0.0.1", "10.0.0.2"}) {
			VSScanner scanner = new VSScanner();
			scanner.ipaddress = address;
			scanners.add(scanner);
		}

		// getScannerIndex returns the index of the matching address, or 0 when none matches.
		assertEquals(1, sthr.getInstance().getScannerIndex(scanners, "10.0.0.2"));
		assertEquals(0, sthr.getInstance().getScannerIndex(scanners, "none"));
	}

	static PreferenceScreen settings(boolean camera) throws InterruptedException {
		final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
				new android.content.Intent().putExtra(SettingsActivity.kUseCameraSettings, camera)).setup().get();
		final PreferenceScreen screen = (PreferenceScreen) activity.findPreference("preferenceScreen");
		// The preference list fills only after the scanner search ends.
		idleUntil(() -> screen.getPreferenceCount() > 0);
		return screen;
	}

	static List<String> titles(SettingsActivity activity) {
		return titles((PreferenceScreen) activity.findPreference("preferenceScreen"));
	}

	static List<String> titles(PreferenceScreen screen) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			titles.add(screen.getPreference(i).getTitle().toString());
		return titles;
	}

	@Test
	public void settingsWithNoScannerSayNoScannersFound() throws Exception {
		System.clearProperty("stubs.scanner.pages");

		PreferenceScreen screen = settings(false);

		assertEquals(Arrays.asList("No scanners found", "Resolution", "Color mode", "Media size"), titles(screen));
		// Without a scanner, the first row is shown but disabled.
		assertFalse(screen.getPreference(0).isEnabled());
		assertEquals("High", screen.getPreference(1).getSummary().toString());
	}

	@Test
	public void paidSettingsListTheScannerAndRebuildOnEachChange() throws Exception {
		VSPreferences.getInstance().isPaid = true;
		PreferenceScreen screen = settings(false);

		assertEquals(Arrays.asList("Scanner", "Resolution", "Color mode", "Media size", "Append mode", "Double-sided"), titles(screen));
		ListPreference scanner = (ListPreference) screen.getPreference(0);
		assertEquals("Folder scanner", scanner.getSummary().toString());
		// Picking the scanner's address and then resolution "1" each trigger a rebuild of the
		// screen.
		scanner.setValue("127.0.0.1");
		((ListPreference) screen.getPreference(1)).setValue("1");

		// The preference is fetched again because the rebuild makes earlier references to it
		// stale.
		Preference resolution = screen.getPreference(1);
		assertEquals("Medium", resolution.getSummary().toString());
		// The chosen scanner's address becomes the current address.
		assertEquals("127.0.0.1", VSPreferences.getInstance().currentIpAddress());
	}
}
