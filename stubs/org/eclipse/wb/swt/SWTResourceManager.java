/*
 * Stand-in for WindowBuilder's SWTResourceManager (org.eclipse.wb.swt), which no registry serves.
 * Written from this project's calls: each colour, image, font and cursor is made once, cached and
 * freed by dispose().
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static final Map<Object, Resource> cache = new HashMap<Object, Resource>();

	/** The display's system colour; the display owns it. */
	public static Color getColor(int systemColorID) {
		return Display.getDefault().getSystemColor(systemColorID);
	}

	public static synchronized Color getColor(RGB rgb) {
		Color c = (Color) cache.get(rgb);
		if (c == null) {
			c = new Color(Display.getDefault(), rgb);
			cache.put(rgb, c);
		}
		return c;
	}

	/** An image from the package resources of clazz, or null when there is none. */
	public static synchronized Image getImage(Class<?> clazz, String name) {
		String key = clazz.getName() + "|" + name;
		Image img = (Image) cache.get(key);
		if (img == null) {
			try (InputStream in = clazz.getResourceAsStream(name)) {
				if (in == null) {
					return null;
				}
				img = new Image(Display.getDefault(), in);
			} catch (IOException e) {
				return null;
			}
			cache.put(key, img);
		}
		return img;
	}

	/** An image from a file, or null when it cannot be read. */
	public static synchronized Image getImage(String path) {
		Image img = (Image) cache.get(path);
		if (img == null) {
			try {
				img = new Image(Display.getDefault(), path);
			} catch (RuntimeException e) {
				return null;
			}
			cache.put(path, img);
		}
		return img;
	}

	public static synchronized Font getFont(String name, int height, int style) {
		String key = "font|" + name + "|" + height + "|" + style;
		Font f = (Font) cache.get(key);
		if (f == null) {
			f = new Font(Display.getDefault(), name, height, style);
			cache.put(key, f);
		}
		return f;
	}

	public static synchronized Cursor getCursor(int id) {
		String key = "cursor|" + id;
		Cursor c = (Cursor) cache.get(key);
		if (c == null) {
			c = new Cursor(Display.getDefault(), id);
			cache.put(key, c);
		}
		return c;
	}

	public static synchronized void dispose() {
		for (Resource r : cache.values()) {
			r.dispose();
		}
		cache.clear();
	}
}
