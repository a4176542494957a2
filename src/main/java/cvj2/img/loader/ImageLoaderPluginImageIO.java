/*
 * Decodes with javax.imageio.ImageIO, turning both a null result and an IllegalArgumentException
 * into an IOException so ImageLoader moves on to its next plugin.
 */
package cvj2.img.loader;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** ImageIO を使って画像を読み込む。 */
public class ImageLoaderPluginImageIO extends ImageLoaderPlugin {
	public ImageLoaderPluginImageIO() {
		super("ImageIO");
		addExt("bmp");
		addExt("jpg");
		addExt("jpeg");
		addExt("gif");
		addExt("png");
		addExt("wbmp");
	}

	@Override
	public BufferedImage load(InputStream in) throws IOException {
		try {
			// ImageIO.read returns null when no installed reader recognises the data.
			BufferedImage img = ImageIO.read(in);
			if (img == null) {
				throw new IOException("read fail");
			} else {
				return img;
			}
		} catch (IllegalArgumentException e) {
			// ImageIO.read() が投げる IllegalArgumentException を IOException に変換する
			throw new IOException(e.getMessage());
		}

	}

}
