/*
 * Checks image conversions on small in-memory images. The cases are a quarter turn of an odd-width
 * image and two resize converters, run on an indexed image and on a gray-with-alpha image of
 * custom type. The file also converts a gray image to SWT ImageData, and checks that ImageLoader2
 * clears its second image info when a pair load is followed by a single load.
 */
package cvj2.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cvj2.file.fs.FileInfoFactory;
import cvj2.img.converter.ImageConverter;
import cvj2.img.converter.ImageConverterRotate;
import cvj2.img.converter.ImageSizeConverterAffineTransform;
import cvj2.img.converter.ImageSizeConverterScaledInstance;
import cvj2.img.loader.ImageLoader2;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 画像の変換: 回転、拡大縮小、SWT の画像への変換、2枚の読み込み */
public class ImageConvertTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void turningAnOddSizeKeepsEveryPixel() {
		BufferedImage img = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0xff0000);
		img.setRGB(1, 0, 0x00ff00);
		img.setRGB(2, 0, 0x0000ff);
		ImageRotate r = new ImageRotate();
		// rotate(1) is one step: the 3×1 row is read back as column 0 over three rows, and all
		// three colours must survive in any order.
		r.rotate(1);
		BufferedImage turned = new ImageConverterRotate(r).cnv(img);
		Set<Integer> colors = new HashSet<Integer>();
		for (int y = 0; y < 3; y++) {
			colors.add(turned.getRGB(0, y) & 0xffffff);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(0xff0000, 0x00ff00, 0x0000ff)), colors);
	}

	@Test
	public void resizingKeepsThePaletteAndTakesCustomTypes() {
		// Palette entry 1 is (10, 200, 30), which is 0x0ac81e. Pixel (1, 1) uses it, and every
		// other pixel uses black entry 0.
		byte[] r = {0, 10};
		byte[] g = {0, (byte) 200};
		byte[] b = {0, 30};
		BufferedImage indexed = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 2, r, g, b));
		indexed.getRaster().setSample(1, 1, 0, 1);
		ComponentColorModel grayAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		BufferedImage custom = new BufferedImage(grayAlpha, grayAlpha.createCompatibleWritableRaster(4, 4), false, null);
		for (ImageConverter cnv : new ImageConverter[] {
				new ImageSizeConverterScaledInstance(2.0, Image.SCALE_FAST),
				new ImageSizeConverterAffineTransform(2.0, AffineTransformOp.TYPE_NEAREST_NEIGHBOR)}) {
			// Scaling by 2 maps source pixel (1, 1) onto (2, 2), so the palette colour must come
			// through each resize unchanged.
			assertEquals(0x0ac81e, cnv.cnv(indexed).getRGB(2, 2) & 0xffffff);
			// The gray-alpha image has no predefined type, and a width of 8 shows it was still
			// scaled by 2.
			assertEquals(8, cnv.cnv(custom).getWidth());
		}
	}

	@Test
	public void grayImagesBecomeSwtImages() {
		BufferedImage gray = new BufferedImage(3, 1, BufferedImage.TYPE_BYTE_GRAY);
		// Sample 30 at x 2 must map through the palette to red, green and blue all equal to 30.
		gray.getRaster().setSample(2, 0, 0, 30);
		ImageData id = SWTImageConverter.cnv(gray);
		assertEquals(new RGB(30, 30, 30), id.palette.getRGB(id.getPixel(2, 0)));
	}

	@Test
	public void aSingleLoadAfterAPairHasNoSecondInfo() throws Exception {
		File a = new File(tmp.getRoot(), "a.png");
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", a);
		ImageLoader2.type = BufferedImage.TYPE_INT_RGB;
		ImageLoader2 loader = new ImageLoader2();
		// Loading a as both images fills both info slots. The single load that follows passes null
		// as the second file, and slot 1 must be reset to null.
		loader.load(FileInfoFactory.create(a), FileInfoFactory.create(a), null, new Dimension(100, 100));
		assertNotNull(loader.getImageInfos()[1]);
		loader.load(FileInfoFactory.create(a), null, null, new Dimension(100, 100));
		assertNull(loader.getImageInfos()[1]);
	}
}
