/*
 * Fills the shared Sen analysis cache ahead of searches, using one daemon thread of below-normal
 * priority that the constructor starts. analyze raises the cache limit for the list's size and
 * queues the request. The thread takes requests in order and tags each element's converted string.
 */
package cvj2.migemo;

import cvj2.util.Log;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sen.foundIn のバックグランドでの事前分析処理。
 * バックグランド処理実行中に、同じインスタンスに対して再度 analyze(List, StringConverter) を呼び出された場合は、前回のリクエストの処理は中断される。
 *
 */
public class SenBackgroundAnalyzer {

	private class TaskElement {
		List list;
		ListSearch.StringConverter cnv;
		public TaskElement(List list, ListSearch.StringConverter cnv) {
			this.list = list;
			this.cnv = cnv;
		}
	}
	private BlockingQueue<TaskElement> queue = new LinkedBlockingQueue<TaskElement>();

	private class BgThread extends Thread {
		public void run()
		{
			Log.ut_start();
			
			try {
				while (true) {
					TaskElement elm = queue.take();
					
					Log.ut("analyze start: ", elm.list.size());
					for (int i = 0; i < elm.list.size(); i++) {
						sen.analyze(elm.cnv.cnv(elm.list.get(i)));
						// A newer request cuts this pass short, so when several requests are
						// queued, only the last one gets a full pass.
						if (queue.size() > 0) {
							break;
						}
					}
					Log.ut("analyze end: cache.size = ", Sen.analyzeCache.getLimit());
				}
			} catch (InterruptedException e) {
				// An interrupt ends the loop, and the thread with it.
				throw new RuntimeException(e);
			}
		}
	}
	private BgThread bgThread;
	/**
	 * Field initializers run before the constructor body, so sen and queue already exist when the
	 * thread starts.
	 */
	private Sen sen = new Sen(false);
	
	/**
	 * コンストラクタ
	 */
	public SenBackgroundAnalyzer()
	{
		Log.ut_start();
		
		bgThread = new BgThread();
		bgThread.setDaemon(true);
		bgThread.setPriority(Thread.NORM_PRIORITY - 1);
		bgThread.setName("SenAnalyze");
		bgThread.start();
	}
	
	/**
	 * リストに対するバックグランド分析リクエスト。
	 * @param list
	 * @param cnv
	 */
	public <E> void analyze(final List<E> list, final ListSearch.StringConverter<E> cnv)
	{
		Log.ut_start("list.size = ", list.size());

		Sen.updateAnalyzeCacheSize(list.size());
		
		try {
			queue.put(new TaskElement(list, cnv));
		} catch (InterruptedException e) {
			Log.e(e);
			throw new RuntimeException(e);
		}

	}
}
