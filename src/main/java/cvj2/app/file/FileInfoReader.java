/*
 * Reads file attributes of a FileInfoList either in the caller's thread under a time limit or on
 * one daemon background thread. Background requests share one queue; any newly queued item makes
 * the thread stop its current list, save it in cancelResumeItem and move on. cancelBg queues a
 * NULL_LIST placeholder to force that stop, and resumeBg queues the saved item again.
 */
package cvj2.app.file;

import cvj2.app.Config;
import cvj2.app.gui.util.GlobalErrorHandler;
import cvj2.app.gui.util.MsgBox;
import cvj2.file.fs.FileInfoList;
import cvj2.gui.swt.util.WaitCursor;
import cvj2.util.Log;

import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.time.StopWatch;
import org.eclipse.swt.widgets.Shell;

public class FileInfoReader
{
	/**
	 * The constructor starts the thread before the static block assigns workQueue; the thread's
	 * first use of that field waits until class initialization is done.
	 */
	private static FileInfoReader instance = new FileInfoReader();
	private static LinkedBlockingQueue<BgItem> workQueue;
	/**
	 * Written by the background thread and read and cleared by callers; only the latest stopped
	 * item is kept.
	 */
	private static volatile BgItem cancelResumeItem;

	static
	{
		workQueue = new LinkedBlockingQueue<>();
	}

	public static FileInfoReader instance()
	{
		return instance;
	}

	private FileInfoReader()
	{
		Thread t = new BgThread();
		t.setName("FileInfoReader");
		t.setDaemon(true);
		t.start();
	}

	/***********************************
	 * ファイルの一覧画面などを作成前に、
	 * ファイルのlastModified()などの情報を読み込む。
	 * 既に取得済みの場合は何もしない。
	 * 試行時間内に読み終わらなかった場合は、残り時間を表示して続行するか確認する。
	 *
	 * @param shell
	 * @param list
	 * @return true:読み込み完了 false:キャンセル
	 */
	public boolean tryReadFg(Shell shell, final FileInfoList list)
	{
		int remainMs = WaitCursor.start(shell, new WaitCursor.Work<Integer>()
		{
			@Override
			public Integer run()
			{
				return readFg(list, Config.get().getFileInfoReadInitializeTryTime(),
						Config.get().getFileInfoReadInitializeTryItemRatio());
			}
		});
		//中断したバックグラウンド読み込みを再開
		resumeBg();
		// remainMs is readFg's projected total time, so an estimate of 4950 ms shows as 4 seconds
		// after integer division.
		if (remainMs > 0) {
			boolean ret = MsgBox.okCancel("ソート",
					String.format("名前や拡張子以外で並べ替えを行うにはディレクトリ内の全てのファイルの詳しい属性が必要です。\n"
					+ "ファイルの並べ替えに必要な情報の取得に、あと %d 秒くらいかかりそうです。\n\n"
					+ "続けますか？", remainMs / 1000));
			if (!ret) {
				return false;
			}
		}
		WaitCursor.start(shell, new WaitCursor.Work<Object>()
		{
			@Override
			public Object run()
			{
				readAllFg(list);
				return null;
			}
		});
		//中断したバックグラウンド読み込みを再開
		resumeBg();
		return true;
	}

	private void readAllFg(FileInfoList list)
	{
		cancelBg();
		// A limit of MAX_VALUE and a ratio of 1 mean readFg reads every remaining item and returns
		// 0.
		int ret = readFg(list, Integer.MAX_VALUE, 1);
		assert ret == 0;
	}

	/**
	 * 要素のファイル情報を取得。
	 *
	 * @param list
	 * @param tryTimeMs 試行時間（ミリ秒）
	 * @param tryItemRatio 試行時間内に読み込むべき要素の割合
	 * @return ret=0 : 読み込み完了
	 * 		   ret>0 : 見積もり所要時間（ミリ秒）
	 */
	private int readFg(FileInfoList list, int tryTimeMs, double tryItemRatio)
	{
		cancelBg();
		StopWatch sw = new StopWatch();
		sw.start();
		int notInitCount = 0;
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isAttributeInitialized()) {
				notInitCount++;
			}
		}
		if (notInitCount <= 0) {
			return 0;
		}
		// Starting at 1 keeps finishRatio above zero. Example: 1000 unread items, a 500 ms limit
		// and ratio 0.5; with initCount 101 at about 500 ms, finishRatio is 0.101 and the result
		// is about 4950 ms.
		int initCount = 1;
		for (int i = 0; i < list.size(); i++) {
			if (sw.getTime() > tryTimeMs) {
				double finishRatio = (double) initCount / notInitCount;
				if (finishRatio < tryItemRatio) {
					return (int) (sw.getTime() / finishRatio);
				}
				//割合を満たしていれば以降は中断せず最後まで読み込む
				tryTimeMs = Integer.MAX_VALUE;
			}
			if (!list.get(i).isAttributeInitialized()) {
				list.get(i).lastModified();
				initCount++;
			}
		}
		return 0;
	}

	public void readBg(FileInfoList list, Observer observer)
	{
		try {
			workQueue.put(new BgItem(list, observer));
		} catch (InterruptedException e) {
			Log.e(e);
			throw new RuntimeException(e);
		}
	}

	public void cancelBg()
	{
		try {
			workQueue.put(new BgItem(FileInfoList.NULL_LIST, null));
		} catch (InterruptedException e) {
			Log.e(e);
			throw new RuntimeException(e);
		}
	}

	public void resumeBg()
	{
		BgItem i = cancelResumeItem;
		if (i == null) return;
		cancelResumeItem = null; // 再開したので保存を消す。再び中断されればまた保存される
		try {
			workQueue.put(i);
		} catch (InterruptedException e) {
			Log.e(e);
			throw new RuntimeException(e);
		}
	}

	private static class BgItem
	{
		FileInfoList list;
		Observer observer;

		public BgItem(FileInfoList list, Observer observer)
		{
			this.list = list;
			this.observer = observer;
		}
	}

	private static class BgThread extends Thread
	{
		Config config = Config.get();
		StopWatch sw = new StopWatch();

		@Override
		public void run()
		{
			try {
				while (true) {
					read();
				}
			} catch (Throwable e) {
				Log.e(e);
				GlobalErrorHandler.instance().setFatalMessage(
						"ファイル情報の読み込み中にプログラム内部エラーが発生しました", e);
			}
		}

		private void read() throws InterruptedException
		{
			sw.reset();
			sw.start();
			BgItem item = workQueue.take();
			FileInfoList list = item.list;
			for (int i = 0; i < list.size(); i++) {
				// Any queued item, including a cancelBg placeholder, stops this list before its
				// next element.
				if (workQueue.peek() != null) {
					//新しい要求が来たら中断し、再開用に保存しておく
					cancelResumeItem = item;
					break;
				}
				list.get(i).lastModified();
				// Once a slice runs past the configured work time, observers are notified on this
				// thread, then it sleeps for the configured time and starts a new slice.
				if (sw.getTime() > config.getFileInfoReadBackgroundWorkTime()) {
					if (item.observer != null) {
						item.observer.update(null, null);
					}
					sleep(config.getFileInfoReadBackgroundSleepTime());
					sw.reset();
					sw.start();
				}
			}
			if (item.observer != null) {
				item.observer.update(null, null);
			}
		}
	}
}
