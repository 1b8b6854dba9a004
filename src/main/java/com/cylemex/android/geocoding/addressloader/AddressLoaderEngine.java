package com.cylemex.android.geocoding.addressloader;

import android.util.LruCache;

import com.cylemex.android.geocoding.addressloader.download.AddressDownloader;
import com.cylemex.android.geocoding.addressloader.download.BaiduAddressDownloader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 地址加载引擎：执行 {@link LoadAndDisplayAddressTask}，记住每个 View 当前要显示的地址 key
 * （列表复用 View 时据此丢弃过时的结果），并持有地址的内存缓存。
 * <p>
 * 内存中已有地址的任务和需要查询的任务分别在两个线程池中执行，已缓存的地址不必排在网络查询之后。
 */
final class AddressLoaderEngine {

    /** 网络查询线程数 */
    private static final int THREAD_POOL_SIZE = 3;
    /** 内存中缓存的地址条数 */
    private static final int MEMORY_CACHE_SIZE = 500;

    private ExecutorService taskExecutor;
    private ExecutorService taskExecutorForCachedAddresses;

    private final LruCache<String, String> memoryCache = new LruCache<String, String>(MEMORY_CACHE_SIZE);

    /** View 的 id → 该 View 当前要显示的地址 key */
    private final Map<Integer, String> cacheKeysForTextAwares = Collections
            .synchronizedMap(new HashMap<Integer, String>());
    /** 地址 key → 加载锁，同一地址同时只查询一次 */
    private final Map<String, ReentrantLock> keyLocks = new WeakHashMap<String, ReentrantLock>();

    private final AtomicBoolean paused = new AtomicBoolean(false);
    private final AtomicBoolean networkDenied = new AtomicBoolean(false);
    private final Object pauseLock = new Object();

    AddressLoaderEngine() {
    }

    /** 提交一个加载显示任务 */
    synchronized void submit(LoadAndDisplayAddressTask task) {
        initExecutorsIfNeed();
        if (memoryCache.get(task.getMemoryCacheKey()) != null) {
            taskExecutorForCachedAddresses.execute(task);
        } else {
            taskExecutor.execute(task);
        }
    }

    private void initExecutorsIfNeed() {
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            taskExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new LoaderThreadFactory("address-loader-"));
        }
        if (taskExecutorForCachedAddresses == null || taskExecutorForCachedAddresses.isShutdown()) {
            taskExecutorForCachedAddresses = Executors.newSingleThreadExecutor(new LoaderThreadFactory(
                    "address-loader-cached-"));
        }
    }

    /** 地址的内存缓存（key 见 MemoryCacheUtil.generateKey） */
    LruCache<String, String> getMemoryCache() {
        return memoryCache;
    }

    /** 每次加载新建一个下载器：下载器把结果存在自己的字段里，不能在线程间共用 */
    AddressDownloader createDownloader() {
        return new BaiduAddressDownloader();
    }

    /** 返回该 View 当前要显示的地址 key；没有时为 null */
    String getLoadingKeyForView(TextAware textAware) {
        return cacheKeysForTextAwares.get(textAware.getId());
    }

    /** 记下该 View 接下来要显示的地址 key；它之前的任务结果将被丢弃 */
    void prepareDisplayTaskFor(TextAware textAware, String memoryCacheKey) {
        cacheKeysForTextAwares.put(textAware.getId(), memoryCacheKey);
    }

    /** 取消该 View 的显示任务：正在进行的任务结果不会再写到这个 View 上 */
    void cancelDisplayTaskFor(TextAware textAware) {
        cacheKeysForTextAwares.remove(textAware.getId());
    }

    /** 同一个地址 key 总是返回同一把锁（在还有任务持有它时） */
    ReentrantLock getLockForCacheKey(String key) {
        synchronized (keyLocks) {
            ReentrantLock lock = keyLocks.get(key);
            if (lock == null) {
                lock = new ReentrantLock();
                keyLocks.put(key, lock);
            }
            return lock;
        }
    }

    /** 为 true 时只使用缓存的地址，不再发起网络查询 */
    void denyNetworkDownloads(boolean denyNetworkDownloads) {
        networkDenied.set(denyNetworkDownloads);
    }

    boolean isNetworkDenied() {
        return networkDenied.get();
    }

    /** 暂停：新开始的任务等待 resume()，已在查询的任务不受影响 */
    void pause() {
        paused.set(true);
    }

    void resume() {
        synchronized (pauseLock) {
            paused.set(false);
            pauseLock.notifyAll();
        }
    }

    AtomicBoolean getPause() {
        return paused;
    }

    Object getPauseLock() {
        return pauseLock;
    }

    /** 取消所有正在执行和排队的任务。之后提交的任务会在新的线程池中执行 */
    synchronized void stop() {
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
        }
        if (taskExecutorForCachedAddresses != null) {
            taskExecutorForCachedAddresses.shutdownNow();
        }
        cacheKeysForTextAwares.clear();
        synchronized (keyLocks) {
            keyLocks.clear();
        }
        // 暂停中的任务已被中断，恢复状态以免新任务一直等待
        resume();
    }

    /** 低优先级的守护线程 */
    private static final class LoaderThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        LoaderThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    }
}
