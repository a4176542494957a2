/*
 * Holds the user's bookmark list (path plus view type) and a focus index, stored as bookmark.xml
 * in the config directory through Util.readXml and Util.writeXml. When the file is missing, load
 * returns an empty Bookmark.
 */
package cvj2.app.gui.data;

import cvj2.app.ParseArg;
import cvj2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** ブックマークの保存設定 */
public class Bookmark {
	public static class Elm {
		public static enum Type {
			THUMBNAIL, LIST, NONE;
		}
		private String path;
		private Type type;
		public Elm(String path, Type type) {
			this.path = path;
			this.type = type;
		}
		public Elm() {
			this("", Type.NONE);
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public Type getType() {
			return type;
		}
		public void setType(Type type) {
			this.type = type;
		}
	}
	private static final String filename = "bookmark.xml";
	/**
	 * Starts at -1 for a new or freshly loaded-empty Bookmark.
	 */
	private int focus = -1;
	private ArrayList<Elm> bookmarks = new ArrayList<Elm>();
	public static Bookmark load() throws IOException {
		File f = getFile();
		if (f.exists() == false) {
			return new Bookmark();
		}
		// The cast assumes the XML holds a Bookmark; any other object raises ClassCastException.
		Bookmark bm = (Bookmark) Util.readXml(f);
		if (bm.getBookmarks().size() > 0) {
			Elm elm = bm.getBookmarks().get(0);
			elm.getType();
		}
		return bm;
	}
	public static void save(Bookmark bm) throws IOException {
		File f = getFile();
		Util.writeXml(f, bm);
	}
	private static File getFile() {
		return new File(ParseArg.configDir, filename);
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public ArrayList<Elm> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(ArrayList<Elm> bookmarks) {
		this.bookmarks = bookmarks;
	}
}
