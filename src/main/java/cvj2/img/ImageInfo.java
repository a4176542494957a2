/*
 * Holds an image's BufferedImage type code, width and height, filled either directly or from a
 * BufferedImage, and prints them with the type name resolved through ImageUtil.
 */
package cvj2.img;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * 画像情報
 */
public class ImageInfo {

	public int type;
	
	public int width;
	
	public int height;
	
	public ImageInfo(int type, int width, int height) {
		this.type = type;
		this.width = width;
		this.height = height;
	}
	
	public ImageInfo(BufferedImage bi) {
		this.type = bi.getType();
		this.width = bi.getWidth();
		this.height = bi.getHeight();
	}
	
	public Dimension getSize() {
		return new Dimension(this.width, this.height);
	}
	
	@Override
	public String toString() {
		return "[" + this.width + "x" + this.height + " " + ImageUtil.getBufferedImageTypeString(this.type) + "]"; 
	}
}
