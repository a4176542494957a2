/*
 * Loads one file, or two files joined side by side on one canvas, and keeps an ImageInfo for each
 * loaded image for getImageInfos. Both images are read through ImageLoader with the same dpi or
 * target size.
 */
package cvj2.img.loader;

import cvj2.file.fs.FileInfo;
import cvj2.img.ImageInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/** 画像をメモリに読み込む。２ファイル同時読み込みもサポート。
 */
public class ImageLoader2 {
	/** 結合する場合の背景色。null だと、塗りつぶさない */
	public static Color backgroundColor = null;
	/**
	 * Image type for the joined canvas, shared by all instances. It must hold a valid
	 * BufferedImage TYPE_ constant before a two-file load, since the default 0 is TYPE_CUSTOM,
	 * which the constructor rejects.
	 */
	public static int type;

	/**
	 * Index 0 belongs to file1 and index 1 to file2. A single-file load clears index 1.
	 */
	private ImageInfo[] imageInfos = new ImageInfo[2];

	public BufferedImage load(FileInfo file1, FileInfo file2, Integer dpi, Dimension targetSize) throws IOException {
		assert dpi != null || targetSize != null;
		assert file1 != null;

		ImageLoader loader = new ImageLoader();
		if (file2 == null) {
			BufferedImage img = loader.load(file1, dpi, targetSize);
			imageInfos[0] = new ImageInfo(img);
			imageInfos[1] = null;
			return img;
		} else {
			BufferedImage img1 = loader.load(file1, dpi, targetSize);
			BufferedImage img2 = loader.load(file2, dpi, targetSize);
			int width = img1.getWidth() + img2.getWidth();
			int height = Math.max(img1.getHeight(), img2.getHeight());
			BufferedImage img = new BufferedImage(width, height, type);
			Graphics2D g2 = (Graphics2D) img.getGraphics();
			if (backgroundColor != null) {
				g2.setColor(backgroundColor);
				g2.fillRect(0, 0, width, height);
			}
			// file2 goes on the left and file1 on the right, each centred vertically: heights of
			// 1000 and 800 put the shorter image 100 pixels down.
			g2.drawImage(img2, null, 0, (height - img2.getHeight()) / 2);
			g2.drawImage(img1, null, img2.getWidth(), (height - img1.getHeight()) / 2);
			g2.dispose();
			imageInfos[0] = new ImageInfo(img1);
			imageInfos[1] = new ImageInfo(img2);
			return img;
		}
	}

	/**
	 * Returns the live array, which the next load overwrites.
	 */
	public ImageInfo[] getImageInfos() {
		return imageInfos;
	}

}
