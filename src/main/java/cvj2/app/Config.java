package cvj2.app;

import cvj2.app.command.CommandMapInput;
import cvj2.app.command.DefaultCommandMapInputCreator;
import cvj2.app.gui.util.MsgBox;
import cvj2.file.fs.FileInfoComparator;
import cvj2.gui.swt.util.FontResourceManager;
import cvj2.gui.swt.widgets.gdidpanel.GridPanel;
import cvj2.migemo.Sen;
import cvj2.util.Log;
import cvj2.util.Util;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * 設定や状態を管理するクラス.<br>
 *
 * コンフィグファイルの設定とウィンドウの設定をここにまとめる.
 */
public class Config implements Cloneable {

	/** インスタンス. */
	private static Config instance;

	/** アプリケーション名. */
	public static final String APP_NAME = "ComicViewerJ2";

	/** アプリケーションバージョン. */
	public static final String APP_VERSION = "1.0.6";

	/** OS種類. */
	public static String OS_NAME;

	static {
		// This is decided once, when the class loads. Windows is tested before Linux, and every
		// other platform, including macOS, gets the generic "OS". OS_NAME is public and not final,
		// so other code can still reassign it.
		if (SystemUtils.IS_OS_WINDOWS) {
			OS_NAME = "Windows";
		} else if (SystemUtils.IS_OS_LINUX) {
			OS_NAME = "Linux";
		} else {
			OS_NAME = "OS";
		}
	}

	/** 設定ファイル名. */
	private static final String CONFIG_FILENAME = "ComicViewerJ2.xml";

	/** 設定ファイル. */
	private static File configFile;

	// ========== 設定フィールド. ==========

	/** コマンドマップ. */
	private CommandMapInput cmdMapMain = new DefaultCommandMapInputCreator().createMainWindowCommandMap();

	/** コマンドマップ. */
	private CommandMapInput cmdMapView = new DefaultCommandMapInputCreator().createViewWindowCommandMap();

	/** 文字フォント. */
	private String[] fontDatas = FontResourceManager.getFontDataStrings(Display.getDefault().getSystemFont().getFontData());

	/** 文字フォント. */
	private String[] fontTabDatas = FontResourceManager.getFontDataStrings(Display.getDefault().getSystemFont().getFontData());

	/** バージョン文字列. */
	private String version = "";

	/** スプラッシュ画面を表示するか. */
	private boolean showSplash = true;

	/** 画像読み込みバックグラウンドスレッドの数. デフォルトはプロセッサ数. */
	private int imageLoadBackgroundThreadNum = Runtime.getRuntime().availableProcessors();

	/** ZIPファイルキャッシュの数. zipFileCacheNum const. */
	private int zipFileCacheNum = imageLoadBackgroundThreadNum;

	/** ZIPファイル文字エンコーディング. */
	private String zipFileEncoding = "MS932";

	/** SenでMigemo辞書を使用するか. */
	private Sen.MigemoDictUseType senUseMigemoDict = Sen.MigemoDictUseType.ALL;

	/** ひらがなとカタカナを無視する. */
	private boolean migemoIgnoreHiraKata = true;

	/** ZIPフォルダー開く. */
	private boolean enableZipFolder = true;

	/** PDFフォルダーを開く. */
	private boolean enablePdfFolder = true;

	/** 実行時に確認ダイアログを開かない拡張子. 改行区切り. */
	private String execProgramNoConfirmExts = ""
			+ ".txt" + "\n"
			+ ".jpg" + "\n"
			+ ".jpeg" + "\n"
			+ ".png" + "\n"
			+ ".gif" + "\n"
			+ ".bmp" + "\n"
			+ ".html" + "\n"
			+ ".htm" + "\n"
			+ ".zip" + "\n"
			+ ".pdf" + "\n"
			+ ".doc" + "\n"
			+ ".docx" + "\n"
			+ ".xls" + "\n"
			+ ".xlsx" + "\n"
			+ ".ppt" + "\n"
			+ ".pptx" + "\n"
			+ ".mp3" + "\n"
			+ ".mpg" + "\n"
			+ ".mpeg" + "\n"
			+ ".avi" + "\n"
			+ ".wmv" + "\n";

	/** 外部プログラム起動のデフォルト. 起動しないなら-1. */
	private int defaultLaunchProgram = -1;

	/** 外部プログラム起動. */
	public static class LaunchProgram implements Serializable {

		/** シリアルバージョンUID. */
		private static final long serialVersionUID = 1L;

		/** 置換文字列. */
		public static final String REPLACE_SELECTED_FILES = "${selected_files}";

		/** 置換文字列. */
		public static final String REPLACE_CURRENT_DIR = "${current_dir}";

		/** 名前. */
		private String name;

		/**
		 * コマンド配列.
		 *
		 * NLで分割
		 * NLで分割されたものの中にreplace文字列があるなら選択ファイルに置換
		 */
		private String cmdarray;

		/** 最大ファイル数. 0以下なら無制限. */
		private int maxFileArgs;

		/** 確認メッセージ表示. */
		private boolean confirm;

		/**
		 * @return name 名前.
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name 設定する name.
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return cmdarray コマンド配列.
		 */
		public String getCmdarray() {
			return cmdarray;
		}

		/**
		 * @param cmdarray 設定する cmdarray コマンド配列.
		 */
		public void setCmdarray(String cmdarray) {
			this.cmdarray = cmdarray;
		}

		/**
		 * @return confirm 確認メッセージを表示する.
		 */
		public boolean isConfirm() {
			return confirm;
		}

		/**
		 * @param confirm 設定する confirm 確認メッセージを表示する.
		 */
		public void setConfirm(boolean confirm) {
			this.confirm = confirm;
		}

		/**
		 * @return maxFileArgs 最大ファイル数. 0以下なら無制限.
		 */
		public int getMaxFileArgs() {
			return maxFileArgs;
		}

		/**
		 * @param maxFileArgs 設定する maxFileArgs 最大ファイル数. 0以下なら無制限.
		 */
		public void setMaxFileArgs(int maxFileArgs) {
			this.maxFileArgs = maxFileArgs;
		}

	}

	/** 外部プログラム起動. */
	private LaunchProgram[] launchPrograms = createDefaultLaunchProgram();

	/** 外部プログラム起動設定上の最大数. */
	private int execProgramMaxNum = 8;

	/** MessageBoxの最初と最後に空行追加. */
	private boolean msgboxHeadTailCR = true;

	/** ProgressMonitorDialogの横幅の追加分. */
	private int progressMonitorDialogPlusWidth = 100;

	/** サムネイル作成失敗ファイルのキャッシュ件数. */
	private int thumnailFileCacheCount = 100_000;

	/** ホームディレクトリー. */
	private String homeDir = SystemUtils.getUserHome().getAbsolutePath();

	/**
	 * プロパティダイアログの読み取りチェックボックスを隠すか.
	 * trueならば非表示にする
	 */
	private boolean propertyDialogHideReadableCheckBox = SystemUtils.IS_OS_WINDOWS;

	/** プロパティダイアログの実行チェックボックスを隠すか. trueならば非表示にする. */
	private boolean propertyDialogHideExecuteCheckBox = SystemUtils.IS_OS_WINDOWS;

	/** デバッグモードフラグ. */
	private boolean isDebugMode = false;

	/** ログ出力のレベル. */
	private Log.Level logDebugLevel = Log.Level.ERROR;

	/** ログを標準出力に出力するフラグ. */
	private boolean logStdout = false;

	/** 標準出力に出力時にフラッシュするフラグ. */
	private boolean logStdoutputSync = false;

	/** エラーと警告を標準エラー出力に出力するフラグ. */
	private boolean logErrWarnToStderr = true;

	/** ログをファイルに出力する. */
	private String logFilename = "";

	/** サムネイル画像のメモリー管理キャッシュサイズ (Bytes). */
	private long imageLoadMemCacheBytesThumbnail = 50L * 1024L * 1024;

	/** 表示画像のメモリ管理キャッシュサイズ (Bytes). */
	private long imageLoadMemCacheBytesView = 100L * 1024L * 1024;

	/** 画像読み込みバックグラウンドワークメモリ (Bytes). */
	private long imageLoadBackgroundWorkMemory = 256L * 1024L * 1024;

	/** 画像読み込みバックグラウンドのタイムアウト時間 (ms). */
	private int imageLoadBackgroundThreadShutdownTimeout = 500;

	/** 画像読み込み最大ファイルサイズ (Bytes). */
	private long imageLoadMaxFileSizeBytes = 8 * 16L * 1024L * 1024;

	/** 画像読み込みの背景色. */
	private Color imageLoadBackgroundColor = Color.LIGHT_GRAY;

	/** 画像サイズ変換の背景色. */
	private Color imageBackgroundColor = Color.LIGHT_GRAY;

	/** サムネイル作成時に背景を塗るか. */
	private boolean isDrawThumbnailBackground = false;

	/** 画像読み込み最大横サイズ verView. const. */
	private int imageLoadMaxWidth = 4096;

	/** 画像読み込み最大縦サイズ verView. const. */
	private int imageLoadMaxHeight = 4096;

	/** PDF読み込みのDPI. verView const. */
	private int imageLoadPdfDpi = 96;

	/** 画面フィットのPDF読み込み時の倍率. verView. */
	private double imageLoadPdfFitZoomRatio = 1.0;

	/** Pdfのキャッシュサイズ. 1以上. */
	private int imageLoadPdfCacheSize = 1;

	/** 画像読み込みプラグインデフォルト. verView const. */
	private String imageLoaderDefaultPlugin = "ImageIO";

	/** 画像読み込みプラグイン. 拡張子とプラグイン名の組. */
	private String[][] imageLoaderPlugins = new String[][] {
			{"jpg", "AWTToolkit"},
			{"jpeg", "AWTToolkit"},
			{"png", "AWTToolkit"},
			{"gif", "AWTToolkit"},
	};

	/** 画像サイズ変換方法(AWT) 切り替え倍率. verView const. */
	private double imageSizeConverterChangeMethodZoomRatio = 0.7;

	/** 画像サイズ変換(AWT) のアフィンタイプ. => AffineTransformOp.TYPE_* (3 = TYPE_BICUBIC) */
	private int imageSizeConverterAffineType = AffineTransformOp.TYPE_BICUBIC;

	/** 画像サイズ変換(AWT) 標準方式のヒントタイプ. => Image.SCALE_* (16 = SCALE_AREA_AVERAGING) */
	private int imageSizeConverterScaledHint = Image.SCALE_AREA_AVERAGING;

	/** 画像タイプ変換タイプ. => BufferedImage.TYPE_* (1 = TYPE_INT_RGB) */
	private int imageTypeConverterType = BufferedImage.TYPE_INT_RGB;

	/** 画像読み込みAWTプラグイン 画像タイプ. => BufferedImage.TYPE_* (1 = TYPE_INT_RGB) */
	private int imageLoaderAWTToolkitImageType = BufferedImage.TYPE_INT_RGB;

	/**
	 * カーネル係数によるシャープネス(鮮鋭化)設定値.
	 * 拡大縮小率ごとに {拡大縮小率, 強さ} で設定する.
	 */
	private double[][] imageSharpnessConverterParamsByZoomRatios = new double[][] {
			{ 0.70, 0.3 },
			{ 1.00, 0.1 },
			{ 1.01, 0.0 },
			{ 100.0, 0.1 } };

	/**
	 * カーネル係数によるシャープネス(鮮鋭化)設定値.
	 * 拡大縮小率ごとに {拡大縮小率, 強さ} で設定する.
	 *
	 * サムネイル用.
	 */
	private double[][] imageSharpnessConverterParamsByZoomRatiosThumbnail = new double[][] {
			{ 1.00, 0.1 },
			{ 1.01, 0.0 },
			{ 100.0, 0.1 } };

