/*
 * Starts the application and runs it in three phases: start-up reads the command line and
 * configuration, then applies the settings to logging and to the static fields of many subsystems
 * while showing progress on a splash window; next it opens the windows and blocks in
 * WindowSelector until they close. Shutdown is split in two: the main window is expected to call
 * shutdownByMainWindow, which stops background image loading and waits for it, and main then saves
 * the configuration and checks that this call happened. The finally block disposes the shared SWT
 * resources, the clipboard and the log whatever the outcome. The clipboard, the Migemo key handler
 * and the splash are static and shared with the windows.
 */
package cvj2.app;

import cvj2.app.file.ApplicationLock;
import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.app.file.imgload.CachedImage;
import cvj2.app.file.thumbnail.ThumbnailCache;
import cvj2.app.file.thumbnail.fs.FileCacheManager;
import cvj2.app.gui.data.SystemMonitor;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.app.gui.util.MsgBox;
import cvj2.app.gui.widgets.ListPanelToolTip;
import cvj2.app.gui.window.WindowSelector;
import cvj2.app.gui.window.main.MainWindow;
import cvj2.app.gui.window.splash.SplashWindow;
import cvj2.file.fs.FileInfo;
import cvj2.file.fs.FileInfoComparator;
import cvj2.file.fs.FileInfoFactory;
import cvj2.file.fs.FileInfoList;
import cvj2.file.fs.FileInfoPDFManager;
import cvj2.file.fs.FileInfoZipManager;
import cvj2.gui.swt.migemo.SWTMigemoKeyHandler;
import cvj2.gui.swt.util.FontResourceManager;
import cvj2.gui.swt.util.NullCursor;
import cvj2.img.ImageLocation;
import cvj2.img.ZoomLevel;
import cvj2.img.converter.ImageTypeConverter;
import cvj2.img.loader.ImageLoader;
import cvj2.img.loader.ImageLoader2;
import cvj2.img.loader.ImageLoaderPluginAWTToolkit;
import cvj2.migemo.Migemo;
import cvj2.migemo.MigemoKeyHandler;
import cvj2.migemo.MigemoReverseDict;
import cvj2.migemo.Sen;
import cvj2.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.time.StopWatch;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class Main {
	/**
	 * Single Migemo key handler, handed out through getMigemoKey.
	 */
	private static SWTMigemoKeyHandler		MIGEMO_KEY		= new SWTMigemoKeyHandler();
	/**
	 * Created lazily by initializeByMainWindow on the default display and disposed in main's
	 * finally block; volatile so a value written by one thread is visible to others.
	 */
	private static volatile Clipboard		CLIPBOARD = null;

	/**
	 * Set only by shutdownByMainWindow; main treats it still being false after the windows close
	 * as a failed shutdown, and it makes repeated shutdown calls return early.
	 */
	private static boolean					isShutdown = false;

	/** スプラッシュウィンドウ */
	private static SplashWindow				splash;

	private Main(){}

	/**
	 * アプリケーション起動クラス
	 */
	public static void main( String[] args ) {
		try {
			//コマンドライン引数の解析
			if( ! ParseArg.parse(args) ) {return;}

			//Configの読み込み
			if( ! Config.load(ParseArg.configDir) ) { return; }

			//Splash Window発行
			splash = new SplashWindow();
			// The splash is created even when it is not shown, because setSplashMessage uses it
			// either way.
			if( Config.get().isShowSplash() ) {
				splash.showSplashWindow();
			}

			//ログ設定(Config読込後実行）
			setupLogByConfig();
			// No log file is opened when the name is empty; otherwise the file lives under the
			// config directory, e.g. a name of app.log with configDir ~/.ComicViewerJ2 gives
			// ~/.ComicViewerJ2/app.log.
			if( Config.get().getLogFilename().length() != 0 ) {
				Log.fileOpen( new File(ParseArg.configDir, Config.get().getLogFilename()) );
			}
			Log.start(args);

			//開始ログ
			printSystemEnv();

			//各種クラスの起動時処理
			setSplashMessage("アプリケーション初期化中");
			// The lock is set up before the thumbnail cache, whose initialize is told whether this
			// is the first running instance.
			ApplicationLock.instance().initialize();
			setupByConfig();

			//Migemoの初期化
			setSplashMessage("Migemoを初期化しています");
			Migemo.initialize();
			MigemoReverseDict.instance().initialize();

			//サムネイルキャッシュの初期化
			setSplashMessage("サムネイルキャッシュを初期化しています");
			ThumbnailCache.instance().initialize( ApplicationLock.instance().isFirstApp() );

			//システム情報
			SystemMonitor.instance().initialize();

			// Installed before the windows open, so errors in any thread started after this reach
			// GlobalErrorHandler.
			Thread.setDefaultUncaughtExceptionHandler(new ThreadErrorHandler());
			//各画面の起動 and ループ
			setSplashMessage("画面を開いています");
			Log.d("mainWindow open");
			// Blocks until the windows close; the log lines before and after mark that span.
			WindowSelector.instance().initialOpen();
			Log.d("mainWindow closed");

			//終了処理
			if(ApplicationLock.instance().isFirstApp()){
				//Configの書き込み
				Config.save();
			}

			// Runs after the configuration save, which only the first instance performs.
			ThumbnailCache.instance().shutdown();

			//念のため、shutdownの確認
			if( ! isShutdown ) {
				// isShutdown is set only inside shutdownByMainWindow, so reaching here means the
				// windows closed without that call; the catch below logs and shows the error.
				throw new RuntimeException( "シャットダウン不良" );
			}
		}
		catch (Throwable e) {
			// Any failure from parsing onward, including the shutdown check, ends here; the early
			// returns after a failed parse or config load skip this but still run finally.
			Log.e(e);
			MsgBox.error("アプリケーションエラー", "重大なエラーが発生しました\n\n" + e.getMessage() );
		}
		finally {
			//すべてのIO資源の解放
			if(CLIPBOARD != null && ! CLIPBOARD.isDisposed()) {
				// The clipboard exists only after a main window has called initializeByMainWindow,
				// hence the null check.
				CLIPBOARD.dispose();
			}
			SWTResourceManager.dispose();
			ResourceManager.dispose();	//もう使われないはず
			FontResourceManager.instance().dispose();
			NullCursor.dispose();
			FileInfoPDFManager.pdfCache.setLimit(0);
			Log.close();
		}
	}

	/**
	 * Writes every environment variable and system property to the debug log, each set sorted by
	 * key so the output order is stable between runs.
	 */
	private static void printSystemEnv(){
		Map<String, String> env = System.getenv();
		Log.d( "env.size = ", env.size() );
		String[] envKeys = env.keySet().toArray(new String[0]);
		Arrays.sort( envKeys );
		for(String key : envKeys) {
			Log.d( "\t", key, "=", env.get(key) );
		}

		Properties prop = System.getProperties();
		Log.d( "System properties.size = ", prop.size() );
		ArrayList<String> propKeys = new ArrayList<String>();
		for( Object key : prop.keySet() ) {
			// Property keys are Objects; concatenating with an empty string gives each key's
			// string form for sorting.
			propKeys.add( key+"" );
		}
		Collections.sort( propKeys );
		for(String key : propKeys) {
			Log.d( "\t", key, "=", prop.get(key) );
		}
	}

	/**
	 * ログ設定の設定。Config読込後に実行する必要あり
	 */
	public static void setupLogByConfig(){
		// Copies four log switches from the loaded config into Log's static fields; Config.get()
		// must already return the loaded configuration.
		Config c = Config.get();
		Log.printLevel		= c.getLogDebugLevel();
		Log.stdoutput		= c.isLogStdout();
		Log.stdoutputSync	= c.isLogStdoutputSync();
		Log.errWarnToStderr	= c.isLogErrWarnToStderr();
	}

	/**
	 * 各クラスの起動時処理時にConfig情報を読み込む必要のある処理
	 */
	public static void setupByConfig(){
		// Each step overwrites a static setting or singleton configuration, so calling this again
		// applies the current config again.
		Log.start();

		Config c = Config.get();

		//ログ設定
		setupLogByConfig();

		//Font
		MainWindow mainWindow = WindowSelector.instance().getMainWindow();
		// The font step is skipped when no main window exists.
		if(mainWindow != null){
			mainWindow.setFont( c.getFont() );
			mainWindow.getTabFolder().setFont( c.getFontTab() );
		}

		//共通エラー処理の設定
		GlobalErrorHandler.isDebug = c.isDebugMode();

		//イメージロードクラスの設定
		BackgroundImageLoader.instance().setup(
				c.getImageLoadBackgroundThreadNum(),
				c.getImageLoadBackgroundWorkMemory(),
				c.getImageLoadMemCacheBytesThumbnail(),
				c.getImageLoadMemCacheBytesView()
		);

		FileInfoFactory.enableZipFolder	= c.isEnableZipFolder();
		FileInfoFactory.enablePdfFolder	= c.isEnablePdfFolder();

		FileInfoZipManager.encoding = c.getZipFileEncoding();
		FileInfoZipManager.cache.setLimit( c.getZipFileCacheNum() );
		// The info cache holds twice as many entries as the PDF cache; e.g. a configured size of 5
		// gives limits of 10 and 5.
		FileInfoPDFManager.infoCache.setLimit( c.getImageLoadPdfCacheSize() * 2 );
		FileInfoPDFManager.pdfCache.setLimit( c.getImageLoadPdfCacheSize() );

		Sen.useMigemoDictType = c.getSenUseMigemoDict();

		FileCacheManager.instance().setCacheLimit( c.getThumnailFileCacheCount() );

		FileInfoList.hideNameRegExp	= c.getMainWindowHideRegExp();
		FileInfoList.hideFiles		= c.isMainWindowHideFiles();

		// Checked only when assertions are enabled; otherwise the name is stored as configured.
		assert ImageLoader.getAllPlugins().containsKey( c.getImageLoaderDefaultPlugin() );
		ImageLoader.defaultPlugin = c.getImageLoaderDefaultPlugin();

		ImageLoader.setExtPluginNameMap( c.getImageLoaderPlugins() );

		ImageTypeConverter.backgroundColor =  c.getImageLoadBackgroundColor();

		ImageLoaderPluginAWTToolkit.outputBufferedImageType = c.getImageLoaderAWTToolkitImageType();
		// The converter and ImageLoader2 get the same configured background colour.
		ImageLoader2.backgroundColor = c.getImageLoadBackgroundColor();
		ImageLoader2.type			 = c.getImageTypeConverterType();

		//ソート順の設定
		FileInfoComparator.customCmp.init(
				c.isMainWindowSortCustomIgnoreCase(),
				c.isMainWindowSortCustomIgnoreHiraKata(),
				c.isMainWindowSortCustomIgnoreZenHan(),
				c.isMainWindowSortCustomSymbolFirst(),
				null,
				c.isMainWindowSortCustomcnvSjis()
		);
		// Replaces the comparator with one built on the configured file-name encoding, after the
		// shared custom comparator above has been initialised.
		FileInfo.cmp = new FileInfoComparator( c.getMainWindowSortFileEncode() );

		//tooltipの設定
		ListPanelToolTip.autoHideDelay = c.getMainWindowMigemoTooltipHideDelay();

		//Migemoのキーボード入力タイムアウト設定
		MigemoKeyHandler.setInputTimeoutMilli( c.getMainWindowMigemoKeyTimeout() );

		//ViewWindow
		ZoomLevel.zoomInRatio				= c.getViewWindowZoomInRatio();
		// Ratios used by the view window for zooming and moving.
		ZoomLevel.zoomOutRatio				= c.getViewWindowZoomOutRatio();
		ImageLocation.moveRatio			= c.getViewWindowMoveRatio();
	}

	public static Image getAppIcon(){
		// Loaded from the classpath next to MainWindow through SWTResourceManager, which main
		// disposes in its finally block.
		return SWTResourceManager.getImage(MainWindow.class, "ComicViewerJ2.png");
	}

	public static Clipboard getClipboard(){
		return CLIPBOARD;
	}

	public static SWTMigemoKeyHandler getMigemoKey(){
		return MIGEMO_KEY;
	}

	/**
	 * MainWindowクラス処理時に呼ばれる
	 * 必ず app.main -> main window -> サブ window という呼び出し順序にすること
	 */
	public static void initializeByMainWindow() {
		Log.start();

		// The clipboard is created only once, so repeated calls keep the same instance.
		if(Main.CLIPBOARD == null) {
			Main.CLIPBOARD = new Clipboard(Display.getDefault());
		}
	}

	/**
	 * Sets the text, then dispatches pending events until none remain so the splash repaints
	 * before the next slow start-up step; the loop also stops if the splash is disposed.
	 */
	public static void setSplashMessage(String msg){
		Log.start(msg);
		splash.setMessage(msg);
		while( ! splash.isDisposed() ) {
			if(! splash.getDisplay().readAndDispatch()) {
				return;
			}
		}
	}

	public static void closeSplash(){
		splash.closeSplashWindow();
		// Cleared after closing, so setSplashMessage must not be called afterwards.
		splash = null;
	}

	public static void shutdownByMainWindow(Shell shell) {
		if(isShutdown) {
			// The guard keeps the wait and memory check from running twice.
			return; //重複に呼び出される可能性あり
		}
		isShutdown = true;
		Log.start();

		Config conf = Config.get();

		//終了するアプリ関連処理
		BackgroundImageLoader.instance().shutdown();

		//残ってるバックグランド処理の終了待ち（一定時間経過したらあきらめる）
		StopWatch sw = new StopWatch();
		// The stopwatch bounds the wait below by the configured shutdown timeout, in milliseconds.
		sw.start();
		while(true){
			//処理待ちのイベントがあれば先に処理する
			if( ! shell.isDisposed() && shell.getDisplay().readAndDispatch() ) {
				continue;
			}
			// Polls every 100 ms; e.g. with a 3000 ms timeout and loads that never finish, the
			// loop gives up after about 30 polls.
			try { Thread.sleep(100); } catch (InterruptedException e) { Log.e(e); }
			final int imageLoadWaitNum = BackgroundImageLoader.instance().getWaitNum();
			final int imageLoading     = BackgroundImageLoader.instance().getRunNum();
			Log.d( "imageLoadWaitNum = ", imageLoadWaitNum, ", imageLoading = ", imageLoading );

			// Leaves as soon as no load is queued or running.
			if( (imageLoadWaitNum + imageLoading) == 0 ) { break; }
			if( sw.getTime() > conf.getImageLoadBackgroundThreadShutdownTimeout() ) { break; } //タイムアウト
		}

		//メモリの解放状況のチェック
		System.gc(); //最後は強制的にGC動作させる
		// After the forced collection, a nonzero count of CachedImage instances is logged as an
		// error and reported as a debug message.
		if( CachedImage.instanceCount.get() != 0 ) {
			Log.e( "CachedImage instanceCount = ", CachedImage.instanceCount );
			GlobalErrorHandler.instance().setDebugMessage( "CachedImage instanceCount = " + CachedImage.instanceCount, null );
		}

		Log.d("end");
	}

	static class ThreadErrorHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * Logs the thread and the exception, then hands the exception to GlobalErrorHandler as a
		 * fatal message.
		 */
		public void uncaughtException(Thread t, Throwable e){
			Log.e("スレッドでキャッチされなかったエラー", t);
			Log.e(e);
			GlobalErrorHandler.instance().setFatalMessage("プログラム内部エラー", e);
		}
	}
}
