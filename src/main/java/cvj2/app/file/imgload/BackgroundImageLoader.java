package cvj2.app.file.imgload;

import cvj2.app.Config;
import cvj2.file.fs.FileInfo;
import cvj2.util.Log;
import cvj2.util.MemorySizeMutex;
import cvj2.util.SizeCacheMap;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.swt.widgets.Display;

/**
 * Image background load manager.<br>
 * Memory cache is managed.<br>
 * Several image types are adopted for cache by thumbnail, view and more.<br>
 * Manage cache by using LRU pattern by Memory size.<br>
 */
public class BackgroundImageLoader {

    // ======================================================
    /**
     * Interface to be notified providing thumbnail has been generated.
     */
    public interface Notify {

        /**
         * Notify method called when loading completed.
         * @param fileOrDir target load file or directory
         */
        void stateChanged(FileInfo fileOrDir);
    }

    // ======================================================
    /** Lock object */
    final Object LOCK_OBJ = new String("LOCK_OBJ");

    /** Instance */
    private static BackgroundImageLoader instance = new BackgroundImageLoader();

    /** Is shutdown running */
    volatile boolean isShutdown = false;

    /** Background-threads */
    Set<BackgroundImageLoaderThread> threads = new HashSet<>();
    /** Max threads */
    volatile int maxThreads;

    /** working memory + cache of Image Data object */
    MemorySizeMutex workMemory = new MemorySizeMutex(Config.get().getImageLoadBackgroundWorkMemory());

    /** #each-task, Wait Task list, but managed by sorted by the task comparison. */
    TreeSet<BackgroundImageLoaderTask> waitTasks = new TreeSet<>();
    /** #each-task, Running Task list, but managed by sorted by the task comparison. */
    TreeSet<BackgroundImageLoaderTask> runTasks = new TreeSet<>();
    /** Wait tasks in queued order. */
    Queue<BackgroundImageLoaderTask> waitQueue = new LinkedList<>();

    /** Cache image list fo thumbnail image */
    SizeCacheMap<FileInfo, CachedImage> thumbCache = new SizeCacheMap<>(0L, new RmCallback(), true);
    /** Cache image list fo view image */
    SizeCacheMap<FileInfo, CachedImage> viewCache = new SizeCacheMap<>(0L, new RmCallback(), true);

    // stats
    final AtomicLong processedPixelBytes = new AtomicLong();
    final AtomicLong processedFileBytes = new AtomicLong();
    final AtomicLong processedFileNum = new AtomicLong();

    public long[] getStat() {
        synchronized (LOCK_OBJ) {
            // Sizes and counters are read in one hold of LOCK_OBJ, so the task counts match each
            // other. The array order is wait, run, thumb cache, view cache, used memory, then
            // pixel bytes, file bytes and file count.
            return new long[] { waitTasks.size(), runTasks.size(),
                thumbCache.size(), viewCache.size(),
                workMemory.getUsedMemory(),
                processedPixelBytes.get(), processedFileBytes.get(), processedFileNum.get(), };
        }
    }

    // ======================================================

    private class RmCallback implements SizeCacheMap.RemoveCallback<FileInfo, CachedImage> {