	/** ファイル情報読み込み初期化はこの時間(ms)試みる. */
	private int fileInfoReadInitializeTryTime = 500;

	/** ファイル情報読み込み初期化の試み項目数の比率. */
	private double fileInfoReadInitializeTryItemRatio = 0.2;

	/** ファイル情報のバックグラウンド読み込みの作業時間(ms). */
	private int fileInfoReadBackgroundWorkTime = 100;

	/** ファイル情報のバックグラウンド読み込みの間の待ち(ms). */
	private int fileInfoReadBackgroundSleepTime = 10;

	/** ステータスラベルがテキストを表示してからクリアするまでの時間. */
	private int windowStatusClearTimeMillisec = 1500;

	/** ウィンドウタブの高さプラス値. */
	private int windowTabHeightPlus = 6;

	/** メインウィンドウファイル監視インターバル(ms). */
	private int mainWindowFileWatchInterval = 1000;

	/** メインウィンドウファイル監視を1秒遅延するファイル数. これ以上なら遅延する. */
	private int mainWindowFileWatch1SecDelayFileCount = 10_000;

	/**
	 * Migemo のツールチップにSWTを使うか.
	 * デフォルトは Unix/Linux ではtrue */
	private boolean mainWindowMigemoTooltipUseSWT = SystemUtils.IS_OS_UNIX || SystemUtils.IS_OS_LINUX;

	/** Migemoキーのクリアタイムアウト. */
	private int mainWindowMigemoKeyTimeout = 2000;

	/** メインウィンドウ Migemo ツールチップの非表示時間(ms). */
	private int mainWindowMigemoTooltipHideDelay = 1000;

	/** メインウィンド タブの最大数. */
	private int mainWindowTabMax = 8;

	/** メインウィンドウ ファイル一覧で隠しファイルを非表示にするか. */
	public boolean mainWindowHideFiles = true;

	/** 非表示にするファイル名の正規表現. */
	private String mainWindowHideRegExp = "" +
			"^(" +
			"\\..*" +
			"|System Volume Information" +
			"|RECYCLER" +
			"|\\$RECYCLE\\.BIN" +
			"|\\$Recycle\\.Bin" +
			")$";

	/** 名前変更時にベース名部分を選択. verMain const. */
	private boolean mainWindowRenameSelectNewName = true;

	/** メインウィンドウ 一覧でアイコン表示. verMain const. */
	private boolean mainWindowListShowIcon = true;

	/** メインウィンドウ サムネイルでアイコン表示. verMain const. */
	private boolean mainWindowThumbnailShowIcon = true;

	/** メインウィンドウ OS標準アイコンを使用する. */
	private boolean mainWindowUseOsIcon = true;

	/** フォーカス位置履歴の数. */
	private int mainWindowFocusPositionHistoryNum = 32;

	/** リストモードで子に入るとき画像表示ウィンドウを表示するか. */
	private boolean mainWindowEnterChildAndShowViewWindowWhenListMode = false;

	/** サムネイルモードで子に入るとき画像表示ウィンドウを表示するか. */
	private boolean mainWindowEnterChildAndShowViewWindowWhenThumbnailMode = true;

	/** 子に入るとき前回のフォーカスを参照するか. */
	private boolean mainWindowEnterChildAndShowViewWindowReferLastFocus = true;

	/** 拡張子のみの大文字小文字を無視. verMain const. */
	private boolean mainWindowSortFileExtIgnoreCase = true;

	/** ソート方式. verMain const */
	private FileInfoComparator.Type mainWindowSortFileEncode = FileInfoComparator.Type.CUSTOM;

	/** ソートカスタム種類で大文字小文字を無視. verMain const. */
	private boolean mainWindowSortCustomIgnoreCase = true;

	/** ソートカスタム種類でひらがなカタカナを無視. verMain const. */
	private boolean mainWindowSortCustomIgnoreHiraKata = true;

	/** ソートカスタム種類で全角半角無視. verMain const. */
	private boolean mainWindowSortCustomIgnoreZenHan = true;

	/** ソートカスタム種類で記号文字を先頭にする. verMain const. */
	private boolean mainWindowSortCustomSymbolFirst = true;

	/** ソートカスタム種類で、SJISに変換して比較する. verMain const. */
	private boolean mainWindowSortCustomcnvSjis = true;

	/** 新しいタブはカレントディレクトリーを引き継ぐ. */
	private boolean mainWindowNewTabCurDirHandOver = true;

	/** 新しいタブはカレントタブのモードを受け継ぐ. */
	private boolean mainWindowNewTabModeHandOver = true;

	/** 新しいタブの初期モード. true = リスト. false = サムネイル. */
	private boolean mainWindowNewTabListMode = false;

	/** マウスでリストをスクロールするときの処理. verMain const */
	private GridPanel.MouseScrollType mainWindowMouseScrollType = GridPanel.MouseScrollType.HALF_PAGE;

	/** リスト表示 ファイル名カラムの横幅. */
	private int mainWindowListWidthName = 100;

	/** リスト表示 拡張子カラムの横幅. */
	private int mainWindowListWidthExt = 60;

	/** リスト表示 ファイルサイズカラムの横幅. */
	private int mainWindowListWidthSize = 130;

	/** リスト表示 更新日カラムの横幅. verMain const */
	private int mainWindowListWidthDate = 150;

	/** リスト表示上部マージン. verMain const */
	private int mainWindowListMarginTop = SystemUtils.IS_OS_WINDOWS ? 3 : 1;

	/** リスト表示下部マージン. verMain const */
	private int mainWindowListMarginBottom = SystemUtils.IS_OS_WINDOWS ? 2 : 1;

	/** リスト表示左マージン. verMain const */
	private int mainWindowListMarginLeft = 3;

	/** サムネイルの事前読み込みページ数. verMain const. */
	private int mainWindowThumbnailPrefetchPage = 2;

	/** サムネイル画像を探すフォルダー階層の深さ. verMain const. */
	private int mainWindowThumbnailSearchDirDepth = 3;

	/** サムネイル作成でファイル読み込み間隔 (ms). */
	private int mainWindowThumbnailBackgroundLoadSleep = 100;

	/** サムネイル画像1個の横幅. */
	private int mainWindowThumbnailSizeX = 128;

	/** サムネイル画像1個の縦幅. */
	private int mainWindowThumbnailSizeY = 128;

	/** サムネイル画像1個マージン 横向き. */
	private int mainWindowThumbnailMarginX = 1;

	/** サムネイル画像1個マージン 縦向き. */
	private int mainWindowThumbnailMarginY = 1;

	/** サムネイル画像サイズ マウスホイールによるサイズ切り替えための設定. verMain const. */
	private String mainWindowThumbnailSizes = "" +
		"64 64" + "\n"
		+ "96 96" + "\n"
		+ "128 128" + "\n"
		+ "192 192" + "\n"
		+ "256 256" + "\n"
	;

	/** 画像表示ウィンドウを有効にするかどうか. */
	private boolean viewWindowEnable = true;

	/** 画像表示ウィンドウ 先読みする画像の数. */
	private int viewWindowForwardLoadNum = Math.max(2, imageLoadBackgroundThreadNum);

	/** 画像表示ウィンドウ キャッシュサイズに対して先読み画像を読み込む比率. verView const. */
	private double viewWindowForwardLoadInCacheRatio = 0.5;

	/** 画像表示ウィンドウ 横移動の間隔. [ms] */
	private int viewWindowMoveCursorColumnDelay = 100;

	/** 画像表示ウィンドウ 横以外移動の間隔. [ms] */
	private int viewWindowMoveCursorRowDelay = 300;

	/** 画像表示ウィンドウ 拡大率. */
	private double viewWindowZoomInRatio = 2.0;

	/** 画像表示ウィンドウ 縮小率. */
	private double viewWindowZoomOutRatio = 2.0;

	/** 画像表示ウィンドウ 移動率. */
	private double viewWindowMoveRatio = 0.2;

	/** 画像表示ウィンドウ 最大拡大率. */
	private double viewWindowZoomInRatioMax = 10.0;

	/** 画像表示ウィンドウ 最小縮小率. */
	private double viewWindowZoomOutRatioMin = 0.1;

	/** 画像表示ウィンドウ スクロールバーを表示する時間. */
	private int viewWindowScrollVisibleTime = 1000;

	/** 画像表示ウィンドウ フルスクリーンモードでカーソルを非表示にする時間. */
	private int viewWindowFullscreenHideCursorTime = 1000;

	/** 画像表示ウィンドウ 画面フィットでの最大画像読み込みサイズの最大倍率. verView const. */
	private int viewWindowFitImageMaxLoadMagnification = 4;

	/** 画像表示ウィンドウ 画像ロード時にデバッグメッセージを追加する. verView */
	private boolean viewWindowShowImageInfoDebugMessage = false;

	/**
	 * 前回起動時のタブのフォーカス.
	 * マイナスならば設定しない
	 */
	private int mainWindowTabStatesFocus = -1;

	/** メインウィンドウ タブの状態. */
	public static class TabState implements Serializable {

		/** シリアルバージョンUID. */
		private static final long serialVersionUID = 1L;

		/** ファイル名. */
		private String file;

		/** サムネイルモード. */
		private boolean isThumbnailMode;

		/**
		 * @return file ファイル名.
		 */
		public String getFile() {
			return file;
		}

		/**
		 * @param file 設定する file ファイル名.
		 */
		public void setFile(String file) {
			this.file = file;
		}

		/**
		 * @return isThumbnailMode サムネイルモード.
		 */
		public boolean isThumbnailMode() {
			return isThumbnailMode;
		}

		/**
		 * @param isThumbnailMode 設定する isThumbnailMode サムネイルモード.
		 */
		public void setThumbnailMode(boolean isThumbnailMode) {
			this.isThumbnailMode = isThumbnailMode;
		}

	}

	/** メインウィンドウ タブの状態. */
	private TabState[] mainWindowTabStates = {};

	/** ウィンドウサイズ. */
	public static class WndState implements Serializable {

		/** シリアルバージョンUID. */
		private static final long serialVersionUID = 1L;

		/** ウィンドウサイズ. */
		private Rectangle bounds;

		/** ウィンドウ最大化. */
		private boolean maximized;

		/**
		 * @return bounds ウィンドウサイズ.
		 */
		public Rectangle getBounds() {
			return bounds;
		}

		/**
		 * @param bounds 設定する bounds ウィンドウサイズ.
		 */
		public void setBounds(Rectangle bounds) {
			this.bounds = bounds;
		}

		/**
		 * @return maximized ウィンドウ最大化.
		 */
		public boolean isMaximized() {
			return maximized;
		}

		/**
		 * @param maximized 設定する maximized ウィンドウ最大化.
		 */
		public void setMaximized(boolean maximized) {
			this.maximized = maximized;
		}

	}

	/** 各種ウィンドウサイズ. */
	private HashMap<String, WndState> windowStates = new HashMap<>();

	/**
	 * フルスクリーン.
	 * 保存しない.
	 */
	public boolean viewWindowFullscreen = false;

	/**
	 * 画像情報表示.
	 * 保存しない.
	 */
	public boolean viewWindowShowImageInfo = false;

