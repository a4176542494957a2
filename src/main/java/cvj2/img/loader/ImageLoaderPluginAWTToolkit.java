/*
 * Decodes bytes with the AWT Toolkit and waits on a MediaTracker until loading ends. It then draws
 * the result into a new BufferedImage of the static outputBufferedImageType, which all instances
 * share.
 */
package cvj2.img.loader;

import cvj2.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/** java.awt.Toolkit#createImage(byte[]) を使って画像を読み込む。 */
public class ImageLoaderPluginAWTToolkit extends ImageLoaderPlugin {

	public static int outputBufferedImageType
		= BufferedImage.TYPE_INT_ARGB;

	public ImageLoaderPluginAWTToolkit() {
		super("AWTToolkit");
		addExt("jpg");
		addExt("jpeg");
		addExt("gif");
		addExt("png");
	}

	@Override
	public BufferedImage load(InputStream in) throws IOException {
		// The whole stream is read into memory first, and createImage may return before decoding
		// is done.
		Image image = Toolkit.getDefaultToolkit().createImage(Util.toByteArray(in));
		
		// 画像の読み込み完了を待つ
		Component comp = new Container();
		// MediaTracker needs a Component, and a bare Container serves both as that and as the
		// image observer.
		MediaTracker mt = new MediaTracker(comp);
		mt.addImage(image, 0);
		try {
			mt.waitForAll();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}

		int width = image.getWidth(comp);
		int height = image.getHeight(comp);
		// A failed decode leaves the size unknown, reported as -1, so it is rejected here.
		if (! (width > 0 && height > 0)) {
			throw new IOException("width = " + width + ", height = " + height);
		}
		
		BufferedImage bi = new BufferedImage(width, height, outputBufferedImageType);
		Graphics2D g2 = bi.createGraphics();
		g2.drawImage(image, 0, 0, comp);
		g2.dispose();
		return bi;
	}

}
