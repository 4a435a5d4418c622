/*
 * Tests of the paid build's print screen against a stub printer. The system property
 * "stubs.printer.output" names a per-test temporary folder, and each print job lands there as a
 * PDF that PDFBox reads back. printScreen makes a two-page document, opens it, turns on the paid
 * flag, chooses Print and builds the screen that starts. openPrintScreen then waits until the
 * Print button shows, which marks the end of the printer search. Settings are changed through
 * shared preferences, and the list is read from the screen's adapter after idling the main looper.
 */
package com.zalnozo.vsmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

	@Rule
	public TemporaryFolder printed = new TemporaryFolder();

	@Before
	public void printer() {
		// Set before each test because the temporary folder is new for every test.
		System.setProperty("stubs.printer.output", printed.getRoot().getPath());
	}

	@After
	public void reset() {
		// Clearing the property and the paid flag keeps them from reaching tests that run later.
		System.clearProperty("stubs.printer.output");
		VSPreferences.getInstance().isPaid = false;
	}

	/** A two-page document opened from the main screen of the paid build, then Print. */
	static ActivityController<VSPrintActivity> printScreen() throws Exception {
		DocumentTest.makeDocument(2, 600);
		VSDocumentActivity document = DocumentTest.open(0);
		// The paid flag is set only after the document screen is open and before Print is chosen.
		VSPreferences.getInstance().isPaid = true;
		shadowOf(document).clickMenuItem(R.id.menu_print);
		return DocumentTest.started(document, VSPrintActivity.class);
	}

	/** The print screen once its printer search has answered. */
	static VSPrintActivity openPrintScreen() throws Exception {
		final VSPrintActivity activity = printScreen().get();
		// The Print button stays hidden until the printer search has answered.
		ScanTest.idleUntil(() -> activity.findViewById(R.id.printButton).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** What the list shows once its adapter has caught up with the rebuilt screen. */
	static List<Preference> preferences(VSPrintActivity activity) {
		// Lets the list adapter catch up with any rebuild that a preference change has posted.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		List<Preference> preferences = new ArrayList<Preference>();
		for (int i = 0; i < adapter.getCount(); i++)
			preferences.add((Preference) adapter.getItem(i));
		return preferences;
	}

	static List<String> titles(VSPrintActivity activity) {
		List<String> titles = new ArrayList<String>();
		// Rows are joined as title and summary, and a null summary shows as the text "null".
		for (Preference preference : preferences(activity))
			titles.add(preference.getTitle() + ": " + preference.getSummary());
		return titles;
	}

	/** Presses Print and reads the one job that lands in the printer's folder. */
	PDDocument print(VSPrintActivity activity) throws Exception {
		activity.findViewById(R.id.printButton).performClick();
		// The progress bar shows as soon as Print is pressed, while the job runs in the
		// background.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
		ScanTest.idleUntil(activity::isFinishing);
		File[] jobs = printed.getRoot().listFiles();
		// Exactly one job file must land in the folder.
		assertEquals(1, jobs.length);
		return Loader.loadPDF(jobs[0]);
	}

	static String colourSpace(PDPage page) throws Exception {
		// The first XObject named in the page's resources is taken as the page image.
		PDImageXObject image = (PDImageXObject) page.getResources().getXObject(page.getResources().getXObjectNames().iterator().next());
		return image.getColorSpace().getName() + " " + image.getBitsPerComponent();
	}

	@Test
	public void thePrintScreenShowsDoubleSidedOnlyForTheSavedPrinter() throws Exception {
		VSPrintActivity activity = openPrintScreen();

		// The default rows cover the found printer, colour mode, media size and copies.
		assertEquals(Arrays.asList("Printer: Folder printer", "Color mode: Text", "Media size: Maximum",
				"Number of copies: 1"), titles(activity));

		// With another printer name saved, the list stays at four rows and shows no double-sided
		// option.
		ScanTest.setting(VSPreferences.printerNameKey, "Office printer");
		assertEquals(4, titles(activity).size());

		ScanTest.setting(VSPreferences.printerNameKey, "Folder printer");
		// With the folder printer saved, a fifth row, double-sided, appears with no summary.
		assertEquals("Double-sided: null", titles(activity).get(4));
	}

	@Test
	public void withNoPrinterAnsweringThePrintScreenListsNoPrinter() throws Exception {
		// Without the property no printer answers, so the list has no Printer row.
		System.clearProperty("stubs.printer.output");

		VSPrintActivity activity = openPrintScreen();

		assertEquals(Arrays.asList("Color mode: Text", "Media size: Maximum", "Number of copies: 1"), titles(activity));
	}

	@Test
	public void aPrintScreenLeftForAWhileStillPrintsOnItsReturn() throws Exception {
		ActivityController<VSPrintActivity> controller = printScreen();
		final VSPrintActivity activity = controller.get();
		ScanTest.idleUntil(() -> activity.findViewById(R.id.printButton).getVisibility() == View.VISIBLE);

		// The screen goes through pause, stop, restart and resume before Print is pressed, and it
		// still prints both pages.
		controller.pause().stop().restart().resume();

		try (PDDocument job = print(activity)) {
			assertEquals(2, job.getNumberOfPages());
		}
	}

	@Test
	public void aPausedPrintScreenHearsNoSettingsAndOneLeftBeforeItsSearchEndsClosesTheSearch() throws Exception {
		// Index 0 of the held tasks is the first screen's printer search and index 1 is the
		// second's.
		List<Runnable> searches = ScanTest.holdBackgroundTasks();
		VSPrintActivity paused = printScreen().pause().get();
		// The search completes while the screen is paused, and the copies change that follows does
		// not rebuild its list.
		searches.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		ScanTest.setting(VSPreferences.numberOfCopiesKey, "2");
		assertEquals(Arrays.asList("Printer: Folder printer", "Color mode: Text", "Media size: Maximum",
				"Number of copies: 1"), titles(paused));

		ActivityController<VSPrintActivity> left = printScreen();
		// Held as a FutureTask so that its result can be read after it has run.
		FutureTask<?> search = (FutureTask<?>) searches.get(1);
		search.run();
		// The second screen is finished and destroyed after its search has finished.
		left.get().finish();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int[] printers = new int[1];
		// The handle returned by the search is passed to pthrgnpr, which yields a count of 0 in
		// printers.
		sthr.getInstance().pthrgnpr((Integer) search.get(), printers);
		assertEquals(0, printers[0]);
	}

	@Test
	public void printWithTheDefaultSettingsGivesOneBlackAndWhiteUsLetterCopy() throws Exception {
		VSPrintActivity activity = openPrintScreen();

		try (PDDocument job = print(activity)) {
			assertEquals(2, job.getNumberOfPages());
			// By default pages are 612 by 792 points, with 1-bit gray images and no viewer
			// preferences.
			assertEquals(612, job.getPage(0).getMediaBox().getWidth(), 1);
			assertEquals(792, job.getPage(0).getMediaBox().getHeight(), 1);
			assertEquals("DeviceGray 1", colourSpace(job.getPage(0)));
			assertNull(job.getDocumentCatalog().getViewerPreferences());
		}
	}

	@Test
	public void printUsesTheChosenColourModeMediaSizeCopiesAndDoubleSided() throws Exception {
		VSPrintActivity activity = openPrintScreen();
		ScanTest.setting(VSPreferences.printerNameKey, "Folder printer");
		ScanTest.setting(VSPreferences.colorModeKey, "1");
		ScanTest.setting(VSPreferences.mediaSizeKey, "2");
		ScanTest.setting(VSPreferences.numberOfCopiesKey, "2");
		// Double-sided is a boolean preference and is written with putBoolean instead of setting.
		VSPreferences.getInstance().preferences.edit().putBoolean(VSPreferences.duplexModeKey, true).commit();

		try (PDDocument job = print(activity)) {
			// Two pages times two copies gives four pages.
			assertEquals(4, job.getNumberOfPages());
			// Media size "2" gives pages of 595 by 842 points.
			assertEquals(595, job.getPage(3).getMediaBox().getWidth(), 1);
			assertEquals(842, job.getPage(3).getMediaBox().getHeight(), 1);
			// Colour mode "1" gives 8-bit gray images.
			assertEquals("DeviceGray 8", colourSpace(job.getPage(3)));
			assertEquals("DuplexFlipLongEdge", job.getDocumentCatalog().getViewerPreferences().getDuplex());
		}
		boolean logged = false;
		// Passes when any log entry under the manager's tag is a Print event that mentions two
		// copies.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VSDocumentManager.TAG))
			logged |= item.msg.startsWith("Event = Print - ") && item.msg.contains("NumberOfCopies=2");
		assertTrue(logged);
	}
}