	/**
	 * システム外部プログラムを定義する.
	 * @return プログラム
	 */
	private LaunchProgram[] createDefaultLaunchProgram() {
		// This is called from a field initializer, so it runs each time a Config is constructed.
		// On a platform that is neither Windows nor Linux, the list stays empty. In cmdarray, each
		// line is one element of the command array, and every line ends in "\n", including the
		// last. A line equal to REPLACE_SELECTED_FILES or REPLACE_CURRENT_DIR is replaced, as
		// described on the cmdarray field.
		ArrayList<LaunchProgram> list = new ArrayList<>();

		if (SystemUtils.IS_OS_WINDOWS) {
			LaunchProgram l;
			{
				l = new LaunchProgram();
				// The enclosing class may assign the private fields of the nested class directly,
				// so these defaults skip the setters.
				l.name = "メモ帳で開く";
				l.cmdarray = "notepad.exe" + "\n"
						+ LaunchProgram.REPLACE_SELECTED_FILES + "\n";
				l.confirm = false;
				// This launches with one selected file at a time. The maxFileArgs field documents
				// zero or less as no limit.
				l.maxFileArgs = 1;
				list.add(l);
			}
			{
				l = new LaunchProgram();
				l.name = "カレントディレクトリでコマンドプロンプトを開く";
				// "start" is built into cmd.exe and is not a separate executable, so it has to be
				// run through "cmd.exe /c". It opens the second cmd.exe in a new console window.
				// There is no file placeholder, so maxFileArgs has no effect on this entry.
				l.cmdarray = "cmd.exe" + "\n"
						+ "/c" + "\n"
						+ "start" + "\n"
						+ "cmd.exe" + "\n";
				l.confirm = false;
				l.maxFileArgs = 0;
				list.add(l);
			}
			{
				l = new LaunchProgram();
				l.name = "コマンドプロンプトの中で実行する";
				// The inner "cmd.exe /c" runs the selected file inside the new console. confirm is
				// true because this entry executes the selected file, and maxFileArgs is 1 so only
				// one file runs at a time.
				l.cmdarray = "cmd.exe" + "\n"
						+ "/c" + "\n"
						+ "start" + "\n"
						+ "cmd.exe" + "\n"
						+ "/c" + "\n"
						+ LaunchProgram.REPLACE_SELECTED_FILES + "\n";
				l.confirm = true;
				l.maxFileArgs = 1;
				list.add(l);
			}
			{
				l = new LaunchProgram();
				l.name = "秀丸で開く (サンプル)";
				l.cmdarray = "c:\\Program Files\\Hidemaru\\Hidemaru.exe" + "\n"
						+ LaunchProgram.REPLACE_SELECTED_FILES + "\n";
				l.confirm = false;
				// A value of -1 falls under "zero or less", so every selected file goes into one
				// command line.
				l.maxFileArgs = -1;
				list.add(l);
			}
			{
				l = new LaunchProgram();
				l.name = "cyglaunchで開く (サンプル)";
				l.cmdarray = "c:\\Program Files\\teraterm\\cyglaunch.exe" + "\n"
						+ "-nocd" + "\n"
						+ "-nols" + "\n"
						+ "-d" + "\n"
						+ LaunchProgram.REPLACE_CURRENT_DIR + "\n";
				l.confirm = false;
				l.maxFileArgs = 0;
				list.add(l);
			}
		}

		if (SystemUtils.IS_OS_LINUX) {
			LaunchProgram l;
			{
				l = new LaunchProgram();
				l.name = "geditで開く";
				l.cmdarray = "gedit" + "\n"
						+ LaunchProgram.REPLACE_SELECTED_FILES + "\n";
				l.confirm = false;
				l.maxFileArgs = -1;
				list.add(l);
			}
			{
				l = new LaunchProgram();
				l.name = "カレントディレクトリでGnome端末を開く";
				// There is no placeholder here, so the terminal is started with only its size and
				// menu-bar options.
				l.cmdarray = "gnome-terminal" + "\n"
						+ "--geometry=100x30" + "\n"
						+ "--hide-menubar" + "\n";
				l.confirm = false;
				l.maxFileArgs = 0;
				list.add(l);
			}
			{
				l = new LaunchProgram();
				l.name = "Gnome端末の中で実行する";
				l.cmdarray = "gnome-terminal" + "\n"
						+ "-x" + "\n"
						+ LaunchProgram.REPLACE_SELECTED_FILES + "\n";
				l.confirm = true;
				l.maxFileArgs = 1;
				list.add(l);
			}
			{
				l = new LaunchProgram();
				l.name = "jeditで開く (サンプル)";
				l.cmdarray = "jedit" + "\n"
						+ LaunchProgram.REPLACE_SELECTED_FILES + "\n";
				l.confirm = false;
				l.maxFileArgs = -1;
				list.add(l);
			}
		}

		// The zero-length array only supplies the runtime element type. The result has one entry
		// per add() call: five on Windows, four on Linux, and zero elsewhere. This stays within
		// the default execProgramMaxNum of 8.
		return list.toArray(new LaunchProgram[0]);
	}

	/**{@inheritDoc} */
	@Override
	public Config clone() {
		try {
			// super.clone() copies fields shallowly. Every mutable reference field is replaced
			// below, so the copy can be edited without touching the original. Strings, enums,
			// primitives and java.awt.Color are immutable and can stay shared. A new mutable field
			// added to Config must be added to this list as well.
			Config obj = (Config) super.clone();
			obj.cmdMapMain = (CommandMapInput) cmdMapMain.clone();
			obj.cmdMapView = (CommandMapInput) cmdMapView.clone();
			// LaunchProgram, WndState and TabState implement Serializable, and so do the arrays
			// and the HashMap that hold them. Each element, and each Rectangle inside a WndState,
			// is copied together with its container.
			obj.launchPrograms = (LaunchProgram[]) Util.deepClone(launchPrograms);
			// This cast is unchecked, because the generic type of the map is not visible at run
			// time.
			obj.windowStates = (HashMap<String, WndState>) Util.deepClone(windowStates);
			obj.fontDatas = (String[]) Util.deepClone(fontDatas);
			obj.fontTabDatas = (String[]) Util.deepClone(fontTabDatas);
			obj.mainWindowTabStates = (TabState[]) Util.deepClone(mainWindowTabStates);
			obj.imageLoaderPlugins = (String[][]) Util.deepClone(imageLoaderPlugins);
			obj.imageSharpnessConverterParamsByZoomRatios = (double[][]) Util.deepClone(imageSharpnessConverterParamsByZoomRatios);
			obj.imageSharpnessConverterParamsByZoomRatiosThumbnail = (double[][]) Util.deepClone(imageSharpnessConverterParamsByZoomRatiosThumbnail);
			return obj;
		} catch(CloneNotSupportedException e) {
			Log.e(e);
			throw new RuntimeException(e);
		}
	}

	/** コンストラクタ. */
	public Config() {
	}

	/**
	 * コンストラクタ.
	 * @param dummy -
	 */
	private Config(boolean dummy) {
	}

	/**
	 * デフォルトの新しい設定を作成する.
	 * @return コンフィグ
	 */
	public static Config createDefault() {
		// This uses the private constructor, so a default can be told apart from one built by the
		// public constructor. Only this path stamps version with APP_VERSION. A Config from the
		// public constructor keeps "" until setVersion is called, which load() would treat as a
		// version mismatch. Building any Config runs the field initializers, which call
		// Display.getDefault() for the system font and build both command maps.
		Config c = new Config(true);
		c.version = APP_VERSION;
		return c;
	}

	/** フォントを取得する.
	 * @return フォント
	 */
	public Font getFont() {
		// The font comes from the FontResourceManager instance and is looked up by the stored font
		// data strings. Changing fontDatas changes the font returned on the next call.
		return FontResourceManager.instance().getFont(fontDatas);
	}

	/** フォントを取得する.
	 * @return フォント
	 */
	public Font getFontTab() {
		return FontResourceManager.instance().getFont(fontTabDatas);
	}

	/**
	 * インスタンスを返す.
	 * 読み込まれていなければデフォルトの設定を返す.
	 * @return インスタンス
	 */
	public static Config get() {
		// When nothing has been loaded or set, each call builds a new default Config. Changes made
		// to the returned object are not kept, and the next call returns fresh defaults.
		if (instance == null) {
			return createDefault();
		} else {
			return instance;
		}
	}

	/**
	 * インスタンスをセットする.
	 * @param config コンフィグ
	 */
	public static void set(Config config) {
		// Passing null here makes get() fall back to a new default on every call.
		instance = config;
	}

	/**
	 * ファイルから設定を読み込む.
	 * @param configDir 設定ディレクトリ
	 * @return 成功したならtrue
	 */
	public static boolean load(File configDir) {

		boolean newCreate = false;
		if (!configDir.exists()) {
			if (!MsgBox.okCancel("設定ディレクトリが存在しません", "新しい設定ディレクトリを作成してもよろしいですか？\n" + configDir)) {
				return false;
			}
			// The return value of mkdirs() is not checked here. The isDirectory() test below
			// catches a failed creation, and also a path that exists as an ordinary file.
			configDir.mkdirs();
			newCreate = true;
		}
		if (!configDir.isDirectory()) {
			MsgBox.error("エラー", "アプリケーションの設定ディレクトリを作れませんでした\n" + configDir);
			return false;
		}
		// This is the only place configFile is set. save() writes to this path and puts its
		// temporary file in the same directory.
		configFile = new File(configDir, CONFIG_FILENAME);

		if (!configFile.exists()) {
			if (!newCreate) {
				String msg = "設定ファイルを作成してもよろしいですか？\n"
						+ "  設定ディレクトリ: " + configFile.getParent() + "\n"
						+ "  設定ファイル: " + configFile.getName();
				if (!MsgBox.okCancel("設定ファイルが存在しません", msg)) {
					return false;
				}
			}
			// No file is written here. The defaults live only in memory until save() is called.
			instance = createDefault();

			return true;
		}
		try {
			// Any failure in reading or casting the XML falls through to the catch below. This
			// includes a ClassCastException when the root object is not a Config.
			instance = (Config) Util.readXml(configFile);

			// A version that is missing, empty or null also counts as a mismatch, because
			// APP_VERSION.equals(null) is false. The prompt says it appears only once. That holds
			// only after the updated version is saved, since version is otherwise changed only in
			// memory.
			if (!APP_VERSION.equals(instance.getVersion())) {
				String msg = "この" + APP_NAME + "のバージョンは " + APP_VERSION + " ですが、\n"
						+ "設定ファイルが作られたのは " + instance.getVersion() + " です。\n"
						+ "新しい設定のデフォルトを使用してもよろしいですか？ (すべて更新)\n"
						+ "(この確認は最初の1回だけ表示されます)\n"
						+ "(もし問題が発生したら、" + Config.APP_NAME + "を終了してから設定ファイルを消してもう一度起動してみてください)";

				// 新しい設定にする.
				int ret = MsgBox.showMsgBoxDialog("アプリケーションが新しいバージョンになりました", SWT.ICON_WARNING,
						new String[] {"全て更新", "キーボード入力設定のみ置き換える", "現在の設定をそのまま使用する", "起動中止"},
						null, 2, msg);
				// The return value is the index in the button array: 0 replaces every setting, 1
				// replaces only the two key maps, and 2 keeps everything. Any other value,
				// including index 3, aborts startup.
				if (ret == 0) {
					// This throws away everything read from the file, including window sizes and
					// tab states.
					instance = createDefault();
				} else if (ret == 1) {
					// Only the two command maps are rebuilt from the defaults. All other loaded
					// settings are kept, and the version is stamped so the question does not come
					// back.
					instance.cmdMapMain = new DefaultCommandMapInputCreator().createMainWindowCommandMap();
					instance.cmdMapView = new DefaultCommandMapInputCreator().createViewWindowCommandMap();
					instance.setVersion(APP_VERSION);
				} else if (ret == 2) {
					instance.setVersion(APP_VERSION);
				} else {
					// キャンセル.
					return false;
				}
			}

			// フルスクリーンにしない.
			instance.viewWindowFullscreen = false;
			// Both display flags are documented as not saved. They are reset after every
			// successful read, so a value stored in the file never takes effect. The default paths
			// need no reset because a fresh Config already has them false.
			instance.viewWindowShowImageInfo = false;

		} catch(Exception e) {
			// Every exception ends up here, including XML parse errors and bad casts. The
			// unreadable file is left on disk and is overwritten only when save() runs.
			Log.e(e);
			if (MsgBox.okCancel("設定ファイル読み込みエラー",
					"ファイル読み込みに失敗しました\n" +
							"アプリケーションがバージョンアップして古い設定ファイルを読めなかったのかもしれません\n" +
							"デフォルト設定を使用しますか？")) {
				// Falling back to defaults keeps configFile pointing at the unreadable file, so
				// the next save() replaces it.
				instance = createDefault();
			} else {
				return false;
			}
		}
		return true;
	}

