/*
 * Counting gate that lets threads reserve amounts from a shared memory budget, admitting waiters
 * strictly in arrival order. get queues the caller and waits on LOCK_OBJ until that thread is at
 * the head and either its request fits or no thread holds a reservation. It then records the
 * reservation under the thread id. release returns that amount and wakes every waiter. A thread
 * holds at most one reservation and must release it itself.
 */
package cvj2.util;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

public class MemorySizeMutex {
    private final Queue<Thread> waiters = new ConcurrentLinkedQueue<Thread>();
    /**
     * Thread id to reserved size; release looks up the calling thread here to know how much to
     * give back.
     */
    private final Map<Long, Long> getterIds = new ConcurrentSkipListMap<Long, Long>();

    private volatile long limit;

    private volatile long remainMemory;

    private Object LOCK_OBJ = new String("LOCK_OBJ");

    public MemorySizeMutex(long limit) {
        assert limit >= 0;
        this.limit = limit;
        remainMemory = limit;
    }

    /**
     * Shifting remainMemory by the difference keeps current reservations counted. For example,
     * limit 100 with 70 used (30 remaining) and newLimit 50 leaves remainMemory at -20 until
     * releases catch up.
     */
    public void setLimit(long newLimit) {
        assert newLimit >= 0;
        synchronized (LOCK_OBJ) {
            long plus = newLimit - limit;
            remainMemory += plus;
            limit = newLimit;
        }
    }

    public long getLimit() {
        return limit;
    }

    public long getUsedMemory() {
        synchronized (LOCK_OBJ) {
            return limit - remainMemory;
        }
    }

    public void get(long size) throws InterruptedException {
        assert size >= 0;
        synchronized (LOCK_OBJ) {
            assert !getterIds.containsKey(Thread.currentThread().getId());
            assert !waiters.contains(Thread.currentThread());
            waiters.add(Thread.currentThread());

            boolean wait = false;

            while (true) {
                boolean iamFirst = waiters.peek() == Thread.currentThread();
                boolean enoughMemory = remainMemory - size >= 0;
                boolean nobodyGot = getterIds.size() == 0;

                // 誰もgetしてなければとりあえずロックする
                if (iamFirst && (nobodyGot || enoughMemory)) {
                    if (wait) {
                        Log.d("got memory");
                    }
                    Thread me = waiters.poll();
                    assert me == Thread.currentThread();

                    assert !getterIds.containsKey(Thread.currentThread().getId());

                    getterIds.put(Thread.currentThread().getId(), size);
                    remainMemory -= size;

                    break;
                }
                if (!wait) {
                    Log.d("wait for memory: ", size, ", limit = ", limit, ", ramainMemory = ", remainMemory);
                    wait = true;
                }
                try {
                    // wait releases LOCK_OBJ; release and interrupted waiters call notifyAll, and
                    // each woken thread re-checks both its queue position and the budget in the
                    // loop.
                    LOCK_OBJ.wait();
                } catch (InterruptedException e) {
                    // 割り込まれたら待ち行列から抜け、次の待ち手に順番を回す
                    waiters.remove(Thread.currentThread());
                    LOCK_OBJ.notifyAll();
                    throw e;
                }
            }
        }
    }

    public void release() {
        synchronized (LOCK_OBJ) {
            if (waiters.size() > 0) {
                Log.d("release memory");
            }
            // Only a thread that completed get has an entry; without one, the assertion fails, or
            // with assertions off, unboxing the null size throws NullPointerException.
            Long size = getterIds.remove(Long.valueOf(Thread.currentThread().getId()));
            assert size != null;
            remainMemory += size;
            LOCK_OBJ.notifyAll();
        }
    }
}
