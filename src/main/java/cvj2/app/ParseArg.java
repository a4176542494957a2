/*
 * Parses the command line into static fields that main reads next: the -p option replaces the
 * config directory, and every remaining argument becomes an initial directory. The defaults hold
 * until parse runs.
 */
package cvj2.app;

import cvj2.app.gui.util.MsgBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.SystemUtils;

/**
 * コマンドライン引数を保持するクラス。
 */
public class ParseArg {
	/**
	 * The default config directory is .ComicViewerJ2 in the user's home.
	 */
	public static File			configDir			= new File( SystemUtils.getUserHome(), ".ComicViewerJ2").getAbsoluteFile();
	public static List<File>	initDirs			= new ArrayList<File>();
	public static File			appDir				= SystemUtils.getUserDir().getAbsoluteFile();
	/**
	 * Resolved against the working directory, like appDir.
	 */
	public static File			javaMaxMemFile		= new File( SystemUtils.getUserDir(), "JAVA_MAX_MEM.TXT" ).getAbsoluteFile();

	private ParseArg(){}

	public static boolean parse( String... args ) {
		//オプションの設定
		Options opt = new Options();
		opt.addOption("p", true, "設定ファイルディレクトリ");

		// 結果格納用変数
		CommandLine commandLine;

		//解析実行
		try {
			commandLine = new BasicParser().parse(opt, args);
		} catch (ParseException e) {
			MsgBox.error("コマンドライン引数エラー", "コマンドライン解析中にエラーが発生しました\n" + e.getMessage());
			// Returning false makes main stop before loading the config.
			return false;
		}

		// 設定ファイルディレクトリ解析
		if (commandLine.hasOption("p")) {
			String dirname = commandLine.getOptionValue("p");
			// e.g. "-p conf a b" makes configDir the absolute path of conf and initDirs [a, b];
			// the initial directories are kept as given, not made absolute.
			configDir = new File(dirname).getAbsoluteFile();
		}

		// 初期ディレクトリ
		for( String f : commandLine.getArgs() ) {
			initDirs.add(new File(f));
		}

		return true;
	}
}