	/** ファイルに設定を書き込む. */
	public static void save() {
		// Saves the static instance to the static configFile. configFile is assigned only in
		// load(), after the directory checks pass, so save() expects a load() that got that far to
		// have run first.
		Log.start();
		try {
			// 一旦別ファイルに書き出してから置き換える.
			File tmpFile = File.createTempFile(CONFIG_FILENAME, null, configFile.getParentFile());

			Util.writeXml(tmpFile, instance);

			// The old file is deleted before the rename because File.renameTo onto an existing
			// file is platform-dependent and can fail on Windows. The order of these two calls
			// must stay as it is.
			configFile.delete();
			if (!tmpFile.renameTo(configFile)) {
				throw new IOException("rename failed: " + tmpFile + " => " + configFile);
			}

		} catch(IOException e) {
			Log.e(e);
			MsgBox.error("設定ファイル書き込みエラー", "ファイル書き込み失敗\n" + configFile + "\n\n" + e.getMessage());
		}
	}

	/** nop. */
	void noop() {
	}

	/**
	 * @return the cmdMapMain
	 */
	public CommandMapInput getCmdMapMain() {
		// This returns the shared map object. Only clone() makes a separate copy of it.
		return cmdMapMain;
	}

	/**
	 * @param cmdMapMain the cmdMapMain to set
	 */
	public void setCmdMapMain(CommandMapInput cmdMapMain) {
		this.cmdMapMain = cmdMapMain;
	}

	/**
	 * @return the cmdMapView
	 */
	public CommandMapInput getCmdMapView() {
		return cmdMapView;
	}

	/**
	 * @param cmdMapView the cmdMapView to set
	 */
	public void setCmdMapView(CommandMapInput cmdMapView) {
		this.cmdMapView = cmdMapView;
	}

	/**
	 * @return the fontDatas
	 */
	public String[] getFontDatas() {
		// This returns the live array of font data strings. clone() gives each copy its own array.
		return fontDatas;
	}

	/**
	 * @param fontDatas the fontDatas to set
	 */
	public void setFontDatas(String[] fontDatas) {
		this.fontDatas = fontDatas;
	}

	/**
	 * @return the isDebugMode
	 */
	public boolean isDebugMode() {
		return isDebugMode;
	}

	/**
	 * @param isDebugMode the isDebugMode to set
	 */
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	/**
	 * @return the zipFileCacheNum
	 */
	public int getZipFileCacheNum() {
		// The default equals imageLoadBackgroundThreadNum as it was at construction. The two
		// values are independent afterwards.
		return zipFileCacheNum;
	}

	/**
	 * @param zipFileCacheNum the zipFileCacheNum to set
	 */
	public void setZipFileCacheNum(int zipFileCacheNum) {
		this.zipFileCacheNum = zipFileCacheNum;
	}

	/**
	 * @return the zipFileEncoding
	 */
	public String getZipFileEncoding() {
		return zipFileEncoding;
	}

	/**
	 * @param zipFileEncoding the zipFileEncoding to set
	 */
	public void setZipFileEncoding(String zipFileEncoding) {
		this.zipFileEncoding = zipFileEncoding;
	}

	/**
	 * @return the logStdout
	 */
	public boolean isLogStdout() {
		return logStdout;
	}

	/**
	 * @param logStdout the logStdout to set
	 */
	public void setLogStdout(boolean logStdout) {
		this.logStdout = logStdout;
	}

	/**
	 * @return the logFilename
	 */
	public String getLogFilename() {
		return logFilename;
	}

	/**
	 * @param logFilename the logFilename to set
	 */
	public void setLogFilename(String logFilename) {
		this.logFilename = logFilename;
	}

	/**
	 * @return the imageLoadBackgroundThreadNum
	 */
	public int getImageLoadBackgroundThreadNum() {
		// The default is the processor count at construction time. zipFileCacheNum and
		// viewWindowForwardLoadNum copy it when the object is built, and this setter does not
		// update them later.
		return imageLoadBackgroundThreadNum;
	}

	/**
	 * @param imageLoadBackgroundThreadNum the imageLoadBackgroundThreadNum to set
	 */
	public void setImageLoadBackgroundThreadNum(int imageLoadBackgroundThreadNum) {
		this.imageLoadBackgroundThreadNum = imageLoadBackgroundThreadNum;
	}

	/**
	 * @return the imageLoadMemCacheBytesThumbnail
	 */
	public long getImageLoadMemCacheBytesThumbnail() {
		// The default is 50 * 1024 * 1024 = 52,428,800 bytes. The long literals keep larger
		// settings from overflowing int: 4096 MiB would exceed Integer.MAX_VALUE.
		return imageLoadMemCacheBytesThumbnail;
	}

	/**
	 * @param imageLoadMemCacheBytesThumbnail the imageLoadMemCacheBytesThumbnail to set
	 */
	public void setImageLoadMemCacheBytesThumbnail(long imageLoadMemCacheBytesThumbnail) {
		this.imageLoadMemCacheBytesThumbnail = imageLoadMemCacheBytesThumbnail;
	}

	/**
	 * @return the imageLoadMemCacheBytesView
	 */
	public long getImageLoadMemCacheBytesView() {
		// The default is 100 MiB, which is 104,857,600 bytes.
		return imageLoadMemCacheBytesView;
	}

	/**
	 * @param imageLoadMemCacheBytesView the imageLoadMemCacheBytesView to set
	 */
	public void setImageLoadMemCacheBytesView(long imageLoadMemCacheBytesView) {
		this.imageLoadMemCacheBytesView = imageLoadMemCacheBytesView;
	}

	/**
	 * @return the imageLoadBackgroundWorkMemory
	 */
	public long getImageLoadBackgroundWorkMemory() {
		// The default is 256 MiB, which is 268,435,456 bytes.
		return imageLoadBackgroundWorkMemory;
	}

	/**
	 * @param imageLoadBackgroundWorkMemory the imageLoadBackgroundWorkMemory to set
	 */
	public void setImageLoadBackgroundWorkMemory(long imageLoadBackgroundWorkMemory) {
		this.imageLoadBackgroundWorkMemory = imageLoadBackgroundWorkMemory;
	}

	/**
	 * @return the imageLoadBackgroundThreadShutdownTimeout
	 */
	public int getImageLoadBackgroundThreadShutdownTimeout() {
		return imageLoadBackgroundThreadShutdownTimeout;
	}

	/**
	 * @param imageLoadBackgroundThreadShutdownTimeout the imageLoadBackgroundThreadShutdownTimeout to set
	 */
	public void setImageLoadBackgroundThreadShutdownTimeout(int imageLoadBackgroundThreadShutdownTimeout) {
		this.imageLoadBackgroundThreadShutdownTimeout = imageLoadBackgroundThreadShutdownTimeout;
	}

	/**
	 * @return the imageLoadMaxFileSizeBytes
	 */
	public long getImageLoadMaxFileSizeBytes() {
		// The default is 8 * 16 MiB = 134,217,728 bytes, which is 128 MiB. The 16L makes the whole
		// product a long.
		return imageLoadMaxFileSizeBytes;
	}

	/**
	 * @param imageLoadMaxFileSizeBytes the imageLoadMaxFileSizeBytes to set
	 */
	public void setImageLoadMaxFileSizeBytes(long imageLoadMaxFileSizeBytes) {
		this.imageLoadMaxFileSizeBytes = imageLoadMaxFileSizeBytes;
	}

	/**
	 * @return the imageLoadMaxWidth
	 */
	public int getImageLoadMaxWidth() {
		return imageLoadMaxWidth;
	}

	/**
	 * @param imageLoadMaxWidth the imageLoadMaxWidth to set
	 */
	public void setImageLoadMaxWidth(int imageLoadMaxWidth) {
		this.imageLoadMaxWidth = imageLoadMaxWidth;
	}

	/**
	 * @return the imageLoadMaxHeight
	 */
	public int getImageLoadMaxHeight() {
		return imageLoadMaxHeight;
	}

	/**
	 * @param imageLoadMaxHeight the imageLoadMaxHeight to set
	 */
	public void setImageLoadMaxHeight(int imageLoadMaxHeight) {
		this.imageLoadMaxHeight = imageLoadMaxHeight;
	}

	/**
	 * @return the imageLoaderDefaultPlugin
	 */
	public String getImageLoaderDefaultPlugin() {
		return imageLoaderDefaultPlugin;
	}

	/**
	 * @param imageLoaderDefaultPlugin the imageLoaderDefaultPlugin to set
	 */
	public void setImageLoaderDefaultPlugin(String imageLoaderDefaultPlugin) {
		this.imageLoaderDefaultPlugin = imageLoaderDefaultPlugin;
	}

	/**
	 * @return the imageLoaderPlugins
	 */
	public String[][] getImageLoaderPlugins() {
		// This returns the live array, so changes made through it change this Config. Each row is
		// a pair of an extension without a dot and a plugin name, such as {"jpg", "AWTToolkit"}.
		// clone() copies the rows.
		return imageLoaderPlugins;
	}

	/**
	 * @param imageLoaderPlugins the imageLoaderPlugins to set
	 */
	public void setImageLoaderPlugins(String[][] imageLoaderPlugins) {
		this.imageLoaderPlugins = imageLoaderPlugins;
	}

	/**
	 * @return the imageSizeConverterChangeMethodZoomRatio
	 */
	public double getImageSizeConverterChangeMethodZoomRatio() {
		return imageSizeConverterChangeMethodZoomRatio;
	}

	/**
	 * @param imageSizeConverterChangeMethodZoomRatio the imageSizeConverterChangeMethodZoomRatio to set
	 */
	public void setImageSizeConverterChangeMethodZoomRatio(double imageSizeConverterChangeMethodZoomRatio) {
		this.imageSizeConverterChangeMethodZoomRatio = imageSizeConverterChangeMethodZoomRatio;
	}

	/**
	 * @return the imageSizeConverterAffineType
	 */
	public int getImageSizeConverterAffineType() {
		return imageSizeConverterAffineType;
	}

	/**
	 * @param imageSizeConverterAffineType the imageSizeConverterAffineType to set
	 */
	public void setImageSizeConverterAffineType(int imageSizeConverterAffineType) {
		this.imageSizeConverterAffineType = imageSizeConverterAffineType;
	}

	/**
	 * @return the imageSizeConverterScaledHint
	 */
	public int getImageSizeConverterScaledHint() {
		return imageSizeConverterScaledHint;
	}

	/**
	 * @param imageSizeConverterScaledHint the imageSizeConverterScaledHint to set
	 */
	public void setImageSizeConverterScaledHint(int imageSizeConverterScaledHint) {
		this.imageSizeConverterScaledHint = imageSizeConverterScaledHint;
	}

	/**
	 * @return the imageTypeConverterType
	 */
	public int getImageTypeConverterType() {
		return imageTypeConverterType;
	}

