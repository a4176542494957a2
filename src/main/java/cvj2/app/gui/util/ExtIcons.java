/*
 * Maps a file path to an icon image from one of two sources, chosen per call by a config flag:
 * images loaded once at construction from an "icons" directory under the application directory, or
 * the OS program icon for the extension, fetched lazily. OS icons are cached in progMap, and
 * extensions whose lookup failed go into failExts so they are not tried again. After dispose, find
 * returns null. Only the OS-derived images are disposed there, because this class creates them
 * itself.
 */
package cvj2.app.gui.util;

import cvj2.app.Config;
import cvj2.app.ParseArg;
import cvj2.file.util.FileUtil;
import cvj2.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * キャッシュをとったり拡張子→アイコンのロジックをまとめたクラス
 */
public class ExtIcons
{
	/** 唯一のインスタンスからなるstaticフィールド */
	private static ExtIcons instance = new ExtIcons();
	/** インスタンスの破棄済みフラグ */
	private boolean disposed = false;

	/** iconsディレクトリから読み込んだ拡張子ごとのアイコン */
	private HashMap<String, Image> map = new HashMap<String, Image>();
	/** OS拡張子アイコンを参照したが変換失敗したエントリ */
	private HashSet<String> failExts = new HashSet<String>();
	/** OS から保持しているアイコン。インスタンス破棄と共に破棄される */
	private HashMap<String, Image> progMap = new HashMap<String, Image>();

	/**
	 * 取得するには現在唯一のインスタンスを取得するこのメソッドを呼び出す。
	 * @return 唯一のインスタンス
	 */
	public static ExtIcons instance() { return instance; }

	/**
	 * コンストラクタ
	 */
	private ExtIcons()
	{
		// アイコン用ディレクトリ
		File iconDir = new File(ParseArg.appDir, "icons");
		// Without the directory, map stays empty, so find returns null for every path while OS
		// icons are off.
		if( !iconDir.isDirectory() ) return;

		// 指定ディレクトリ直下の全ファイルのうち通常ファイルのみが
		// アイコンファイルとして各拡張子ごとに処理される
		for( File f : iconDir.listFiles() ) {
			try {
				// 通常ファイルだけ受け付ける
				if( !f.isFile() ) continue;

				// ファイルのベース名を拡張子として扱う
				String[] strs = FileUtil.splitBasenameExt(f);
				// The key is the lowercased base name, so "TXT.png" registers under "txt",
				// matching the dot-stripped, lowercased extension that find looks up.
				String ext = strs[0].toLowerCase();
				Log.ut("ext = ", ext, ", icon file = ", f);

				// リソースマネージャから画像を取得する
				Image img = SWTResourceManager.getImage(f.getAbsolutePath());

				// マップに登録
				map.put(ext, img);
			} catch( Exception e ) {
				// A failure on one file is logged and the loop moves on to the next file.
				Log.w(e);
			}
		}
	}

	/**
	 * パスを与えると、OSのアイコン、もしくはiconsディレクトリのアイコンを返すメソッド。
	 * @param path ファイルのパス
	 * @return アイコンイメージ
	 */
	public Image find(String path)
	{
		// インスタンスが解放済みなら何もせず抜ける
		if( disposed ) return null;

		// 拡張子を得る
		String ext = FileUtil.splitBasenameExt(path)[1];
		// The extension includes its leading dot (find strips it with substring(1)), so an empty
		// string means the path has no extension.
		if( ext.length() == 0 ) return null;

		// 設定でOSアイコンを使用しない場合はiconsディレクトリのアイコンを返す
		if( !Config.get().isMainWindowUseOsIcon() )
			return map.get(ext.substring(1).toLowerCase());

		// 以下はOSアイコン=有効の場合
		// 既に変換済みのイメージがあればそれを返す
		Image img = progMap.get(ext);
		if( img != null ) return img;

		// 拡張子ごとにまだ変換失敗した事がないかをチェック
		if( failExts.contains(ext) ) return null;

		// progMap and failExts are keyed by the extension with its dot and original case, so
		// ".TXT" and ".txt" are cached separately.
		Program p = Program.findProgram(ext);
		if( p == null ) {
			// nullだった場合は、もう二度とこの拡張子を見に行かない
			failExts.add(ext);
			return null;
		} else {
			// imagedataが取れた場合だけ画像を生成して返す
			ImageData id = p.getImageData();
			if( id != null ) {
				// This class creates and owns this image, and dispose releases it.
				img = new Image(Display.getDefault(), id);
				progMap.put(ext, img);

				return img;
			} else {
				// imagedataが取得できなかったら、もう二度と見に行かない
				failExts.add(ext);
				return null;
			}
		}
	}

	/**
	 * インスタンスを破棄する。
	 * OS拡張子から直接取得したイメージはこの時点で破棄される。
	 */
	public void dispose() {
		// The flag is set first so that later find calls return null instead of handing out
		// disposed images.
		disposed = true;
		for( Image img : progMap.values() ) {
			img.dispose();
		}
		progMap.clear();

		// Images from the icons directory are only unreferenced here, not disposed.
		map.clear();
	}
}
