package com.zalnozo.vsmobile.stubs;

import com.zalnozo.vsmobile.sthr;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native engine library "sthr", doing its imaging on the JVM (javax.imageio) and
 * its PDFs with Apache PDFBox. Its "raw" page file is any image ImageIO reads. The translation
 * catalogues can't be had, so text comes back as given.
 */
@Implements(sthr.class)
public class ShadowSthr {

	private static final float FOOTER_HEIGHT = 24;

	static String folder;
	static String footer;
	static String language;

	private static int lastHandle;
	private static final Map<Integer, List<String>> pdfJobs = new HashMap<Integer, List<String>>();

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
	protected int sthrrtsp(String rawPath, int bpp, int[] unused, String pdfPath, int width, int height, int quality) {
		BufferedImage image = read(rawPath);
		if (image == null)
			return -1;
		List<BufferedImage> pages = new ArrayList<BufferedImage>();
		pages.add(convert(image, image.getWidth(), image.getHeight(), bpp));
		return writePdf(pages, width, height, footer, pdfPath);
	}

	@Implementation
	protected int sthrmopn(String outputPath) {
		synchronized (pdfJobs) {
			pdfJobs.put(++lastHandle, new ArrayList<String>());
			return lastHandle;
		}
	}

	@Implementation
	protected int sthrmadd(int handle, String pdfPath) {
		synchronized (pdfJobs) {
			pdfJobs.get(handle).add(pdfPath);
		}
		return 0;
	}

	/** Writes every PDF added to the handle, in order, as one PDF. */
	@Implementation
	protected int sthrmclo(int handle, String outputPath) {
		List<String> pdfs;
		synchronized (pdfJobs) {
			pdfs = pdfJobs.remove(handle);
		}
		try {
			PDFMergerUtility merger = new PDFMergerUtility();
			for (String pdf : pdfs)
				merger.addSource(new File(pdf));
			merger.setDestinationFileName(outputPath);
			merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
			return 0;
		} catch (IOException e) {
			return -1;
		}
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
	static int writePdf(List<BufferedImage> images, int width, int height, String footerText, String path) {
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
			document.save(path);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