	/**
	 * @param imageTypeConverterType the imageTypeConverterType to set
	 */
	public void setImageTypeConverterType(int imageTypeConverterType) {
		this.imageTypeConverterType = imageTypeConverterType;
	}

	/**
	 * @return the imageLoaderAWTToolkitImageType
	 */
	public int getImageLoaderAWTToolkitImageType() {
		return imageLoaderAWTToolkitImageType;
	}

	/**
	 * @param imageLoaderAWTToolkitImageType the imageLoaderAWTToolkitImageType to set
	 */
	public void setImageLoaderAWTToolkitImageType(int imageLoaderAWTToolkitImageType) {
		this.imageLoaderAWTToolkitImageType = imageLoaderAWTToolkitImageType;
	}

	/**
	 * @return the imageSharpnessConverterParamsByZoomRatios
	 */
	public double[][] getImageSharpnessConverterParamsByZoomRatios() {
		// This returns the live array. Each row is {zoom ratio, strength}, and the defaults list
		// the rows in ascending ratio order. For example, 1.00 gives strength 0.1 and 1.01 gives
		// 0.0.
		return imageSharpnessConverterParamsByZoomRatios;
	}

	/**
	 * @param imageSharpnessConverterParamsByZoomRatios the imageSharpnessConverterParamsByZoomRatios to set
	 */
	public void setImageSharpnessConverterParamsByZoomRatios(double[][] imageSharpnessConverterParamsByZoomRatios) {
		this.imageSharpnessConverterParamsByZoomRatios = imageSharpnessConverterParamsByZoomRatios;
	}

	/**
	 * @return imageSharpnessConverterParamsByZoomRatiosThumbnail
	 */
	public double[][] getImageSharpnessConverterParamsByZoomRatiosThumbnail() {
		// This is the thumbnail counterpart of the sharpness table. It has no 0.70 row, so its
		// smallest listed ratio is 1.00.
		return imageSharpnessConverterParamsByZoomRatiosThumbnail;
	}

	/**
	 * @param imageSharpnessConverterParamsByZoomRatiosThumbnail 設定する 画像をシャープ化するimageSharpnessConverterParamsByZoomRatiosThumbnail
	 */
	public void setImageSharpnessConverterParamsByZoomRatiosThumbnail(double[][] imageSharpnessConverterParamsByZoomRatiosThumbnail) {
		this.imageSharpnessConverterParamsByZoomRatiosThumbnail = imageSharpnessConverterParamsByZoomRatiosThumbnail;
	}

	/**
	 * @return the fileInfoReadInitializeTryTime
	 */
	public int getFileInfoReadInitializeTryTime() {
		return fileInfoReadInitializeTryTime;
	}

	/**
	 * @param fileInfoReadInitializeTryTime the fileInfoReadInitializeTryTime to set
	 */
	public void setFileInfoReadInitializeTryTime(int fileInfoReadInitializeTryTime) {
		this.fileInfoReadInitializeTryTime = fileInfoReadInitializeTryTime;
	}

	/**
	 * @return the fileInfoReadInitializeTryItemRatio
	 */
	public double getFileInfoReadInitializeTryItemRatio() {
		return fileInfoReadInitializeTryItemRatio;
	}

	/**
	 * @param fileInfoReadInitializeTryItemRatio the fileInfoReadInitializeTryItemRatio to set
	 */
	public void setFileInfoReadInitializeTryItemRatio(double fileInfoReadInitializeTryItemRatio) {
		this.fileInfoReadInitializeTryItemRatio = fileInfoReadInitializeTryItemRatio;
	}

	/**
	 * @return the fileInfoReadBackgroundWorkTime
	 */
	public int getFileInfoReadBackgroundWorkTime() {
		return fileInfoReadBackgroundWorkTime;
	}

	/**
	 * @param fileInfoReadBackgroundWorkTime the fileInfoReadBackgroundWorkTime to set
	 */
	public void setFileInfoReadBackgroundWorkTime(int fileInfoReadBackgroundWorkTime) {
		this.fileInfoReadBackgroundWorkTime = fileInfoReadBackgroundWorkTime;
	}

	/**
	 * @return the fileInfoReadBackgroundSleepTime
	 */
	public int getFileInfoReadBackgroundSleepTime() {
		return fileInfoReadBackgroundSleepTime;
	}

	/**
	 * @param fileInfoReadBackgroundSleepTime the fileInfoReadBackgroundSleepTime to set
	 */
	public void setFileInfoReadBackgroundSleepTime(int fileInfoReadBackgroundSleepTime) {
		this.fileInfoReadBackgroundSleepTime = fileInfoReadBackgroundSleepTime;
	}

	/**
	 * @return the windowStatusClearTimeMillisec
	 */
	public int getWindowStatusClearTimeMillisec() {
		return windowStatusClearTimeMillisec;
	}

	/**
	 * @param windowStatusClearTimeMillisec the windowStatusClearTimeMillisec to set
	 */
	public void setWindowStatusClearTimeMillisec(int windowStatusClearTimeMillisec) {
		this.windowStatusClearTimeMillisec = windowStatusClearTimeMillisec;
	}

	/**
	 * @return the mainWindowMigemoTooltipHideDelay
	 */
	public int getMainWindowMigemoTooltipHideDelay() {
		return mainWindowMigemoTooltipHideDelay;
	}

	/**
	 * @param migemoTooltipHideDelay the mainWindowMigemoTooltipHideDelay to set
	 */
	public void setMainWindowMigemoTooltipHideDelay(int migemoTooltipHideDelay) {
		this.mainWindowMigemoTooltipHideDelay = migemoTooltipHideDelay;
	}

	/**
	 * @return the windowTabHeightPlus
	 */
	public int getWindowTabHeightPlus() {
		return windowTabHeightPlus;
	}

	/**
	 * @param windowTabHeightPlus the windowTabHeightPlus to set
	 */
	public void setWindowTabHeightPlus(int windowTabHeightPlus) {
		this.windowTabHeightPlus = windowTabHeightPlus;
	}

	/**
	 * @return the mainWindowFocusPositionHistoryNum
	 */
	public int getMainWindowFocusPositionHistoryNum() {
		return mainWindowFocusPositionHistoryNum;
	}

	/**
	 * @param mainWindowFocusPositionHistoryNum the mainWindowFocusPositionHistoryNum to set
	 */
	public void setMainWindowFocusPositionHistoryNum(int mainWindowFocusPositionHistoryNum) {
		this.mainWindowFocusPositionHistoryNum = mainWindowFocusPositionHistoryNum;
	}

	/**
	 * @return the mainWindowEnterChildAndShowViewWindowWhenListMode
	 */
	public boolean isMainWindowEnterChildAndShowViewWindowWhenListMode() {
		return mainWindowEnterChildAndShowViewWindowWhenListMode;
	}

	/**
	 * @param mainWindowEnterChildAndShowViewWindowWhenListMode the mainWindowEnterChildAndShowViewWindowWhenListMode to set
	 */
	public void setMainWindowEnterChildAndShowViewWindowWhenListMode(boolean mainWindowEnterChildAndShowViewWindowWhenListMode) {
		this.mainWindowEnterChildAndShowViewWindowWhenListMode = mainWindowEnterChildAndShowViewWindowWhenListMode;
	}

	/**
	 * @return the mainWindowEnterChildAndShowViewWindowWhenThumbnailMode
	 */
	public boolean isMainWindowEnterChildAndShowViewWindowWhenThumbnailMode() {
		return mainWindowEnterChildAndShowViewWindowWhenThumbnailMode;
	}

	/**
	 * @param mainWindowEnterChildAndShowViewWindowWhenThumbnailMode the mainWindowEnterChildAndShowViewWindowWhenThumbnailMode to set
	 */
	public void setMainWindowEnterChildAndShowViewWindowWhenThumbnailMode(boolean mainWindowEnterChildAndShowViewWindowWhenThumbnailMode) {
		this.mainWindowEnterChildAndShowViewWindowWhenThumbnailMode = mainWindowEnterChildAndShowViewWindowWhenThumbnailMode;
	}

	/**
	 * @return the mainWindowEnterChildAndShowViewWindowReferLastFocus
	 */
	public boolean isMainWindowEnterChildAndShowViewWindowReferLastFocus() {
		return mainWindowEnterChildAndShowViewWindowReferLastFocus;
	}

	/**
	 * @param mainWindowEnterChildAndShowViewWindowReferLastFocus the mainWindowEnterChildAndShowViewWindowReferLastFocus to set
	 */
	public void setMainWindowEnterChildAndShowViewWindowReferLastFocus(boolean mainWindowEnterChildAndShowViewWindowReferLastFocus) {
		this.mainWindowEnterChildAndShowViewWindowReferLastFocus = mainWindowEnterChildAndShowViewWindowReferLastFocus;
	}

	/**
	 * @return the mainWindowSortFileExtIgnoreCase
	 */
	public boolean isMainWindowSortFileExtIgnoreCase() {
		return mainWindowSortFileExtIgnoreCase;
	}

	/**
	 * @param mainWindowSortFileExtIgnoreCase the mainWindowSortFileExtIgnoreCase to set
	 */
	public void setMainWindowSortFileExtIgnoreCase(boolean mainWindowSortFileExtIgnoreCase) {
		this.mainWindowSortFileExtIgnoreCase = mainWindowSortFileExtIgnoreCase;
	}

	/**
	 * @return the mainWindowListShowIcon
	 */
	public boolean isMainWindowListShowIcon() {
		return mainWindowListShowIcon;
	}

	/**
	 * @param mainWindowListShowIcon the mainWindowListShowIcon to set
	 */
	public void setMainWindowListShowIcon(boolean mainWindowListShowIcon) {
		this.mainWindowListShowIcon = mainWindowListShowIcon;
	}

	/**
	 * @return the mainWindowListWidthName
	 */
	public int getMainWindowListWidthName() {
		return mainWindowListWidthName;
	}

	/**
	 * @param mainWindowListWidthName the mainWindowListWidthName to set
	 */
	public void setMainWindowListWidthName(int mainWindowListWidthName) {
		this.mainWindowListWidthName = mainWindowListWidthName;
	}

	/**
	 * @return the mainWindowListWidthExt
	 */
	public int getMainWindowListWidthExt() {
		return mainWindowListWidthExt;
	}

	/**
	 * @param mainWindowListWidthExt the mainWindowListWidthExt to set
	 */
	public void setMainWindowListWidthExt(int mainWindowListWidthExt) {
		this.mainWindowListWidthExt = mainWindowListWidthExt;
	}

	/**
	 * @return the mainWindowListWidthSize
	 */
	public int getMainWindowListWidthSize() {
		return mainWindowListWidthSize;
	}

	/**
	 * @param mainWindowListWidthSize the mainWindowListWidthSize to set
	 */
	public void setMainWindowListWidthSize(int mainWindowListWidthSize) {
		this.mainWindowListWidthSize = mainWindowListWidthSize;
	}

	/**
	 * @return the mainWindowListWidthDate
	 */
	public int getMainWindowListWidthDate() {
		return mainWindowListWidthDate;
	}

	/**
	 * @param mainWindowListWidthDate the mainWindowListWidthDate to set
	 */
	public void setMainWindowListWidthDate(int mainWindowListWidthDate) {
		this.mainWindowListWidthDate = mainWindowListWidthDate;
	}

	/**
	 * @return the mainWindowListMarginLeft
	 */
	public int getMainWindowListMarginLeft() {
		// The default is written as 03, which is an octal literal that still equals 3. With a
		// leading zero, 08 would not compile and 010 would mean 8.
		return mainWindowListMarginLeft;
	}

	/**
	 * @param mainWindowListMarginLeft the mainWindowListMarginLeft to set
	 */
	public void setMainWindowListMarginLeft(int mainWindowListMarginLeft) {
		this.mainWindowListMarginLeft = mainWindowListMarginLeft;
	}

