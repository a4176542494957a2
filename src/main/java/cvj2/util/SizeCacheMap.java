/*
 * Size-bounded cache that evicts least recently used entries once the summed entry sizes exceed a
 * limit. Each entry carries an id drawn from a rising counter. keyIdMap finds a key's id, and the
 * TreeMap idValMap orders entries by id, so its first key is the oldest use. Reads and overwrites
 * go through findContainer, which moves the entry to a fresh id. checkLimit then removes entries
 * from the lowest id upward, telling the optional callback about each. put computes the size
 * outside the lock and hands off to the synchronized put_sync.
 */
package cvj2.util;

import java.util.HashMap;
import java.util.TreeMap;

public class SizeCacheMap<K, V extends SizeCountable> {
    private long limit;

    /**
     * Receives every evicted entry and, when callbackOnOverwrite is set, the old value each time a
     * key is replaced.
     */
    private RemoveCallback<K, V> callback;

    private boolean callbackOnOverwrite;

    private long totalBytes;

    /**
     * Ids only increase, so a higher id always means a more recent use.
     */
    private long curId = 0;

    private class Container {
        K key;
        V val;
        long size;

        Container(K k, V v, long size) {
            this.key = k;
            this.val = v;
            this.size = size;
        }
    }

    public interface RemoveCallback<K, V extends SizeCountable> {
        void removed(K key, V val, long size);
    }

    private HashMap<K, Long> keyIdMap = new HashMap<K, Long>();

    private TreeMap<Long, Container> idValMap = new TreeMap<Long, Container>();

    public SizeCacheMap(long limit, RemoveCallback<K, V> callback, boolean callbackOnOverwrite) {
        assert limit >= 0;
        this.limit = limit;
        this.callback = callback;
        this.callbackOnOverwrite = callbackOnOverwrite;

        // コールバック無しでcallbackOnOverwriteを指定するのは不正
        assert callback == null && !callbackOnOverwrite || callback != null;
    }

    public SizeCacheMap(long limit) {
        this(limit, null, false);
    }

    /**
     * Unlike get, this check does not refresh the entry's recency.
     */
    public synchronized boolean exists(K key) {
        assert key != null;
        return keyIdMap.containsKey(key);
    }

    public synchronized V get(K key) {
        assert key != null;
        Container c = findContainer(key);
        if (c != null) {
            return c.val;
        }
        return null;
    }

    public void put(K key, V val) {
        assert key != null;
        assert val != null;
        // Sizes below 1 are raised to 1, so through put every entry counts toward the limit and a
        // limit of 0 evicts all of them.
        long size = Math.max(1, val.getObjectBytes());
        put_sync(key, val, size);
    }

    /**
     * On overwrite the container, already moved to the newest id by findContainer, is reused and
     * totalBytes adjusted by the size change. If one value alone exceeds the limit, checkLimit
     * evicts the others and then that entry too: limit 100 with a 150-byte value leaves the map
     * empty.
     */
    public synchronized void put_sync(K key, V val, long valSize) {
        Container c = findContainer(key);
        if (c != null) {
            totalBytes -= c.size;
            if (callbackOnOverwrite) {
                if (callback != null) {
                    callback.removed(key, c.val, c.size);
                }
            }
            totalBytes += valSize;
            c.size = valSize;
            c.val = val;
            checkLimit();
            return;
        }
        Long id = newId();
        keyIdMap.put(key, id);
        idValMap.put(id, new Container(key, val, valSize));
        totalBytes += valSize;
        checkLimit();
    }

    private Container findContainer(K key) {
        assert keyIdMap.size() == idValMap.size();
        Long id = keyIdMap.get(key);
        if (id != null) {
            // The reinsert is skipped when the key already holds the newest id, sparing a remove
            // and put for repeated hits.
            if (!idValMap.lastKey().equals(id)) {
                id = idUpdate(key, id);
            }
            assert idValMap.containsKey(id);
            return idValMap.get(id);
        }
        return null;
    }

    // id発行
    private Long newId() {
        return curId++;
    }

    // 最新idに更新
    private Long idUpdate(K key, Long id) {
        Container cont = idValMap.remove(id);
        assert cont.key.equals(key);
        Long id2 = keyIdMap.remove(key);
        assert id.equals(id2);

        id = newId();
        keyIdMap.put(key, id);
        idValMap.put(id, cont);
        return id;
    }

    /**
     * Evicts from the lowest id, the least recently used entry. For example, limit 10 holding A(4)
     * and B(4) plus a new C(4) totals 12, so A is removed and the total drops to 8.
     */
    private void checkLimit() {

        while (totalBytes > limit) {
            assert idValMap.size() > 0;
            Long id = idValMap.firstKey();
            Container cont = idValMap.remove(id);
            Long id2 = keyIdMap.remove(cont.key);
            assert id.equals(id2);
            assert keyIdMap.size() == idValMap.size();
            totalBytes -= cont.size;
            if (callback != null) {
                callback.removed(cont.key, cont.val, cont.size);
            }
        }
    }

    public synchronized void setLimit(long limit) {
        assert limit >= 0;
        this.limit = limit;
        checkLimit();
        assert limit > 0 || keyIdMap.size() == 0 && idValMap.size() == 0;
    }

    public synchronized long getLimit() {
        return limit;
    }

    public synchronized long getTotalBytes() {
        return totalBytes;
    }

    public synchronized int size() {
        return keyIdMap.size();
    }

    /**
     * Reuses eviction with a zero limit so the callback fires for every removed entry, then
     * restores the caller's limit.
     */
    public synchronized void clear() {
        long orgLimit = limit;
        limit = 0;
        checkLimit();
        limit = orgLimit;
    }
}
