/*
 * Common contract for every image transform here: cnv takes a BufferedImage and returns the
 * converted image.
 */
package cvj2.img.converter;

import java.awt.image.BufferedImage;

public interface ImageConverter {
	/** 画像を変換する */
	BufferedImage cnv(BufferedImage img);
}