	/**
	 * @return the mainWindowThumbnailPrefetchPage
	 */
	public int getMainWindowThumbnailPrefetchPage() {
		return mainWindowThumbnailPrefetchPage;
	}

	/**
	 * @param mainWindowThumbnailPrefetchPage the mainWindowThumbnailPrefetchPage to set
	 */
	public void setMainWindowThumbnailPrefetchPage(int mainWindowThumbnailPrefetchPage) {
		this.mainWindowThumbnailPrefetchPage = mainWindowThumbnailPrefetchPage;
	}

	/**
	 * @return the mainWindowThumbnailSearchDirDepth
	 */
	public int getMainWindowThumbnailSearchDirDepth() {
		return mainWindowThumbnailSearchDirDepth;
	}

	/**
	 * @param mainWindowThumbnailSearchDirDepth the mainWindowThumbnailSearchDirDepth to set
	 */
	public void setMainWindowThumbnailSearchDirDepth(int mainWindowThumbnailSearchDirDepth) {
		this.mainWindowThumbnailSearchDirDepth = mainWindowThumbnailSearchDirDepth;
	}

	/**
	 * @return the mainWindowThumbnailShowIcon
	 */
	public boolean isMainWindowThumbnailShowIcon() {
		return mainWindowThumbnailShowIcon;
	}

	/**
	 * @param mainWindowThumbnailShowIcon the mainWindowThumbnailShowIcon to set
	 */
	public void setMainWindowThumbnailShowIcon(boolean mainWindowThumbnailShowIcon) {
		this.mainWindowThumbnailShowIcon = mainWindowThumbnailShowIcon;
	}

	/**
	 * @return the mainWindowThumbnailSizeX
	 */
	public int getMainWindowThumbnailSizeX() {
		return mainWindowThumbnailSizeX;
	}

	/**
	 * @param mainWindowThumbnailSizeX the mainWindowThumbnailSizeX to set
	 */
	public void setMainWindowThumbnailSizeX(int mainWindowThumbnailSizeX) {
		this.mainWindowThumbnailSizeX = mainWindowThumbnailSizeX;
	}

	/**
	 * @return the mainWindowThumbnailSizeY
	 */
	public int getMainWindowThumbnailSizeY() {
		return mainWindowThumbnailSizeY;
	}

	/**
	 * @param mainWindowThumbnailSizeY the mainWindowThumbnailSizeY to set
	 */
	public void setMainWindowThumbnailSizeY(int mainWindowThumbnailSizeY) {
		this.mainWindowThumbnailSizeY = mainWindowThumbnailSizeY;
	}

	/**
	 * @return the mainWindowThumbnailMarginX
	 */
	public int getMainWindowThumbnailMarginX() {
		return mainWindowThumbnailMarginX;
	}

	/**
	 * @param mainWindowThumbnailMarginX the mainWindowThumbnailMarginX to set
	 */
	public void setMainWindowThumbnailMarginX(int mainWindowThumbnailMarginX) {
		this.mainWindowThumbnailMarginX = mainWindowThumbnailMarginX;
	}

	/**
	 * @return the mainWindowThumbnailMarginY
	 */
	public int getMainWindowThumbnailMarginY() {
		return mainWindowThumbnailMarginY;
	}

	/**
	 * @param mainWindowThumbnailMarginY the mainWindowThumbnailMarginY to set
	 */
	public void setMainWindowThumbnailMarginY(int mainWindowThumbnailMarginY) {
		this.mainWindowThumbnailMarginY = mainWindowThumbnailMarginY;
	}

	/**
	 * @return the viewWindowForwardLoadNum
	 */
	public int getViewWindowForwardLoadNum() {
		// The default is max(2, processor count): 2 on a one-core machine and 8 on an eight-core
		// one. It is fixed when the object is built.
		return viewWindowForwardLoadNum;
	}

	/**
	 * @param viewWindowForwardLoadNum the viewWindowForwardLoadNum to set
	 */
	public void setViewWindowForwardLoadNum(int viewWindowForwardLoadNum) {
		this.viewWindowForwardLoadNum = viewWindowForwardLoadNum;
	}

	/**
	 * @return the viewWindowForwardLoadInCacheRatio
	 */
	public double getViewWindowForwardLoadInCacheRatio() {
		return viewWindowForwardLoadInCacheRatio;
	}

	/**
	 * @param viewWindowForwardLoadInCacheRatio the viewWindowForwardLoadInCacheRatio to set
	 */
	public void setViewWindowForwardLoadInCacheRatio(double viewWindowForwardLoadInCacheRatio) {
		this.viewWindowForwardLoadInCacheRatio = viewWindowForwardLoadInCacheRatio;
	}

	/**
	 * @return the viewWindowZoomInRatio
	 */
	public double getViewWindowZoomInRatio() {
		return viewWindowZoomInRatio;
	}

	/**
	 * @param viewWindowZoomInRatio the viewWindowZoomInRatio to set
	 */
	public void setViewWindowZoomInRatio(double viewWindowZoomInRatio) {
		this.viewWindowZoomInRatio = viewWindowZoomInRatio;
	}

	/**
	 * @return the viewWindowZoomOutRatio
	 */
	public double getViewWindowZoomOutRatio() {
		return viewWindowZoomOutRatio;
	}

	/**
	 * @param viewWindowZoomOutRatio the viewWindowZoomOutRatio to set
	 */
	public void setViewWindowZoomOutRatio(double viewWindowZoomOutRatio) {
		this.viewWindowZoomOutRatio = viewWindowZoomOutRatio;
	}

	/**
	 * @return the viewWindowMoveRatio
	 */
	public double getViewWindowMoveRatio() {
		return viewWindowMoveRatio;
	}

	/**
	 * @param viewWindowMoveRatio the viewWindowMoveRatio to set
	 */
	public void setViewWindowMoveRatio(double viewWindowMoveRatio) {
		this.viewWindowMoveRatio = viewWindowMoveRatio;
	}

	/**
	 * @return the viewWindowZoomInRatioMax
	 */
	public double getViewWindowZoomInRatioMax() {
		return viewWindowZoomInRatioMax;
	}

	/**
	 * @param viewWindowZoomInRatioMax the viewWindowZoomInRatioMax to set
	 */
	public void setViewWindowZoomInRatioMax(double viewWindowZoomInRatioMax) {
		this.viewWindowZoomInRatioMax = viewWindowZoomInRatioMax;
	}

	/**
	 * @return the viewWindowZoomOutRatioMin
	 */
	public double getViewWindowZoomOutRatioMin() {
		return viewWindowZoomOutRatioMin;
	}

	/**
	 * @param viewWindowZoomOutRatioMin the viewWindowZoomOutRatioMin to set
	 */
	public void setViewWindowZoomOutRatioMin(double viewWindowZoomOutRatioMin) {
		this.viewWindowZoomOutRatioMin = viewWindowZoomOutRatioMin;
	}

	/**
	 * @return the viewWindowScrollVisibleTime
	 */
	public int getViewWindowScrollVisibleTime() {
		return viewWindowScrollVisibleTime;
	}

	/**
	 * @param viewWindowScrollVisibleTime the viewWindowScrollVisibleTime to set
	 */
	public void setViewWindowScrollVisibleTime(int viewWindowScrollVisibleTime) {
		this.viewWindowScrollVisibleTime = viewWindowScrollVisibleTime;
	}

	/**
	 * @return the viewWindowFullscreenHideCursorTime
	 */
	public int getViewWindowFullscreenHideCursorTime() {
		return viewWindowFullscreenHideCursorTime;
	}

	/**
	 * @param viewWindowFullscreenHideCursorTime the viewWindowFullscreenHideCursorTime to set
	 */
	public void setViewWindowFullscreenHideCursorTime(int viewWindowFullscreenHideCursorTime) {
		this.viewWindowFullscreenHideCursorTime = viewWindowFullscreenHideCursorTime;
	}

	/**
	 * @return the viewWindowFitImageMaxLoadMagnification
	 */
	public int getViewWindowFitImageMaxLoadMagnification() {
		return viewWindowFitImageMaxLoadMagnification;
	}

	/**
	 * @param viewWindowFitImageMaxLoadMagnification the viewWindowFitImageMaxLoadMagnification to set
	 */
	public void setViewWindowFitImageMaxLoadMagnification(int viewWindowFitImageMaxLoadMagnification) {
		this.viewWindowFitImageMaxLoadMagnification = viewWindowFitImageMaxLoadMagnification;
	}

	/**
	 * @return the viewWindowShowImageInfoDebugMessage
	 */
	public boolean isViewWindowShowImageInfoDebugMessage() {
		return viewWindowShowImageInfoDebugMessage;
	}

	/**
	 * @param viewWindowShowImageInfoDebugMessage the viewWindowShowImageInfoDebugMessage to set
	 */
	public void setViewWindowShowImageInfoDebugMessage(boolean viewWindowShowImageInfoDebugMessage) {
		this.viewWindowShowImageInfoDebugMessage = viewWindowShowImageInfoDebugMessage;
	}

	/**
	 * @return the mainWindowThumbnailBackgroundLoadSleep
	 */
	public int getMainWindowThumbnailBackgroundLoadSleep() {
		return mainWindowThumbnailBackgroundLoadSleep;
	}

	/**
	 * @param mainWindowThumbnailBackgroundLoadSleep the mainWindowThumbnailBackgroundLoadSleep to set
	 */
	public void setMainWindowThumbnailBackgroundLoadSleep(int mainWindowThumbnailBackgroundLoadSleep) {
		this.mainWindowThumbnailBackgroundLoadSleep = mainWindowThumbnailBackgroundLoadSleep;
	}

	/**
	 * @return the mainWindowTabMax
	 */
	public int getMainWindowTabMax() {
		return mainWindowTabMax;
	}

	/**
	 * @param mainWindowTabMax the mainWindowTabMax to set
	 */
	public void setMainWindowTabMax(int mainWindowTabMax) {
		this.mainWindowTabMax = mainWindowTabMax;
	}

	/**
	 * @return the logStdoutputSync
	 */
	public boolean isLogStdoutputSync() {
		return logStdoutputSync;
	}

	/**
	 * @param logStdoutputSync the logStdoutputSync to set
	 */
	public void setLogStdoutputSync(boolean logStdoutputSync) {
		this.logStdoutputSync = logStdoutputSync;
	}

	/**
	 * @return the logErrWarnToStderr
	 */
	public boolean isLogErrWarnToStderr() {
		return logErrWarnToStderr;
	}

	/**
	 * @param logErrWarnToStderr the logErrWarnToStderr to set
	 */
	public void setLogErrWarnToStderr(boolean logErrWarnToStderr) {
		this.logErrWarnToStderr = logErrWarnToStderr;
	}

	/**
	 * @return the mainWindowNewTabCurDirHandOver
	 */
	public boolean isMainWindowNewTabCurDirHandOver() {
		return mainWindowNewTabCurDirHandOver;
	}

	/**
	 * @param mainWindowNewTabCurDirHandOver the mainWindowNewTabCurDirHandOver to set
	 */
	public void setMainWindowNewTabCurDirHandOver(boolean mainWindowNewTabCurDirHandOver) {
		this.mainWindowNewTabCurDirHandOver = mainWindowNewTabCurDirHandOver;
	}

	/**
	 * @return the mainWindowNewTabModeHandOver
	 */
	public boolean isMainWindowNewTabModeHandOver() {
		return mainWindowNewTabModeHandOver;
	}

