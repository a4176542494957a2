/*
 * Keeps at most limit key-value pairs and evicts the least recently used ones first. Each key gets
 * a sequence number from curId, stored in keyIdMap. idValMap orders entries by that number, so its
 * first key is the oldest entry. Reading through get or overwriting through put moves an entry to
 * a fresh, highest number. Adding a new key can push the size over the limit, and checkLimit then
 * drops the lowest numbers, passing each dropped pair to the optional callback. Public methods are
 * synchronized, and the private helpers rely on being called under that lock.
 */
package cvj2.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * サイズが制限されたマップです
 * キャッシュ等に利用します。参照・追加されてから最も時間の経った要素から順に、
 * 上限を超えた分が内部的に破棄されます
 * @param <K>
 * @param <V>
 */
public class CacheMap<K, V> {

    /** 要素が削除されるときのコールバック */
    private RemoveCallback<K, V> callback;

    /** 削除通知をOverwriteの時にも出すか(callback!=nullの時のみ利用有効) */
    private boolean callbackOnOverwrite;

    /**
     * 追加カウンタ。これが登録・参照のたびにインクリメントされます
     * @see CacheMap#idValMap
     */
    private long curId = 0;

    /** 登録コンテナ */
    private class Container {
        K key;
        V val;
        /** 登録用コンストラクタ */
        Container(K key, V val) {
            this.key=key;
            this.val=val;
        }
    }

    /**
     * 要素削除時に実行されるコールバック
     * @param <K> K
     * @param <V> V
     */
    public interface RemoveCallback<K, V> {
        void removed(K key, V val);
    }

    /** コンテナ直接アクセス用マップ (同期は必要) */
    private HashMap<K, Long> keyIdMap = new HashMap<K, Long>();

    /** ID順のマップ、このIDはインクリメント方式のカウンタ */
    private TreeMap<Long, Container> idValMap = new TreeMap<Long, Container>();

    /** 有効数 */
    private int limit;

    /**
     * 初期化します
     * @param limit 最大数
     * @param callback 削除時のリムーブコール
     * @param callbackOnOverwrite 削除通知をOverwriteの時にも出すか(callback!=nullの時のみ利用有効)
     */
    public CacheMap(int limit, RemoveCallback<K, V> callback, boolean callbackOnOverwrite) {
        // A limit below one is rejected only when assertions are enabled; setLimit accepts any
        // value.
        assert(limit >= 1);
        this.limit = limit;
        this.callback = callback;
        this.callbackOnOverwrite = callbackOnOverwrite;
        // Asking for overwrite notifications without a callback trips this assertion.
        assert(callback == null && callbackOnOverwrite == false ||
               callback != null);
    }

    /**
     * 初期化します。コールバックは使用しません
     * @param limit 最大数
     */
    public CacheMap(int limit) {
        this(limit, null, false);
    }

    /** 
     * 登録されているすべてのキーとバリューを古い順に列挙します。各コレクションは
     * 呼び出し者側で初期化されている必要があります.
     * @param keys 列挙先キーコレクション、不要な場合はnull
     * @param vals 列挙先バリューコレクション、不要な場合はnull
     */
    public synchronized void getAll(ArrayList<K> keys, ArrayList<V> vals) {
        // TreeMap iteration runs in ascending sequence number, so both lists receive entries
        // oldest first. Listing them does not refresh any entry's position.
        for (Long id: this.idValMap.keySet()) {
            Container c = this.idValMap.get(id);
            if (vals != null) vals.add(c.val);
            if (keys != null) keys.add(c.key);
        }
    }

    /** 各種情報を出力します */
    public synchronized void dump() {
        Log.start();
        Log.d("keyIdMap.size = ", this.keyIdMap.size());
        for (K key: this.keyIdMap.keySet()) {
            Log.d("key = ", key, "", this.keyIdMap.get(key));
        }
        Log.d("idValMap.size = ", this.idValMap.size());
        for (Long id: this.idValMap.keySet()) {
            Container co = this.idValMap.get(id);
            Log.d("", id, ", key = ", co.key, ", val = ", co.val);
        }
    }

    /** 
     * 指定されたキーが存在するかを返す
     * @param key K 
     * @return キーが存在するか 存在すればtrue
     */
    public synchronized boolean exists(K key) {
        assert(key != null);
        
        // Unlike get, this check leaves the entry's recency unchanged.
        return this.keyIdMap.containsKey(key);
    }

