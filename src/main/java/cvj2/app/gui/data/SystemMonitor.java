/*
 * Samples JVM memory and background image loader statistics once per second on a daemon thread and
 * keeps the last hour of samples. initialize starts the thread, which waits for the next whole
 * second and then alternates getData and sleepToNext until it is interrupted. Each sample is
 * appended to a synchronized list that is trimmed from the front, and getDatas copies that list
 * into an array for readers on other threads.
 */
package cvj2.app.gui.data;

import cvj2.app.file.imgload.BackgroundImageLoader;
import cvj2.util.Log;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SystemMonitor {
	static private final int DATA_INTERVAL_SEC = 1;
	/**
	 * 3600 samples, which is one hour at the one-second interval.
	 */
	static private final int MAX_DATA_NUM = 60 * 60 / DATA_INTERVAL_SEC;

	static public class Data {
		public long time;

		/** 最大メモリ */
		public double maxMemoryMB;
		/** 空きメモリ */
		public double freeMemoryMB;
		/** 全メモリ */
		public double totalMemoryMB;

		/** バックグランドスレッドの待ち処理数 */
		public double bgWaitNum;
		/** バックグランドスレッドの実行中処理数 */
		public double bgRunNum;
		/** サムネイルキャッシュ数 */
		public double thumbnailCacheNum;
		/** イメージキャッシュ数 */
		public double imageCacheNum;
		/** イメージ展開バッファメモリ使用量 */
		public double bgWorkMemoryMB;
		/** バックグラウンドイメージデコードスループット */
		public double bgPixelThroughputMB;
		/** バックグラウンドイメージファイルIOスループット */
		public double bgFileThroughputMB;
		/** バックグラウンドイメージファイルIO数 */
		public double bgFileReadNum;
	}

	private class BgThread extends Thread {
		private long lastTime;
		/**
		 * Holds the previous getStat result and starts as all zeros, so the first sample's
		 * throughput fields equal the raw values at indices 5 to 7.
		 */
		private long[] lastStat = new long[8];

		@Override
		public void run() {
			Log.start();
			try {
				waitStart();
				while (true) {
					getData();
					sleepToNext();
				}
			} catch (InterruptedException e) {
				Log.d("interuppted");
			} finally {
				Log.d("end");
			}
		}

		private void waitStart() throws InterruptedException {
			lastTime = (new Date()).getTime();
			// Aligns sampling to whole seconds: at 12345 ms it sleeps 655 ms and records lastTime
			// as 12000.
			long sleep = 1000 - lastTime % 1000;
			lastTime = (lastTime / 1000) * 1000;
			Thread.sleep(sleep);
		}

		public void getData() {
			Data d = new Data();

			Runtime r = Runtime.getRuntime();
			long[] bgStat = BackgroundImageLoader.instance().getStat();

			d.time = (new Date()).getTime();
			d.maxMemoryMB = r.maxMemory() / 1024.0 / 1024.0;
			d.freeMemoryMB = r.freeMemory() / 1024.0 / 1024.0;
			d.totalMemoryMB = r.totalMemory() / 1024.0 / 1024.0;

			d.bgWaitNum = bgStat[0];
			d.bgRunNum = bgStat[1];
			d.thumbnailCacheNum = bgStat[2];
			d.imageCacheNum = bgStat[3];
			d.bgWorkMemoryMB = bgStat[4] / 1024.0 / 1024.0;
			// These three fields are differences between this sample and the previous one, so each
			// covers about one interval.
			d.bgPixelThroughputMB = (bgStat[5] - lastStat[5]) / 1024.0 / 1024.0;
			d.bgFileThroughputMB = (bgStat[6] - lastStat[6]) / 1024.0 / 1024.0;
			d.bgFileReadNum = bgStat[7] - lastStat[7];

			lastStat = bgStat;

			datas.add(d);
			// Drops the oldest samples so the list never holds more than MAX_DATA_NUM entries.
			while (datas.size() > MAX_DATA_NUM) {
				datas.remove(0);
			}
		}

		private void sleepToNext() throws InterruptedException {
			long now = (new Date()).getTime();
			// lastTime is the tick before the current one, so the next tick is two intervals after
			// it: with lastTime 12000 and a sample taken just after 13000, it sleeps until 14000
			// and lastTime becomes 13000. A late sample sleeps 0, and the schedule does not drift.
			long next = lastTime + DATA_INTERVAL_SEC * 2 * 1000;
			long sleep = Math.max(0, next - now);
			lastTime += DATA_INTERVAL_SEC * 1 * 1000;

			Thread.sleep(sleep);
		}
	}

	static private SystemMonitor instance = new SystemMonitor();
	static public SystemMonitor instance() {
		return instance;
	}

	private SystemMonitor() {
	}

	private BgThread thread;
	private List<Data> datas = Collections.synchronizedList(new LinkedList<Data>());

	public void initialize() {
		// Call this only once; the thread is a daemon so it does not keep the JVM running.
		assert (thread == null);

		thread = new BgThread();
		thread.setDaemon(true);
		thread.setName("SysMon");
		thread.start();
	}

	public Data[] getDatas() {
		return datas.toArray(new Data[] {});
	}
}