	/**
	 * @param mainWindowNewTabModeHandOver the mainWindowNewTabModeHandOver to set
	 */
	public void setMainWindowNewTabModeHandOver(boolean mainWindowNewTabModeHandOver) {
		this.mainWindowNewTabModeHandOver = mainWindowNewTabModeHandOver;
	}

	/**
	 * @return the mainWindowNewTabListMode
	 */
	public boolean isMainWindowNewTabListMode() {
		return mainWindowNewTabListMode;
	}

	/**
	 * @param mainWindowNewTabListMode the mainWindowNewTabListMode to set
	 */
	public void setMainWindowNewTabListMode(boolean mainWindowNewTabListMode) {
		this.mainWindowNewTabListMode = mainWindowNewTabListMode;
	}

	/**
	 * @return the mainWindowTabStates
	 */
	public TabState[] getMainWindowTabStates() {
		// This returns the live array, which is empty by default rather than null.
		return mainWindowTabStates;
	}

	/**
	 * @param mainWindowTabStates the mainWindowTabStates to set
	 */
	public void setMainWindowTabStates(TabState[] mainWindowTabStates) {
		this.mainWindowTabStates = mainWindowTabStates;
	}

	/**
	 * @return the mainWindowMigemoTooltipUseSWT
	 */
	public boolean isMainWindowMigemoTooltipUseSWT() {
		// The default is true on Unix-like systems, including Linux, and false on Windows.
		return mainWindowMigemoTooltipUseSWT;
	}

	/**
	 * @param mainWindowMigemoTooltipUseSWT the mainWindowMigemoTooltipUseSWT to set
	 */
	public void setMainWindowMigemoTooltipUseSWT(boolean mainWindowMigemoTooltipUseSWT) {
		this.mainWindowMigemoTooltipUseSWT = mainWindowMigemoTooltipUseSWT;
	}

	/**
	 * @return the senUseMigemoDict
	 */
	public Sen.MigemoDictUseType getSenUseMigemoDict() {
		return senUseMigemoDict;
	}

	/**
	 * @param senUseMigemoDict the senUseMigemoDict to set
	 */
	public void setSenUseMigemoDict(Sen.MigemoDictUseType senUseMigemoDict) {
		this.senUseMigemoDict = senUseMigemoDict;
	}

	/**
	 * @return the mainWindowTabStatesFocus
	 */
	public int getMainWindowTabStatesFocus() {
		// A negative value means no tab focus is restored, and -1 is the default.
		return mainWindowTabStatesFocus;
	}

	/**
	 * @param mainWindowTabStatesFocus the mainWindowTabStatesFocus to set
	 */
	public void setMainWindowTabStatesFocus(int mainWindowTabStatesFocus) {
		this.mainWindowTabStatesFocus = mainWindowTabStatesFocus;
	}

	/**
	 * @return the execProgramMaxNum
	 */
	public int getExecProgramMaxNum() {
		return execProgramMaxNum;
	}

	/**
	 * @param execProgramMaxNum the execProgramMaxNum to set
	 */
	public void setExecProgramMaxNum(int execProgramMaxNum) {
		this.execProgramMaxNum = execProgramMaxNum;
	}

	/**
	 * @return the msgboxHeadTailCR
	 */
	public boolean isMsgboxHeadTailCR() {
		return msgboxHeadTailCR;
	}

	/**
	 * @param msgboxHeadTailCR the msgboxHeadTailCR to set
	 */
	public void setMsgboxHeadTailCR(boolean msgboxHeadTailCR) {
		this.msgboxHeadTailCR = msgboxHeadTailCR;
	}

	/**
	 * @return the progressMonitorDialogPlusWidth
	 */
	public int getProgressMonitorDialogPlusWidth() {
		return progressMonitorDialogPlusWidth;
	}

	/**
	 * @param progressMonitorDialogPlusWidth the progressMonitorDialogPlusWidth to set
	 */
	public void setProgressMonitorDialogPlusWidth(int progressMonitorDialogPlusWidth) {
		this.progressMonitorDialogPlusWidth = progressMonitorDialogPlusWidth;
	}

	/**
	 * @return the propertyDialogHideReadableCheckBox
	 */
	public boolean isPropertyDialogHideReadableCheckBox() {
		// The default is true only on Windows. The same holds for the execute check box.
		return propertyDialogHideReadableCheckBox;
	}

	/**
	 * @param propertyDialogHideReadableCheckBox the propertyDialogHideReadableCheckBox to set
	 */
	public void setPropertyDialogHideReadableCheckBox(boolean propertyDialogHideReadableCheckBox) {
		this.propertyDialogHideReadableCheckBox = propertyDialogHideReadableCheckBox;
	}

	/**
	 * @return the propertyDialogHideExecuteCheckBox
	 */
	public boolean isPropertyDialogHideExecuteCheckBox() {
		return propertyDialogHideExecuteCheckBox;
	}

