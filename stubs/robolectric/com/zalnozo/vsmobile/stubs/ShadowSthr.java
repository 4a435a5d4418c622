package com.zalnozo.vsmobile.stubs;

import com.zalnozo.vsmobile.VSScannerMode;
import com.zalnozo.vsmobile.sthr;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native engine library "sthr", doing its imaging on the JVM (javax.imageio) and
 * its PDFs with Apache PDFBox. Its "raw" page file is any image ImageIO reads. The translation
 * catalogues can't be had, so text comes back as given. The scanner is a device: it answers only
 * when the system property stubs.scanner.pages names a folder of page images, scanned in name
 * order. So is the printer: it answers only when stubs.printer.output names a folder, where each
 * printed job lands as a PDF.
 */
@Implements(sthr.class)
public class ShadowSthr {

	private static final float FOOTER_HEIGHT = 24;

	static String folder;
	static String footer;
	static String language;

	/** Each scanner mode gives its area in this unit per inch, as ScanOperation reads it. */
	private static final int AREA_UNIT = 1200;
	/** Flatbed, feeder and double-sided, each at most 8.5 x 11.69 inches. */
	private static final int[] SCANNER_MODES = {VSScannerMode.FlatbedMode, VSScannerMode.ADFMode, VSScannerMode.DuplexMode};
	private static final int BANDS_PER_PAGE = 8;

	private static final AtomicInteger lastHandle = new AtomicInteger();
	private static final Map<Integer, List<String>> pdfJobs = new ConcurrentHashMap<Integer, List<String>>();
	private static final Map<Integer, ScanJob> scanJobs = new ConcurrentHashMap<Integer, ScanJob>();
	/** The scanner and printer searches not yet closed: a closed search finds no device. */
	private static final Set<Integer> openSearches = ConcurrentHashMap.newKeySet();

	/** One scan: its page images, the pages done, and the page being scanned, band by band. */
	private static class ScanJob {
		List<File> pages = new ArrayList<File>();
		int mode, bpp, width, height, pagesDone, rowsDone;
		BufferedImage page, preview;
	}

	/** VSApplication passes the cache folder three times, then the free build's footer text. */
	@Implementation
	protected void sthrinit(String rootFolder, String databaseFolder, String logFolder,
			String footerText, int paperWidth, int paperHeight, int footerHeight) {
		folder = rootFolder;
		footer = footerText;
	}

	@Implementation
	protected void sthrlang(String languageCode) {
		language = languageCode;
	}

	@Implementation
	protected String sthrtran(String text) {
		return text;
	}

	/** The page image's size and bits per pixel: 1 black and white, 8 grey, 24 colour. */
	@Implementation
	protected int sthrgdim(String path, int[] width, int[] height, int[] dpi, int[] bpp) {
		BufferedImage image = read(path);
		if (image == null)
			return -1;
		width[0] = image.getWidth();
		height[0] = image.getHeight();
		bpp[0] = image.getType() == BufferedImage.TYPE_BYTE_BINARY ? 1
				: image.getType() == BufferedImage.TYPE_BYTE_GRAY ? 8 : 24;
		return 0;
	}

	/** A JPEG of the page, each side divided by the reduction, in that many bits per pixel. */
	@Implementation
	protected int sthrrtoj(String rawPath, int bpp, int[] unused, String jpegPath, int reduction) {
		BufferedImage image = read(rawPath);
		if (image == null)
			return -1;
		int width = Math.max(1, image.getWidth() / reduction);
		int height = Math.max(1, image.getHeight() / reduction);
		return writeJpeg(convert(image, width, height, bpp), jpegPath);
	}

	/** A one-page PDF, its size in micrometres, with the footer given to sthrinit at its foot. */
	@Implementation
	protected int sthrrtsp(String rawPath, int bpp, int[] unused, String pdfPath, int width, int height, int dpi) {
		BufferedImage image = read(rawPath);
		if (image == null)
			return -1;
		List<BufferedImage> pages = new ArrayList<BufferedImage>();
		pages.add(convert(image, image.getWidth(), image.getHeight(), bpp));
		return writePdf(pages, width, height, footer, false, pdfPath);
	}

	@Implementation
	protected int sthrmopn(String outputPath) {
		int handle = lastHandle.incrementAndGet();
		pdfJobs.put(handle, new ArrayList<String>());
		return handle;
	}

	@Implementation
	protected int sthrmadd(int handle, String pdfPath) {
		pdfJobs.get(handle).add(pdfPath);
		return 0;
	}

