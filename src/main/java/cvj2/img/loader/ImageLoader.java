/*
 * Loads an image from a FileInfo, first asking the file to render itself at a dpi or target size,
 * then trying plugins in turn. A static registry maps plugin names to plugins, and lower-case
 * extensions to ordered lists of plugin names. findPlugin picks the list for the file and appends
 * defaultPlugin, and load returns the first plugin result with a positive size or throws the first
 * error.
 */
package cvj2.img.loader;

import cvj2.file.fs.FileInfo;
import cvj2.file.util.FileUtil;
import cvj2.util.Log;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

/** 画像をメモリに読み込む */
public class ImageLoader {
	private static Map<String, ImageLoaderPlugin> allPlugins = new TreeMap<String, ImageLoaderPlugin>();

	/**
	 * Must name a key of allPlugins, or allPlugins.get returns null inside load.
	 */
	public static String defaultPlugin = new ImageLoaderPluginImageIO().getName();

	// 初期状態では各プラグインの対応拡張子から構築される
	private static Map<String/*ext*/, List<String/*plugin name*/>> extPluginNameMap = new HashMap<String, List<String>>();
	
	static {
		addPlugin(new ImageLoaderPluginAWTToolkit());
		addPlugin(new ImageLoaderPluginImageIO());

		// Registration order sets try order: for jpg, jpeg, gif and png, AWTToolkit is tried
		// before ImageIO, while bmp and wbmp map only to ImageIO.
		addExtPluginName(new ImageLoaderPluginAWTToolkit());
		addExtPluginName(new ImageLoaderPluginImageIO());
	}

	private static void addPlugin(ImageLoaderPlugin plugin) {
		assert ! allPlugins.containsKey(plugin.getName());
		allPlugins.put(plugin.getName(), plugin);
	}

	private static void addExtPluginName(ImageLoaderPlugin plugin) {
		for (String ext: plugin.getSupportExt()) {
			List<String> list = extPluginNameMap.get(ext);
			if (list == null) {
				list = new ArrayList<String>();
				extPluginNameMap.put(ext, list);
			}
			list.add(plugin.getName());
		}
	}

	/**
	 * @return Key: plugin name
	 */
	public static Map<String, ImageLoaderPlugin> getAllPlugins() {
		return Collections.unmodifiableMap(allPlugins);
	}
	
	/**
	 * @param pluginMap 各要素は { 拡張子, プラグイン名 }
	 */
	public static void setExtPluginNameMap(String[][] pluginMap) {
		// Builds a fresh map and replaces the old one whole, so extensions left out of pluginMap
		// fall back to the default plugin alone; row order sets try order.
		HashMap<String, List<String>> tmp = new HashMap<String, List<String>>();
		for (int i = 0; i < pluginMap.length; i++) {
			String[] elm = pluginMap[i];
			assert elm.length == 2;
			String ext = elm[0];
			String pluginName = elm[1];
			ImageLoaderPlugin plugin = allPlugins.get(pluginName);
			assert plugin != null;
			assert plugin.getSupportExt().contains(ext);
			List<String> list = tmp.get(ext);
			if (list == null) {
				list = new ArrayList<String>();
				tmp.put(ext, list);
			}
			assert ! list.contains(pluginName);
			list.add(pluginName);
		}

		extPluginNameMap = tmp;
	}

	/**
	 * 指定ファイルを読み込む
	 * @param file 読み込み指定ファイル
	 * @param dpi null でなければ dpi での画像イメージ生成。
	 * @param targetSize dpi が null の時に使われる画像サイズ。
	 * @return 読み込んだ画像
	 * @throws IOException 読み込めなかった
	 */
	public BufferedImage load(FileInfo file, Integer dpi, Dimension targetSize) throws IOException {
		Log.start(file);

		BufferedImage img = null;
		if (dpi != null) {
			img = file.getImage(dpi);
		} else {
			img = file.getImage(targetSize);
		}
		if (img != null) {
			return img;
		}

		List<String> pluginNames = findPlugin(file);
		if (pluginNames.size() == 0) {
			throw new IOException("このファイルは現在の設定では読み込めません: " + file);
		}
		// 最初に発生した例外を保持し、全プラグインで失敗した場合に投げる
		IOException ex = null;
		for (String pluginName: pluginNames) {
			// Each attempt opens a new stream because a failed plugin may have consumed the
			// previous one; an IOException from openStream itself leaves load at once.
			InputStream in = file.openStream();
			try {
				img = allPlugins.get(pluginName).load(in);
				// A zero-size image counts as a failure, so the next plugin is tried.
				if (img.getWidth() <= 0 || img.getHeight() <= 0) {
					throw new IOException("invalid image: width = " + img.getWidth() + " height = " + img.getHeight());
				} else {
					return img;
				}
			} catch (IOException e) {
				if (ex == null) {
					ex = e;
				}
			} finally {
				IOUtils.closeQuietly(in);
			}
		}

		// Reached only after every plugin threw an IOException, so this rethrows the first one.
		throw ex;
	}

	/** ファイルを見て、どんなプラグインにするか
	 * @return plugin name のリスト。デフォルトプラグインを必ず含む。
	 */
	private List<String> findPlugin(FileInfo file) {
		String ext = FileUtil.splitBasenameExt(file.getName())[1];

		// 対応プラグイン
		List<String> plugins = new ArrayList<String>();
		if (ext.length() > 0) {
			// The extension is taken with its leading dot, which substring(1) drops; lower-casing
			// makes Photo.JPG look up jpg.
			List<String> find = extPluginNameMap.get(ext.substring(1).toLowerCase());
			if (find != null) {
				plugins.addAll(find);
			}
		}
		
		// デフォルトプラグイン追加
		if (! plugins.contains(defaultPlugin)) {
			plugins.add(defaultPlugin);
		}
		
		return plugins;
	}

}