	/**
	 * @param propertyDialogHideExecuteCheckBox the propertyDialogHideExecuteCheckBox to set
	 */
	public void setPropertyDialogHideExecuteCheckBox(boolean propertyDialogHideExecuteCheckBox) {
		this.propertyDialogHideExecuteCheckBox = propertyDialogHideExecuteCheckBox;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		// The value is "" from the public constructor and APP_VERSION from createDefault(). load()
		// compares it with APP_VERSION.
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the thumnailFileCacheCount
	 */
	public int getThumnailFileCacheCount() {
		return thumnailFileCacheCount;
	}

	/**
	 * @param thumnailFileCacheCount the thumnailFileCacheCount to set
	 */
	public void setThumnailFileCacheCount(int thumnailFileCacheCount) {
		this.thumnailFileCacheCount = thumnailFileCacheCount;
	}

	/**
	 * @return the windowStates
	 */
	public HashMap<String, WndState> getWindowStates() {
		// This returns the live map, so edits through it change this Config. clone() copies both
		// the map and every WndState in it.
		return windowStates;
	}

	/**
	 * @param windowStates the windowStates to set
	 */
	public void setWindowStates(HashMap<String, WndState> windowStates) {
		this.windowStates = windowStates;
	}

	/**
	 * @return the mainWindowSortFileEncode
	 */
	public FileInfoComparator.Type getMainWindowSortFileEncode() {
		return mainWindowSortFileEncode;
	}

	/**
	 * @param mainWindowSortFileEncode the mainWindowSortFileEncode to set
	 */
	public void setMainWindowSortFileEncode(FileInfoComparator.Type mainWindowSortFileEncode) {
		this.mainWindowSortFileEncode = mainWindowSortFileEncode;
	}

	/**
	 * @return the logDebugLevel
	 */
	public Log.Level getLogDebugLevel() {
		return logDebugLevel;
	}

	/**
	 * @param logDebugLevel the logDebugLevel to set
	 */
	public void setLogDebugLevel(Log.Level logDebugLevel) {
		this.logDebugLevel = logDebugLevel;
	}

	/**
	 * @return the imageLoadPdfDpi
	 */
	public int getImageLoadPdfDpi() {
		return imageLoadPdfDpi;
	}

	/**
	 * @param imageLoadPdfDpi the imageLoadPdfDpi to set
	 */
	public void setImageLoadPdfDpi(int imageLoadPdfDpi) {
		this.imageLoadPdfDpi = imageLoadPdfDpi;
	}

	/**
	 * @return the imageLoadPdfFitZoomRatio
	 */
	public double getImageLoadPdfFitZoomRatio() {
		return imageLoadPdfFitZoomRatio;
	}

	/**
	 * @param imageLoadPdfFitZoomRatio the imageLoadPdfFitZoomRatio to set
	 */
	public void setImageLoadPdfFitZoomRatio(double imageLoadPdfFitZoomRatio) {
		this.imageLoadPdfFitZoomRatio = imageLoadPdfFitZoomRatio;
	}

	/**
	 * @return the mainWindowFileWatchInterval
	 */
	public int getMainWindowFileWatchInterval() {
		return mainWindowFileWatchInterval;
	}

	/**
	 * @param mainWindowFileWatchInterval the mainWindowFileWatchInterval to set
	 */
	public void setMainWindowFileWatchInterval(int mainWindowFileWatchInterval) {
		this.mainWindowFileWatchInterval = mainWindowFileWatchInterval;
	}

	/**
	 * @return the mainWindowFileWatch1SecDelayFileCount
	 */
	public int getMainWindowFileWatch1SecDelayFileCount() {
		return mainWindowFileWatch1SecDelayFileCount;
	}

	/**
	 * @param mainWindowFileWatch1SecDelayFileCount the mainWindowFileWatch1SecDelayFileCount to set
	 */
	public void setMainWindowFileWatch1SecDelayFileCount(int mainWindowFileWatch1SecDelayFileCount) {
		this.mainWindowFileWatch1SecDelayFileCount = mainWindowFileWatch1SecDelayFileCount;
	}

	/**
	 * @return the viewWindowMoveCursorColumnDelay
	 */
	public int getViewWindowMoveCursorColumnDelay() {
		return viewWindowMoveCursorColumnDelay;
	}

	/**
	 * @param viewWindowMoveCursorColumnDelay the viewWindowMoveCursorColumnDelay to set
	 */
	public void setViewWindowMoveCursorColumnDelay(int viewWindowMoveCursorColumnDelay) {
		this.viewWindowMoveCursorColumnDelay = viewWindowMoveCursorColumnDelay;
	}

	/**
	 * @return the viewWindowMoveCursorRowDelay
	 */
	public int getViewWindowMoveCursorRowDelay() {
		return viewWindowMoveCursorRowDelay;
	}

	/**
	 * @param viewWindowMoveCursorRowDelay the viewWindowMoveCursorRowDelay to set
	 */
	public void setViewWindowMoveCursorRowDelay(int viewWindowMoveCursorRowDelay) {
		this.viewWindowMoveCursorRowDelay = viewWindowMoveCursorRowDelay;
	}

	/**
	 * @return the imageLoadBackgroundColor
	 */
	public Color getImageLoadBackgroundColor() {
		// java.awt.Color is immutable, so clone() can share the same object between copies.
		return imageLoadBackgroundColor;
	}

	/**
	 * @param imageLoadBackgroundColor the imageLoadBackgroundColor to set
	 */
	public void setImageLoadBackgroundColor(Color imageLoadBackgroundColor) {
		this.imageLoadBackgroundColor = imageLoadBackgroundColor;
	}

	/**
	 * @return the mainWindowSortCustomIgnoreCase
	 */
	public boolean isMainWindowSortCustomIgnoreCase() {
		return mainWindowSortCustomIgnoreCase;
	}

	/**
	 * @param mainWindowSortCustomIgnoreCase the mainWindowSortCustomIgnoreCase to set
	 */
	public void setMainWindowSortCustomIgnoreCase(boolean mainWindowSortCustomIgnoreCase) {
		this.mainWindowSortCustomIgnoreCase = mainWindowSortCustomIgnoreCase;
	}

	/**
	 * @return the mainWindowSortCustomIgnoreHiraKata
	 */
	public boolean isMainWindowSortCustomIgnoreHiraKata() {
		return mainWindowSortCustomIgnoreHiraKata;
	}

	/**
	 * @param mainWindowSortCustomIgnoreHiraKata the mainWindowSortCustomIgnoreHiraKata to set
	 */
	public void setMainWindowSortCustomIgnoreHiraKata(boolean mainWindowSortCustomIgnoreHiraKata) {
		this.mainWindowSortCustomIgnoreHiraKata = mainWindowSortCustomIgnoreHiraKata;
	}

	/**
	 * @return the mainWindowSortCustomIgnoreZenHan
	 */
	public boolean isMainWindowSortCustomIgnoreZenHan() {
		return mainWindowSortCustomIgnoreZenHan;
	}

	/**
	 * @param mainWindowSortCustomIgnoreZenHan the mainWindowSortCustomIgnoreZenHan to set
	 */
	public void setMainWindowSortCustomIgnoreZenHan(boolean mainWindowSortCustomIgnoreZenHan) {
		this.mainWindowSortCustomIgnoreZenHan = mainWindowSortCustomIgnoreZenHan;
	}

	/**
	 * @return the mainWindowSortCustomSymbolFirst
	 */
	public boolean isMainWindowSortCustomSymbolFirst() {
		return mainWindowSortCustomSymbolFirst;
	}

	/**
	 * @param mainWindowSortCustomSymbolFirst the mainWindowSortCustomSymbolFirst to set
	 */
	public void setMainWindowSortCustomSymbolFirst(boolean mainWindowSortCustomSymbolFirst) {
		this.mainWindowSortCustomSymbolFirst = mainWindowSortCustomSymbolFirst;
	}

	/**
	 * @return the mainWindowSortCustomcnvSjis
	 */
	public boolean isMainWindowSortCustomcnvSjis() {
		return mainWindowSortCustomcnvSjis;
	}

	/**
	 * @param mainWindowSortCustomcnvSjis the mainWindowSortCustomcnvSjis to set
	 */
	public void setMainWindowSortCustomcnvSjis(boolean mainWindowSortCustomcnvSjis) {
		this.mainWindowSortCustomcnvSjis = mainWindowSortCustomcnvSjis;
	}

	/**
	 * @return the homeDir
	 */
	public String getHomeDir() {
		// The default is the absolute path of the user's home directory at construction time. It
		// is stored as a string.
		return homeDir;
	}

	/**
	 * @param homeDir the homeDir to set
	 */
	public void setHomeDir(String homeDir) {
		this.homeDir = homeDir;
	}

	/**
	 * @return fontTabDatas
	 */
	public String[] getFontTabDatas() {
		return fontTabDatas;
	}

	/**
	 * @param fontTabDatas 設定する 文字フォントfontTabDatas
	 */
	public void setFontTabDatas(String[] fontTabDatas) {
		this.fontTabDatas = fontTabDatas;
	}

	/**
	 * @return the imageLoadPdfCacheSize
	 */
	public int getImageLoadPdfCacheSize() {
		return imageLoadPdfCacheSize;
	}

	/**
	 * @param imageLoadPdfCacheSize the imageLoadPdfCacheSize to set
	 */
	public void setImageLoadPdfCacheSize(int imageLoadPdfCacheSize) {
		this.imageLoadPdfCacheSize = imageLoadPdfCacheSize;
	}

	/**
	 * @return the mainWindowListMarginTop
	 */
	public int getMainWindowListMarginTop() {
		// The default is 3 on Windows and 1 elsewhere. The bottom margin defaults to 2 and 1 in
		// the same way.
		return mainWindowListMarginTop;
	}

	/**
	 * @param mainWindowListMarginTop the mainWindowListMarginTop to set
	 */
	public void setMainWindowListMarginTop(int mainWindowListMarginTop) {
		this.mainWindowListMarginTop = mainWindowListMarginTop;
	}

	/**
	 * @return the mainWindowListMarginBottom
	 */
	public int getMainWindowListMarginBottom() {
		return mainWindowListMarginBottom;
	}

	/**
	 * @param mainWindowListMarginBottom the mainWindowListMarginBottom to set
	 */
	public void setMainWindowListMarginBottom(int mainWindowListMarginBottom) {
		this.mainWindowListMarginBottom = mainWindowListMarginBottom;
	}

	/**
	 * @return the showSplash
	 */
	public boolean isShowSplash() {
		return showSplash;
	}

	/**
	 * @param showSplash the showSplash to set
	 */
	public void setShowSplash(boolean showSplash) {
		this.showSplash = showSplash;
	}

	/**
	 * @return imageBackgroundColor
	 */
	public Color getImageBackgroundColor() {
		return imageBackgroundColor;
	}

	/**
	 * @param imageBackgroundColor 設定する 画像サイズ変換の背景色imageBackgroundColor
	 */
	public void setImageBackgroundColor(Color imageBackgroundColor) {
		this.imageBackgroundColor = imageBackgroundColor;
	}

	/**
	 * @return isDrawThumbnailBackground
	 */
	public boolean isDrawThumbnailBackground() {
		return isDrawThumbnailBackground;
	}

	/**
	 * @param isDrawThumbnailBackground 設定する サムネイル作成時に背景を塗るかisDrawThumbnailBackground
	 */
	public void setDrawThumbnailBackground(boolean isDrawThumbnailBackground) {
		this.isDrawThumbnailBackground = isDrawThumbnailBackground;
	}

	/**
	 * @return the mainWindowMigemoKeyTimeout
	 */
	public int getMainWindowMigemoKeyTimeout() {
		return mainWindowMigemoKeyTimeout;
	}

	/**
	 * @param mainWindowMigemoKeyTimeout the mainWindowMigemoKeyTimeout to set
	 */
	public void setMainWindowMigemoKeyTimeout(int mainWindowMigemoKeyTimeout) {
		this.mainWindowMigemoKeyTimeout = mainWindowMigemoKeyTimeout;
	}

	/**
	 * @return enablePdfFolder
	 */
	public boolean isEnablePdfFolder() {
		return enablePdfFolder;
	}

	/**
	 * @param enablePdfFolder 設定する PDFフォルダーを開くかどうかenablePdfFolder
	 */
	public void setEnablePdfFolder(boolean enablePdfFolder) {
		this.enablePdfFolder = enablePdfFolder;
	}

	/**
	 * @return enableZipFolder
	 */
	public boolean isEnableZipFolder() {
		return enableZipFolder;
	}

	/**
	 * @param enableZipFolder 設定する ZIPフォルダー開くかenableZipFolder
	 */
	public void setEnableZipFolder(boolean enableZipFolder) {
		this.enableZipFolder = enableZipFolder;
	}

	/**
	 * @return mainWindowRenameSelectNewName
	 */
	public boolean isMainWindowRenameSelectNewName() {
		return mainWindowRenameSelectNewName;
	}

	/**
	 * @param mainWindowRenameSelectNewName 設定する 名前変更時にベース名部分を選択mainWindowRenameSelectNewName
	 */
	public void setMainWindowRenameSelectNewName(boolean mainWindowRenameSelectNewName) {
		this.mainWindowRenameSelectNewName = mainWindowRenameSelectNewName;
	}

	/**
	 * @return mainWindowUseOsIcon
	 */
	public boolean isMainWindowUseOsIcon() {
		return mainWindowUseOsIcon;
	}

	/**
	 * @param mainWindowUseOsIcon 設定する メインウィンドウ OS標準アイコンを使用mainWindowUseOsIcon
	 */
	public void setMainWindowUseOsIcon(boolean mainWindowUseOsIcon) {
		this.mainWindowUseOsIcon = mainWindowUseOsIcon;
	}

	/**
	 * @return execProgramNoConfirmExts
	 */
	public String getExecProgramNoConfirmExts() {
		// The extensions are separated by newlines, and each includes its leading dot, as in
		// ".jpg". The default string also ends with a newline after the last entry.
		return execProgramNoConfirmExts;
	}

	/**
	 * @param execProgramNoConfirmExts 設定する 実行時に確認ダイアログを開かない拡張子execProgramNoConfirmExts
	 */
	public void setExecProgramNoConfirmExts(String execProgramNoConfirmExts) {
		this.execProgramNoConfirmExts = execProgramNoConfirmExts;
	}

	/**
	 * @return mainWindowHideRegExp
	 */
	public String getMainWindowHideRegExp() {
		// The pattern is anchored with ^ and $, so it must match the whole file name. It hides any
		// name that starts with a dot, and the listed system folder names. Java regular
		// expressions are case-sensitive by default, which is why both spellings of the recycle
		// bin are listed. The "$" and "." inside those names are escaped so they match literally.
		return mainWindowHideRegExp;
	}

	/**
	 * @param mainWindowHideRegExp 設定する 非表示にするファイル名の正規表現mainWindowHideRegExp
	 */
	public void setMainWindowHideRegExp(String mainWindowHideRegExp) {
		this.mainWindowHideRegExp = mainWindowHideRegExp;
	}

	/**
	 * @return defaultLaunchProgram
	 */
	public int getDefaultLaunchProgram() {
		// -1 means no program is launched by default, and that is also the default value.
		return defaultLaunchProgram;
	}

	/**
	 * @param defaultLaunchProgram 設定する 外部プログラム起動のデフォルトdefaultLaunchProgram
	 */
	public void setDefaultLaunchProgram(int defaultLaunchProgram) {
		this.defaultLaunchProgram = defaultLaunchProgram;
	}

	/**
	 * @return launchPrograms
	 */
	public LaunchProgram[] getLaunchPrograms() {
		// This returns the live array. The default contents depend on the platform, and the array
		// is empty on platforms other than Windows and Linux.
		return launchPrograms;
	}

	/**
	 * @param launchPrograms 設定する 外部プログラム起動launchPrograms
	 */
	public void setLaunchPrograms(LaunchProgram[] launchPrograms) {
		this.launchPrograms = launchPrograms;
	}

	/**
	 * @return mainWindowThumbnailSizes
	 */
	public String getMainWindowThumbnailSizes() {
		// Each line holds "width height" for one step of the mouse-wheel size change. The default
		// "128 128" matches the default mainWindowThumbnailSizeX and mainWindowThumbnailSizeY.
		return mainWindowThumbnailSizes;
	}

	/**
	 * @param mainWindowThumbnailSizes 設定する サムネイル画像サイズ マウスホイールによるサイズ切り替えための設定mainWindowThumbnailSizes
	 */
	public void setMainWindowThumbnailSizes(String mainWindowThumbnailSizes) {
		this.mainWindowThumbnailSizes = mainWindowThumbnailSizes;
	}

	/**
	 * @return viewWindowEnable
	 */
	public boolean isViewWindowEnable() {
		return viewWindowEnable;
	}

	/**
	 * @param viewWindowEnable 設定する 画像表示ウィンドウを有効にするかどうかviewWindowEnable
	 */
	public void setViewWindowEnable(boolean viewWindowEnable) {
		this.viewWindowEnable = viewWindowEnable;
	}

	/**
	 * @return mainWindowMouseScrollType
	 */
	public GridPanel.MouseScrollType getMainWindowMouseScrollType() {
		return mainWindowMouseScrollType;
	}

	/**
	 * @param mainWindowMouseScrollType 設定する メインウィンドウ マウスでリストをスクロールするときの処理mainWindowMouseScrollType
	 */
	public void setMainWindowMouseScrollType(GridPanel.MouseScrollType mainWindowMouseScrollType) {
		this.mainWindowMouseScrollType = mainWindowMouseScrollType;
	}

	/**
	 * @return mainWindowHideFiles
	 */
	public boolean isMainWindowHideFiles() {
		// mainWindowHideFiles is also a public field, so it can be changed without going through
		// this setter.
		return mainWindowHideFiles;
	}

	/**
	 * @param mainWindowHideFiles 設定する 隠しファイルを非表示にするかmainWindowHideFiles
	 */
	public void setMainWindowHideFiles(boolean mainWindowHideFiles) {
		this.mainWindowHideFiles = mainWindowHideFiles;
	}

	/**
	 * @return migemoIgnoreHiraKata
	 */
	public boolean isMigemoIgnoreHiraKata() {
		return migemoIgnoreHiraKata;
	}

	/**
	 * @param migemoIgnoreHiraKata 設定する ひらがなとカタカナを無視するmigemoIgnoreHiraKata
	 */
	public void setMigemoIgnoreHiraKata(boolean migemoIgnoreHiraKata) {
		this.migemoIgnoreHiraKata = migemoIgnoreHiraKata;
	}

}