	/** Writes every PDF added to the handle, in order, as one PDF. */
	@Implementation
	protected int sthrmclo(int handle, String outputPath) {
		try {
			PDFMergerUtility merger = new PDFMergerUtility();
			for (String pdf : pdfJobs.remove(handle))
				merger.addSource(new File(pdf));
			merger.setDestinationFileName(outputPath);
			merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** A scanner search: always opens; sthrgnsc says whether a scanner answered. */
	@Implementation
	protected int sthropen() {
		return openSearch();
	}

	@Implementation
	protected int sthrgnsc(int handle, int[] count) {
		count[0] = openSearches.contains(handle) && System.getProperty("stubs.scanner.pages") != null ? 1 : 0;
		return 0;
	}

	@Implementation
	protected int sthrgnam(int handle, int scanner, String[] name) {
		name[0] = "Folder scanner";
		return 0;
	}

	/** The scanner is on this machine. */
	@Implementation
	protected int sthrgipa(int handle, int scanner, String[] address) {
		address[0] = "127.0.0.1";
		return 0;
	}

	@Implementation
	protected int sthrgpro(int handle, int scanner, int[] protocol) {
		protocol[0] = 1;
		return 0;
	}

	@Implementation
	protected int sthrgnmo(int handle, int scanner, int[] count) {
		count[0] = SCANNER_MODES.length;
		return 0;
	}

	@Implementation
	protected int sthrginf(int handle, int scanner, int mode, int[] type, int[] dpi, int[] width, int[] height) {
		type[0] = SCANNER_MODES[mode];
		dpi[0] = AREA_UNIT;
		width[0] = AREA_UNIT * 85 / 10;
		height[0] = AREA_UNIT * 1169 / 100;
		return 0;
	}

	/**
	 * ScanOperation passes the mode's type, its colour code (0 black and white, 1 grey, else
	 * colour), the resolution, and the area in the mode's unit. The flatbed scans the first page
	 * image, the feeder and double-sided every one.
	 */
	@Implementation
	protected int sthrstar(int handle, int scanner, int modeType, int colour, int dpi,
			int unused1, int unused2, int width, int height) {
		ScanJob job = new ScanJob();
		File[] images = new File(System.getProperty("stubs.scanner.pages")).listFiles();
		Arrays.sort(images);
		for (int i = 0; i < images.length && (modeType != VSScannerMode.FlatbedMode || i == 0); i++)
			job.pages.add(images[i]);
		job.mode = modeType;
		job.bpp = colour == 0 ? 1 : colour == 1 ? 8 : 24;
		job.width = width * dpi / AREA_UNIT;
		job.height = height * dpi / AREA_UNIT;
		scanJobs.put(handle, job);
		return 0;
	}

	/**
	 * Scans the next band of rows and gives the page's preview as ARGB pixels, scaled down to fit.
	 * Each finished page goes into the folder given to sthrinit as vuescan_NNNN.raw. Negative
	 * while scanning; the number of pages once none is left.
	 */
	@Implementation
	protected int sthrstat(int handle, int[] pageNumber, int[] mode, int[] width, int[] height,
			int[] pagesDone, int[] pixels) {
		ScanJob job = scanJobs.get(handle);
		if (job.page == null) {
			if (job.pagesDone == job.pages.size())
				return job.pagesDone;
			BufferedImage image = read(job.pages.get(job.pagesDone).getPath());
			job.page = convert(image, job.width, job.height, job.bpp);
			double scale = Math.min(1, Math.sqrt((double) pixels.length / job.width / job.height));
			job.preview = new BufferedImage((int) (job.width * scale), (int) (job.height * scale), BufferedImage.TYPE_INT_ARGB);
			job.rowsDone = 0;
		}
		int previewWidth = job.preview.getWidth();
		int previewHeight = job.preview.getHeight();
		int rows = Math.min(job.height - job.rowsDone, Math.max(1, job.height / BANDS_PER_PAGE));
		int top = job.rowsDone * previewHeight / job.height;
		int bottom = (job.rowsDone + rows) * previewHeight / job.height;
		Graphics2D graphics = job.preview.createGraphics();
		graphics.drawImage(job.page, 0, top, previewWidth, bottom, 0, job.rowsDone, job.width, job.rowsDone + rows, null);
		graphics.dispose();
		job.rowsDone += rows;
		job.preview.getRGB(0, 0, previewWidth, previewHeight, pixels, 0, previewWidth);
		pageNumber[0] = job.pagesDone + 1;
		mode[0] = job.mode;
		width[0] = previewWidth;
		height[0] = previewHeight;
		if (job.rowsDone == job.height) {
			try {
				ImageIO.write(job.page, "png", new File(folder, String.format("vuescan_%04d.raw", job.pagesDone + 1)));
			} catch (IOException e) {
				return job.pagesDone;
			}
			job.pagesDone++;
			job.page = null;
		}
		pagesDone[0] = job.pagesDone;
		return -1;
	}

	@Implementation
	protected void sthrstop(int handle) {
		scanJobs.remove(handle);
	}

	@Implementation
	protected void sthrclos(int handle) {
		scanJobs.remove(handle);
		openSearches.remove(handle);
	}

	private static int openSearch() {
		int handle = lastHandle.incrementAndGet();
		openSearches.add(handle);
		return handle;
	}

	/** The NV21 camera frame's sharpness in out[0] and the page's corners, from its luma plane. */
	@Implementation
	protected int sthrntoc(byte[] frame, int width, int height, int frameWidth, int frameHeight,
			int[] sharpness, int[] corners) {
		int[] luma = new int[width * height];
		for (int i = 0; i < luma.length; i++)
			luma[i] = frame[i] & 0xff;
		sharpness[0] = sharpness(luma, width);
		pageCorners(luma, width, corners);
		return 0;
	}

	/** The NV21 camera frame cropped to the corners, written as a JPEG in bpp bits per pixel. */
	@Implementation
	protected int sthrntor(byte[] frame, int width, int height, int frameWidth, int frameHeight,
			int[] corners, String outputPath, String unused, int bpp) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int chroma = width * height + (y / 2) * width + (x / 2) * 2;
				float luma = frame[y * width + x] & 0xff;
				float v = chroma + 1 < frame.length ? (frame[chroma] & 0xff) - 128 : 0;
				float u = chroma + 1 < frame.length ? (frame[chroma + 1] & 0xff) - 128 : 0;
				image.setRGB(x, y, channel(luma + 1.402f * v) << 16 | channel(luma - 0.344f * u - 0.714f * v) << 8
						| channel(luma + 1.772f * u));
			}
		}
		return writeJpeg(crop(image, corners, bpp), outputPath);
	}

	/** The page's corners in the camera's JPEG picture; the stand-in finds no rotation. */
	@Implementation
	protected int sthrjtoc(String picturePath, int[] rotation, int[] corners) {
		BufferedImage image = read(picturePath);
		if (image == null)
			return -1;
		int[] luma = new int[image.getWidth() * image.getHeight()];
		for (int i = 0; i < luma.length; i++) {
			int rgb = image.getRGB(i % image.getWidth(), i / image.getWidth());
			luma[i] = ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
		}
		rotation[0] = 0;
		pageCorners(luma, image.getWidth(), corners);
		return 0;
	}

	/** The camera's JPEG picture cropped to the corners, written as a JPEG in bpp bits per pixel. */
	@Implementation
	protected int sthrjtor(String picturePath, int[] corners, String outputPath, String unused, int bpp) {
		BufferedImage image = read(picturePath);
		if (image == null)
			return -1;
		return writeJpeg(crop(image, corners, bpp), outputPath);
	}

	/** The largest squared difference between neighbouring luma values: high for sharp edges. */
	static int sharpness(int[] luma, int width) {
		int answer = 0;
		for (int i = 0; i < luma.length; i++) {
			int right = i % width + 1 < width ? luma[i] - luma[i + 1] : 0;
			int below = i + width < luma.length ? luma[i] - luma[i + width] : 0;
			answer = Math.max(answer, Math.max(right * right, below * below));
		}
		return answer;
	}

	/**
	 * The bounding box of the pixels brighter than the mean, as x,y pairs: top-left, top-right,
	 * bottom-right, bottom-left. A frame with none gives its whole area.
	 */
	static void pageCorners(int[] luma, int width, int[] corners) {
		long sum = 0;
		for (int value : luma)
			sum += value;
		int height = luma.length / width;
		int left = width, top = height, right = -1, bottom = -1;
		for (int i = 0; i < luma.length; i++) {
			if (luma[i] * (long) luma.length > sum) {
				left = Math.min(left, i % width);
				right = Math.max(right, i % width);
				top = Math.min(top, i / width);
				bottom = Math.max(bottom, i / width);
			}
		}
		if (right < 0) {
			left = top = 0;
			right = width - 1;
			bottom = height - 1;
		}
		int[] answer = {left, top, right, top, right, bottom, left, bottom};
		System.arraycopy(answer, 0, corners, 0, answer.length);
	}

	static BufferedImage crop(BufferedImage image, int[] corners, int bpp) {
		int left = Math.max(0, Math.min(corners[0], corners[6]));
		int top = Math.max(0, Math.min(corners[1], corners[3]));
		int right = Math.min(image.getWidth() - 1, Math.max(corners[2], corners[4]));
		int bottom = Math.min(image.getHeight() - 1, Math.max(corners[5], corners[7]));
		BufferedImage page = image.getSubimage(left, top, right - left + 1, bottom - top + 1);
		return convert(page, page.getWidth(), page.getHeight(), bpp);
	}

	private static int channel(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}

	/** A printer search: always opens; pthrgnpr says whether a printer answered. */
	@Implementation
	protected int pthropen() {
		return openSearch();
	}

	@Implementation
	protected void pthrclos(int handle) {
		openSearches.remove(handle);
	}

	@Implementation
	protected int pthrgnpr(int handle, int[] count) {
		count[0] = openSearches.contains(handle) && System.getProperty("stubs.printer.output") != null ? 1 : 0;
		return 0;
	}

	@Implementation
	protected int pthrgnam(int handle, int printer, String[] name) {
		name[0] = "Folder printer";
		return 0;
	}

	@Implementation
	protected int pthrgmfg(int handle, int printer, String[] manufacturer) {
		manufacturer[0] = "Stand-in";
		return 0;
	}

	@Implementation
	protected int pthrgpro(int handle, int printer, int[] protocol) {
		protocol[0] = 1;
		return 0;
	}

	/** Colour and double-sided are supported; either array may be null. */
	@Implementation
	protected int pthrginf(int handle, int printer, int[] colour, int[] duplex) {
		if (colour != null)
			colour[0] = 1;
		if (duplex != null)
			duplex[0] = 1;
		return 0;
	}

	/**
	 * Prints the job into the printer's folder as one PDF: each page image in its bits per pixel on
	 * a page of the media size (micrometres), the whole set once per copy. Returns the error code.
	 */
	@Implementation
	protected int pthrprin(int handle, int printer, int copies, int duplex, int count, String[] pagePaths,
			int[] pageBpp, int[][] crop, int mediaWidth, int mediaHeight) {
		int[] printers = new int[1];
		pthrgnpr(handle, printers);
		if (printer >= printers[0])
			return -1;
		List<BufferedImage> set = new ArrayList<BufferedImage>();
		for (int i = 0; i < count; i++) {
			BufferedImage image = read(pagePaths[i]);
			if (image == null)
				return -1;
			set.add(convert(image, image.getWidth(), image.getHeight(), pageBpp[i]));
		}
		List<BufferedImage> pages = new ArrayList<BufferedImage>();
		for (int copy = 0; copy < copies; copy++)
			pages.addAll(set);
		File job = new File(System.getProperty("stubs.printer.output"), "job" + handle + ".pdf");
		return writePdf(pages, mediaWidth, mediaHeight, null, duplex == 1, job.getPath());
	}

	static BufferedImage read(String path) {
		try {
			return ImageIO.read(new File(path));
		} catch (IOException e) {
			return null;
		}
	}

	/** The image drawn at width x height in bpp bits per pixel: 1 black and white, 8 grey, else colour. */
	static BufferedImage convert(BufferedImage image, int width, int height, int bpp) {
		int type = bpp == 1 ? BufferedImage.TYPE_BYTE_BINARY
				: bpp == 8 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
		BufferedImage answer = new BufferedImage(width, height, type);
		Graphics2D graphics = answer.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		return answer;
	}

	/** JPEG has no 1-bit form: a black and white image is stored as grey. */
	static int writeJpeg(BufferedImage image, String path) {
		if (image.getType() == BufferedImage.TYPE_BYTE_BINARY)
			image = convert(image, image.getWidth(), image.getHeight(), 8);
		try {
			return ImageIO.write(image, "jpg", new File(path)) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/** One page per image, each fitted on a page of width x height micrometres. */
	static int writePdf(List<BufferedImage> images, int width, int height, String footerText, boolean duplex, String path) {
		PDRectangle size = new PDRectangle(width * 72f / 25400, height * 72f / 25400);
		float bottom = footerText == null ? 0 : FOOTER_HEIGHT;
		try (PDDocument document = new PDDocument()) {
			for (BufferedImage image : images) {
				PDPage page = new PDPage(size);
				document.addPage(page);
				float scale = Math.min(size.getWidth() / image.getWidth(), (size.getHeight() - bottom) / image.getHeight());
				float drawnWidth = image.getWidth() * scale;
				float drawnHeight = image.getHeight() * scale;
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.drawImage(LosslessFactory.createFromImage(document, image), (size.getWidth() - drawnWidth) / 2,
							bottom + (size.getHeight() - bottom - drawnHeight) / 2, drawnWidth, drawnHeight);
					if (footerText != null) {
						content.beginText();
						content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 8);
						content.newLineAtOffset(FOOTER_HEIGHT, FOOTER_HEIGHT / 3);
						content.showText(footerText);
						content.endText();
					}
				}
			}
			if (duplex) {
				PDViewerPreferences preferences = new PDViewerPreferences(new COSDictionary());
				preferences.setDuplex(PDViewerPreferences.DUPLEX.DuplexFlipLongEdge);
				document.getDocumentCatalog().setViewerPreferences(preferences);
			}
			document.save(path);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
