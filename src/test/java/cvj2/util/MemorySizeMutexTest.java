/*
 * Fills most of a MemorySizeMutex and queues a large request ahead of a small one. It then checks
 * that interrupting the large request lets the small one go ahead.
 */
package cvj2.util;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** 作業メモリーの割り当て: 待っている間に割り込まれたスレッド */
public class MemorySizeMutexTest {

	/**
	 * Takes size, counts the latch down and releases. An interrupt while waiting ends the thread
	 * without counting down.
	 */
	private static Thread waiter(MemorySizeMutex mutex, long size, CountDownLatch got) {
		Thread t = new Thread(() -> {
			try {
				mutex.get(size);
				got.countDown();
				mutex.release();
			} catch (InterruptedException e) {
				// 取り消された
			}
		});
		t.start();
		return t;
	}

	@Test
	public void anInterruptedWaiterLeavesTheQueue() throws Exception {
		MemorySizeMutex mutex = new MemorySizeMutex(100);
		// Only 20 of 100 stay free, so the request for 50 has to wait.
		mutex.get(80);
		Thread first = waiter(mutex, 50, new CountDownLatch(1));
		// The sleeps make the 50 request queue before the 10 request.
		Thread.sleep(200);
		CountDownLatch got = new CountDownLatch(1);
		waiter(mutex, 10, got);
		Thread.sleep(200);
		// 先頭の待ち手が取り消されると、残りの 20 で次の待ち手が進む
		first.interrupt();
		assertTrue(got.await(5, TimeUnit.SECONDS));
		// Releases the 80 held by the test thread.
		mutex.release();
	}
}
