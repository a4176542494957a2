/*
 * Converts an AWT BufferedImage into SWT ImageData, choosing the route from the image's colour
 * model. For direct and component models each raster row is packed into an RGB pixel value under a
 * mask palette, with alpha added when there are four bands. For indexed models the palette is
 * copied and the pixel indices pass through unchanged. Any other colour model ends in a
 * RuntimeException. The row buffers are sized from the raster width and reused for every row.
 */
package cvj2.img;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class SWTImageConverter {

	public static ImageData cnv(BufferedImage awtImage) {
	
		// The checks run in this order, and the first matching ColorModel subclass decides the
		// route.
		if (awtImage.getColorModel() instanceof DirectColorModel) {

			return cnvDirect(awtImage);
		}
		else if (awtImage.getColorModel() instanceof IndexColorModel) {

			return cnvIndex(awtImage);
		}
		else if (awtImage.getColorModel() instanceof ComponentColorModel) {

			return cnvComponent(awtImage);
		}
		throw new RuntimeException("no support ColorModel: "
				+ awtImage.getColorModel().getClass());
	}

	private static ImageData cnvDirect(BufferedImage awtImage) {
		
		DirectColorModel awtColorModel = (DirectColorModel) awtImage.getColorModel();

		// The masks match the packing below: red in bits 16-23, green in bits 8-15 and blue in
		// bits 0-7.
		PaletteData swtPalette = new PaletteData(
				0xFF0000, 0x00FF00, 0x0000FF);

		ImageData swtImg = new ImageData(awtImage.getWidth(), awtImage.getHeight(),
				awtColorModel.getPixelSize(), swtPalette);

		WritableRaster awtRaster = awtImage.getRaster();

		int bands = awtRaster.getSampleModel().getNumBands();

		// getPixels returns one int per band per pixel, interleaved, so a row needs bands * width
		// slots and pixel x's samples start at x * bands.
		int[] awtPixelRGBs = new int[bands * awtRaster.getWidth()];
		int[] swtPixels = new int[awtRaster.getWidth()];
		byte[] swtAlphas = new byte[awtRaster.getWidth()];

		// 各データを取得して
		for (int y = 0; y < swtImg.height; y++) {

			awtRaster.getPixels(0, y, awtRaster.getWidth(), 1, awtPixelRGBs);

			// 色だけしか存在しないのでSWTPixelの生成
			for (int x = 0; x < swtImg.width; x++) {

				// Bands 0, 1 and 2 are taken as red, green and blue, each masked to 8 bits;
				// samples 255, 128 and 0 give 0xFF8000.
				swtPixels[x] = ((awtPixelRGBs[(x * bands) + 0] & 0xFF) << 16) |
						((awtPixelRGBs[(x * bands) + 1] & 0xFF) << 8) |
						(awtPixelRGBs[(x * bands) + 2] & 0xFF);
			}

			swtImg.setPixels(0, y, swtImg.width, swtPixels, 0);

			// A fourth band is taken as alpha and written to SWT's separate alpha data; with three
			// bands no alpha is set.
			if (bands == 4) {

				for (int x = 0; x < swtImg.width; x++) {
					swtAlphas[x] = (byte)(awtPixelRGBs[(x * bands) + 3] & 0xFF);
				}

				swtImg.setAlphas(0, y, swtImg.width, swtAlphas, 0);
			}
		}

		return swtImg;
	}

	private static ImageData cnvIndex(BufferedImage awtImage) {
		
		IndexColorModel awtColorModel = (IndexColorModel) awtImage.getColorModel();

		// パレット生成
		int paletteSize = awtColorModel.getMapSize();
		byte[] paletteR = new byte[paletteSize];
		byte[] paletteG = new byte[paletteSize];
		byte[] paletteB = new byte[paletteSize];

		awtColorModel.getReds(paletteR);
		awtColorModel.getGreens(paletteG);
		awtColorModel.getBlues(paletteB);

		RGB[] paletteRGBs = new RGB[paletteSize];
		
		// Java bytes are signed, so & 0xff turns (byte)0xC8 into 200 instead of -56.
		for (int i = 0; i < paletteRGBs.length; i++)
			paletteRGBs[i] = new RGB(
					paletteR[i] & 0xff,
					paletteG[i] & 0xff,
					paletteB[i] & 0xff);

		PaletteData swtPalette = new PaletteData(paletteRGBs);

		ImageData swtImage = new ImageData(awtImage.getWidth(), awtImage.getHeight(),
				awtColorModel.getPixelSize(), swtPalette);

		// IndexColorModel reports -1 when its palette has no transparent entry.
		swtImage.transparentPixel = awtColorModel.getTransparentPixel();

		// 各データを取得して
		WritableRaster awtRaster = awtImage.getRaster();

		int[] pixelIndexs = new int[awtRaster.getWidth()];

		for (int y = 0; y < swtImage.height; y++) {

			// Each sample of an indexed raster is a palette index and is copied to SWT as it is.
			awtRaster.getPixels(0, y, awtRaster.getWidth(), 1, pixelIndexs);
			swtImage.setPixels(0, y, awtRaster.getWidth(), pixelIndexs, 0);
		}

		return swtImage;
	}

	private static ImageData cnvComponent(BufferedImage awtImage) {
		
		ComponentColorModel awtColorModel = (ComponentColorModel) awtImage.getColorModel();

		WritableRaster awtRaster = awtImage.getRaster();

		int bands = awtRaster.getSampleModel().getNumBands();

		PaletteData swtPalette;
		
		// Three or more bands use the RGB masks; fewer bands are packed as a single gray value.
		if (bands >= 3) {
			swtPalette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		} else {
			swtPalette = new PaletteData(0xFF, 0xFF, 0xFF);
		}
		
		ImageData swtImg = new ImageData(awtImage.getWidth(), awtImage.getHeight(),
				awtColorModel.getPixelSize(), swtPalette);
		
		// Interleaved samples, as in cnvDirect: pixel x starts at x * bands.
		int[] awtPixelRGBs = new int[bands * awtRaster.getWidth()];
		int[] swtPixels = new int[awtRaster.getWidth()];
		byte[] swtAlphas = new byte[awtRaster.getWidth()];
		
		// 各データを取得して
		for (int y = 0; y < swtImg.height; y++) {

			awtRaster.getPixels(0, y, awtRaster.getWidth(), 1, awtPixelRGBs);

			// 色だけしか存在しないのでSWTPixelの生成
			for (int x = 0; x < swtImg.width; x++) {

				// With fewer than three bands, band 0 is the gray level, which the 0xFF masks read
				// as all three colours.
				if (bands < 3) {
					swtPixels[x] = awtPixelRGBs[x * bands] & 0xFF;
					continue;
				}
				swtPixels[x] = ((awtPixelRGBs[(x * bands) + 0] & 0xFF) << 16) |
						((awtPixelRGBs[(x * bands) + 1] & 0xFF) << 8) |
						(awtPixelRGBs[(x * bands) + 2] & 0xFF);
			}

			swtImg.setPixels(0, y, swtImg.width, swtPixels, 0);

			// Alpha is written only for exactly four bands; a second band in a two-band image is
			// not read.
			if (bands == 4) {

				for (int x = 0; x < swtImg.width; x++) {
					swtAlphas[x] = (byte)(awtPixelRGBs[(x * bands) + 3] & 0xFF);
				}

				swtImg.setAlphas(0, y, swtImg.width, swtAlphas, 0);
			}
		}
		
		return swtImg;
	}
}
