/*
 * Base for a named image decoder with a set of lower-case extensions it claims. ImageLoader
 * indexes plugins by name and extension and hands load an open stream.
 */
package cvj2.img.loader;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/** 画像をメモリに読み込むプラグイン */
public abstract class ImageLoaderPlugin {
	private String name;
	private Set<String> extSet = new TreeSet<String>();

	/**
	 * @param name インスタンスの名前
	 */
	protected ImageLoaderPlugin(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * @return 対応拡張子
	 */
	public Set<String> getSupportExt() {
		return Collections.unmodifiableSet(extSet);
	}

	/**
	 * @param ext 小文字、ドットなしの拡張子
	 */
	protected void addExt(String ext) {
		// Both checks run only with assertions enabled; otherwise the set simply ignores a
		// duplicate.
		assert ! extSet.contains(ext);
		assert ext.toLowerCase().equals(ext);
		extSet.add(ext);
	}

	/** 指定ストリームから読み込む
	 */
	abstract public BufferedImage load(InputStream in) throws IOException;

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (! (obj instanceof ImageLoaderPlugin))
			return false;
		// Equality depends only on the name.
		return getName().equals(((ImageLoaderPlugin)obj).getName());
	}
}
