/*
 * Copies SWT geometry and colour values into their AWT counterparts field by field; the
 * Rectangle-to-Dimension overload keeps only width and height.
 */
package cvj2.img;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * SWTのデータタイプをAWTのデータタイプに変換する
 * 
 */
public class SWT2AWT {
	
	public static Rectangle toRectangle(org.eclipse.swt.graphics.Rectangle rect) {
		return new Rectangle(rect.x, rect.y, rect.width, rect.height);
	}
	
	public static Dimension toDimension(org.eclipse.swt.graphics.Rectangle rect) {
		return new Dimension(rect.width, rect.height);
	}
	
	public static Dimension toDimension(ImageData img) {
		return new Dimension(img.width, img.height);
	}
	
	public static Color toColor(RGB rgb) {
		return new Color(rgb.red, rgb.green, rgb.blue);
	}
}