    /**
     * 指定されたキーのバリューを削除し、そのバリューを返します。
     * キーがない場合はnullが返ります
     * @param key K 
     * @return キーに指定されていたバリュー
     */
    public synchronized V remove(K key) {
        // exists also asserts that the key is non-null. Explicit removal notifies the callback
        // even when callbackOnOverwrite is false, and the callback runs while this object's lock
        // is held.
        if (!exists(key)) return null;

        Long id = this.keyIdMap.remove(key);
        Container c = this.idValMap.remove(id);
        assert(this.keyIdMap.size() == this.idValMap.size());
        assert(c.key.equals(key));
        if (this.callback != null) 
            this.callback.removed(key, c.val);
        return c.val;
    }

    /** 
     * 指定されたキーに関係付けられたバリューを返します
     * キーが存在ない場合はnullが返ります
     * @param key K 
     * @return バリュー
     */
    public synchronized V get(K key) {
        assert(key != null);

        // findContainer moves a found entry to the newest position, so a read protects it from the
        // next eviction.
        Container c = findContainer(key);
        if (c != null) return c.val;
        return null;
    }

    /**
     * キーに関連づくバリューを設定します
     * @param key K 
     * @param val V 
     */
    public synchronized void put(K key, V val) {
        assert(key != null);
        assert(val != null);
        
        // The lookup already refreshes the existing entry's position, so an overwrite keeps the
        // key but makes it newest. The size does not change, so no eviction check is needed.
        Container c = findContainer(key);
        if (c != null) {
            // The old value is reported before being replaced only when both the flag and a
            // callback are set.
            if (this.callbackOnOverwrite && this.callback != null) 
                this.callback.removed(key, c.val);
            c.val = val;
        }
        else {
            Long id = newId();
            keyIdMap.put(key, id);
            idValMap.put(id, new Container(key, val));
            // Example with limit 2: put a gets 0, put b gets 1, get a renumbers a to 2, put c gets
            // 3. The size 3 exceeds 2, so b at number 1 is evicted.
            checkLimit();
        }
    }


    /** 内部的なコンテナの検索 */
    private Container findContainer(K key) {
        assert(this.keyIdMap.size() == this.idValMap.size());

        // If the key already holds the highest number it is the newest and is returned without
        // renumbering. Otherwise idUpdate gives it a fresh number, and the lookup below uses that
        // new number.
        Long id = this.keyIdMap.get(key);
        if (id != null) {
            // 一番後ろのIDでなければ後ろへ移動する
            if (!this.idValMap.lastKey().equals(id))
                id = idUpdate(key, id);
            assert(this.idValMap.containsKey(id));
            return this.idValMap.get(id);
        }
        
        return null;
    }

    /** 
     * 新規のID発行
     */
    private Long newId() {
        // Numbers only grow and each refresh consumes one, so a newly issued number is above every
        // stored number.
        return this.curId++;
    }

    /** 指定されたキーのIDを最新IDの次に変更 */
    private Long idUpdate(K key, Long id) {
        // 情報を退避
        Container cont = this.idValMap.remove(id);
        assert(cont.key.equals(key));
        Long id2 = keyIdMap.remove(key);
        assert(id.equals(id2));

        // IDを更新して登録
        id = newId();
        // Both maps take the new number together, which keeps their sizes equal and each key
        // pointing at its own container.
        keyIdMap.put(key, id);
        idValMap.put(id, cont);

        // 新しいIDを返す
        return id;
    }

    /** 制限を超えていたら古いのから削除 */
    private void checkLimit() {
        // Evicts from the lowest number, the least recently added or read entry, until the size
        // fits; a limit of 0 empties the map. The callback fires for each evicted pair in
        // oldest-first order.
        while (this.keyIdMap.size() > this.limit) {
            Long id = this.idValMap.firstKey();
            Container cont = this.idValMap.remove(id);
            Long id2 = this.keyIdMap.remove(cont.key);
            assert(id.equals(id2));
            assert(this.keyIdMap.size() == this.idValMap.size());
            if (this.callback != null) 
                this.callback.removed(cont.key, cont.val);
        }
    }

    /**
     * 最大値を変更する
     * @param limit int
     */
    public synchronized void setLimit(int limit) {
        // Lowering the limit evicts the oldest surplus entries at once, with callbacks; raising it
        // evicts nothing.
        this.limit = limit;
        checkLimit();
        assert(limit > 0 || (this.keyIdMap.size() == 0 && this.idValMap.size() == 0));
    }

    /**
     * 最大値を取得する
     * @return int
     */
    public synchronized int getLimit() {
        return this.limit;
    }

    /**
     * すべてのデータをクリアする
     */
    public synchronized void clear() {
        // Setting the limit to zero reuses the eviction loop, so every entry is removed oldest
        // first and reported to the callback. The original limit is then restored.
        int orgLimit = this.limit;
        this.limit = 0;
        checkLimit();
        this.limit = orgLimit;
    }
    
}