        @Override
        public void removed(final FileInfo key, final CachedImage val, long size) {
            Log.start(key, val);
            // Dispose image on the UI thread.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    // The entry is already gone from the cache when removed() runs, but dispose
                    // waits until the UI thread runs this runnable.
                    val.dispose();
                }
            });

        }
    }

    /**
     * Constructor
     */
    private BackgroundImageLoader() {
    }

    // ==============================================
    // #method static

    /**
     * Get Singleton instance.
     */
    public static BackgroundImageLoader instance() {
        // The instance is created when the class loads, but it has no threads until setup is
        // called.
        return instance;
    }

    // =======================================================
    // #method management

    /**
     * Launch worker thread.
     * Should be called just one time before used.
     * @param threadNum work thread count
     * @param workMemorySize max working memory size for working loading Image Data.
     * @param thumbCacheSize cache up Thumbnail Image size of SWT, Image
     * @param viewImageCacheSize cache up View Image size of SWT, Image
     */
    public void setup(int threadNum, long workMemorySize, long thumbCacheSize, long viewImageCacheSize) {
        Log.start(threadNum);

        // This check runs only when assertions are enabled.
        assert !isShutdown;

        synchronized (LOCK_OBJ) {
            maxThreads = threadNum;
            // Threads are only ever added here. A second call with a smaller count stops none of
            // them, and a call with the same count starts none.
            while (threads.size() < maxThreads) {
                BackgroundImageLoaderThread t = new BackgroundImageLoaderThread();
                t.start();
                threads.add(t);
            }
        }

        // The limits are set outside LOCK_OBJ, after the threads have started.
        workMemory.setLimit(workMemorySize);
        thumbCache.setLimit(thumbCacheSize);
        viewCache.setLimit(viewImageCacheSize);
    }

    /**
     * Just shutdown program.
     */
    public void shutdown() {
        Log.start();

        assert !isShutdown;

        synchronized (LOCK_OBJ) {
            // The flag and maxThreads are changed under LOCK_OBJ before notifyAll, so each woken
            // thread sees the shutdown state once it holds the lock.
            isShutdown = true;
            maxThreads = 0;
            // Each eviction goes through RmCallback, so every image is disposed later on the UI
            // thread, not during this call.
            thumbCache.setLimit(0L); // <- Dispose all thumbnail image.
            viewCache.setLimit(0L); // <- Dispose all view image.

            cancelAllTasks();
            // notifyAll, not notify, so that every idle worker wakes, not just one.
            LOCK_OBJ.notifyAll();
        }
    }

    /**
     * is program is shutdown or not.
     * @return is shutdown
     */
    public boolean isShutdown() {
        return isShutdown;
    }

    /**
     * Clear cache.
     */
    public void clearCache() {
        // Clearing does not take LOCK_OBJ, so queued tasks are not affected.
        thumbCache.clear();
        viewCache.clear();
    }

    /**
     * Get byte size of cached object.
     * @return byte size
     */
    public long getObjectBytesThumbnail() {
        return thumbCache.getTotalBytes();
    }

    /**
     * Get byte size of cached object.
     * @return byte size
     */
    public long getObjectBytesView() {
        return viewCache.getTotalBytes();
    }

    /**
     * Is exists task of load property.
     * @param prop target of task by load property to check of existance
     * @return is exist
     */
    public boolean existsTask(ImageLoadProperty prop) {
        // Each check locks separately. Only getImageOrStartTask already holds LOCK_OBJ, so only
        // there do both checks see one state.
        if (existsTask(runTasks, prop)) {
            return true;
        }
        if (existsTask(waitTasks, prop)) {
            return true;
        }
        return false;
    }

    /**
     * Is exists task for generating specified thumbnail of FileInfo object.
     * Both running and waiting tasks are checked.
     * @param f target of task to check of existance
     * @return is exist
     */
    public boolean existsThumbnailTask(FileInfo f) {
        assert f != null;

        return existsTask(ImageLoadProperty.createForThumbnail(f, false));
    }

    /**
     * Is running thumbnail task by FileInfo.
     * @param f target file or directory
     * @return is running
     */
    public boolean existsThumbnailRunTask(FileInfo f) {
        assert f != null;

        return existsTask(runTasks, ImageLoadProperty.createForThumbnail(f, false));
    }

    /**
     * Is exists task of load property.
     * @param tasks task list to search
     * @param prop target of task by load property to check of existance
     * @return is exist
     */
    private boolean existsTask(TreeSet<BackgroundImageLoaderTask> tasks, ImageLoadProperty prop) {
        // This throwaway task exists only to probe the sorted set. TreeSet.contains matches by the
        // task comparison, not by identity, so the notify target and cache can stay null because
        // this task is never run.
        BackgroundImageLoaderTask tmpTask = new BackgroundImageLoaderTask(prop, null, null);
        synchronized (LOCK_OBJ) {
            if (tasks.contains(tmpTask)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Is thumbnail object of FileInfo exists in cache.<br>
     * (Checked just cache, no matter /no consider active / queued task)
     * @param f target of task for checking of cache-exist
     * @return is exists in cache
     */
    public boolean existsInThumbCache(FileInfo f) {
        assert f != null;

        return thumbCache.exists(f);
    }

    /**
     * Find cached image.
     * @param f target file or directory
     * @return Image object.<br>
     *     (dispose called is needless)<br>
     *     null if requested image is not exist.
     */
    public CachedImage findViewCache(FileInfo f) {
        assert f != null;

        return viewCache.get(f);
    }

    /**
     * Get load properties of all active(+ waiting) task.
     * @return info of load properties
     */
    public Set<ImageLoadProperty> getAllTaskInfo() {
        Set<ImageLoadProperty> props = new HashSet<>();
        synchronized (LOCK_OBJ) {
            for (BackgroundImageLoaderTask t : waitTasks) {
                // Canceled tasks stay in the sets after cancel() and are left out here.
                if (!t.isCanceled()) {
                    props.add(t.getLoadProperty());
                }
            }
            for (BackgroundImageLoaderTask t : runTasks) {
                if (!t.isCanceled()) {
                    props.add(t.getLoadProperty());
                }
            }
        }
        return props;
    }

    /**
     * Get the number of active wait task.
     * @return the number of active wait task.
     */
    public int getWaitNum() {
        synchronized (LOCK_OBJ) {
            assert waitTasks.size() == waitQueue.size();

            int num = 0;
            for (BackgroundImageLoaderTask t : waitTasks) {
                if (!t.isCanceled()) {
                    num++;
                }
            }

            return num;
        }
    }

    /**
     * Get active run task number.
     * @return the number of active run task
     */
    public int getRunNum() {
        synchronized (LOCK_OBJ) {
            // Unlike getWaitNum, this count includes canceled tasks.
            return runTasks.size();
        }
    }

    /**
     * (Public method) Get thumbnail image.
     * If Thumbnail image is cached, that Image object is returned.
     * If thumbnail image is not exists, task of thumbnail generating is queued and return null result.
     * Caller must check the queued completion by notify and call again for getting specified thumbnail image.
     * @param fileOrDir target file or directory.
     * @param notify generating thumbnail of specified target completed, is called.
     * @param forceAddToThumbnailCache always add to Thumbnail cache wanted thumbnail size Image by specified.
     * @return Image object (dispose-calling is not needed)
     */
    public CachedImage getThumbnail(FileInfo fileOrDir, Notify notify, boolean forceAddToThumbnailCache) {
        Log.start(fileOrDir);
        return getImageOrStartTask(thumbCache,
            ImageLoadProperty.createForThumbnail(fileOrDir, forceAddToThumbnailCache),
            notify);
    }

    /**
     * (Public method) Get view image.
     * If view image is cached, that Image object is returned.
     * If view Image is not exists, task of view generating is queued and return null result.
     * Caller must check the queued completion by notify and call again for getting specified view image.
     * @param prop reference target of image
     * @param notify generating view-image of specified target completed, is called.
     * @return Image object (dispose-calling is not needed)
     */
    public CachedImage getViewImage(ImageLoadProperty prop, Notify notify) {
        Log.start(prop);
        return getImageOrStartTask(viewCache, prop, notify);
    }

    /**
     * Get image or if image is not exists, load image by background task.
     * @param cache task image cache
     * @param prop reference target of object load
     * @param notify A method to be called when Background task is completed.
     * @return object of target
     */
    private CachedImage getImageOrStartTask(SizeCacheMap<FileInfo, CachedImage> cache,
            ImageLoadProperty prop, Notify notify) {
        // After shutdown nothing is queued and every request gets null, including requests for
        // images still in the cache.
        if (isShutdown) {
            return null;
        }

        // return the cached image only if it matches the requested load property.
        if (prop.isForceAddToThumbnailCache() == false) {
            // When forceAddToThumbnailCache is set, the cache is skipped, so a task is queued even
            // if an image is already cached.
            CachedImage img = cache.get(prop.getFileOrDir());
            // A cached entry for the same file may come from a different load property. A mismatch
            // falls through and queues a new task instead of returning that image.
            if (img != null && img.equalsProperty(prop)) {
                return img;
            }
        }

        synchronized (LOCK_OBJ) {
            // The duplicate check and the add below share one hold of LOCK_OBJ, so two callers
            // asking for the same property queue only one task. The inner existsTask locks
            // LOCK_OBJ again, which works because Java monitors are reentrant.
            if (existsTask(prop)) {
                return null;
            }

            BackgroundImageLoaderTask task = new BackgroundImageLoaderTask(prop, notify, cache);
            // The two collections must always change together and keep the same size. waitTasks
            // serves lookups by the task comparison, and waitQueue keeps the order the tasks were
            // queued in.
            waitTasks.add(task);
            waitQueue.add(task);
            Log.d("new task: ", task);

            assert waitTasks.size() == waitQueue.size();

            // wake up one waiting thread.
            LOCK_OBJ.notify();

            return null;
        }
    }

    /**
     * Cancel all wait tasks.
     */
    public void cancelWaitTasks() {
        Log.start();
        synchronized (LOCK_OBJ) {
            assert waitTasks.size() == waitQueue.size();

            // invoke cancel
            invokeCancel(waitTasks, null);
        }
    }

    /**
     * Cancel all tasks.
     */
    public void cancelAllTasks() {
        Log.start();
        synchronized (LOCK_OBJ) {
            assert waitTasks.size() == waitQueue.size();

            // invoke cancel
            invokeCancel(waitTasks, null);
            invokeCancel(runTasks, null);
        }
    }

    /**
     * cancel tasks match of load property.
     * @param loadProp target load property
     */
    public void cancelTask(ImageLoadProperty loadProp) {
        assert loadProp != null;
        Log.start(loadProp);
        synchronized (LOCK_OBJ) {
            assert waitTasks.size() == waitQueue.size();

            invokeCancel(waitTasks, loadProp);
            invokeCancel(runTasks, loadProp);
        }
    }

    /**
     * Cancel tasks by specified load-property.
     * @param tasks target task list
     * @param loadProp if null, cancel All tasks
     */
    private void invokeCancel(TreeSet<BackgroundImageLoaderTask> tasks, ImageLoadProperty loadProp) {
        for (BackgroundImageLoaderTask t : tasks) {
            // A null loadProp matches every task. Otherwise the match uses equals on the load
            // property, not the task comparison that existsTask uses.
            if (loadProp == null || loadProp.equals(t.getLoadProperty())) {
                Log.d("cancel: ", t);
                // This only marks the task canceled. It is not removed from either set here, so
                // the sizes of waitTasks and waitQueue stay equal.
                t.cancel();
            }
        }
    }

}
