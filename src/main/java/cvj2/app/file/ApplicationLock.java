/*
 * Detects whether another running instance of the program exists by taking an exclusive lock on a
 * file in the configuration directory; isFirstApp reports the result of initialize, and close
 * releases the lock by closing the file.
 */
package cvj2.app.file;

import cvj2.app.ParseArg;
import cvj2.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.commons.io.IOUtils;

/***************************************
 * ファイルロックを利用して多重起動を検出するクラス．
 * 本クラスでは起動ロックの取得のみ行い，起動のコントロールは外部で行う．
 */
public class ApplicationLock
{
	//設定ディレクトリ上のロックファイルのファイル名
	private static String LOCK_FILENAME = "lock.dat";

	//唯一のインスタンス
	private static ApplicationLock instance = new ApplicationLock();

	//このインスタンスが保持するファイル
	private RandomAccessFile file;

	private ApplicationLock()
	{
		//プライベートコンストラクタ
	}

	public static ApplicationLock instance()
	{
		return instance;
	}

	/**
	 * ロック用ファイルを作成しオープンした後、排他ロックを取得する。
	 * 既に他プロセスがロックを取得している場合は、排他ロック取得に失敗する。
	 *
	 * @return ロック取得に成功したかどうか
	 */
	public boolean initialize()
	{
		Log.start();
		boolean success = false;
		try {
			final File lockFile = new File(ParseArg.configDir, LOCK_FILENAME);
			lockFile.createNewFile();
			if (!lockFile.isFile()) {
				throw new IOException("ロックファイルを作成できません: " + lockFile);
			}
			file = new RandomAccessFile(lockFile, "rws");
			// tryLock returns null instead of waiting when another program holds the lock; the
			// FileLock is not kept, and the lock lasts while the channel stays open.
			FileLock lock = file.getChannel().tryLock();
			if (lock != null) {
				success = true;
			}
		} catch (IOException e) {
			Log.d(e);
		} finally {
			Log.d(success ? "lock successed" : "other application started");
			// On failure the file is closed and cleared, so isFirstApp returns false.
			if (!success && file != null) {
				IOUtils.closeQuietly(file);
				file = null;
			}
		}
		return success;
	}

	public void close() throws IOException
	{
		if (file != null) {
			file.close();
		}
	}

	public boolean isFirstApp()
	{
		return file != null;
	}
}
