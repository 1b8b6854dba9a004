/*
 * Loads the address for one coordinate key and shows it in a wrapped TextView. run() first waits
 * while the engine is paused. Then, holding the per-key lock from AddressLoadingInfo, it reads the
 * engine's memory cache. On a miss it calls loadAddress, which tries the local table and then the
 * downloader unless network access is denied, and caches the result. DisplayAddressTask then
 * writes the text, posted through the handler or run directly. Staleness is checked before
 * loading, after the lock is released, and again on the display thread. Each check compares the
 * view's current loading key with this task's key, so a recycled view drops old results.
 */
package com.cylemex.android.geocoding.addressloader;

import android.os.Handler;
import android.util.Log;

import cn.mitenix.kartor.db.DbUtilsGeocodingAddress;
import cn.mitenix.kartor.db.table.GeocodingAddressTable;

import com.cylemex.android.carter.util.MyTextUtils;
import com.cylemex.android.geocoding.addressloader.util.L;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 加载并显示一个地址：依次从内存缓存、本地地址表（geocoding_address）和百度逆地理编码取得地址，
 * 存入缓存，再通过 handler 在主线程写到 View 上。View 已被复用去显示别的地址时丢弃结果。
 * 查询失败时 View 保持原来的文字。
 */
final class LoadAndDisplayAddressTask implements Runnable {

    private static final String LOG_WAITING_FOR_RESUME = "AddressLoader is paused. Waiting...  [%s]";
    private static final String LOG_RESUME_AFTER_PAUSE = ".. Resume loading [%s]";
    private static final String LOG_START_DISPLAY_TASK = "Start display address task [%s]";
    private static final String LOG_WAITING_FOR_ADDRESS_LOADED = "Address already is loading. Waiting... [%s]";
    private static final String LOG_GET_FROM_MEMORY_CACHE_AFTER_WAITING = "...Get cached address from memory after waiting. [%s]";
    private static final String LOG_LOAD_FROM_DB = "Load address from local table [%s]";
    private static final String LOG_LOAD_FROM_NETWORK = "Load address from network [%s]";
    private static final String LOG_TASK_CANCELLED = "View is reused for another address. Task is cancelled. [%s]";
    private static final String LOG_TASK_INTERRUPTED = "Task was interrupted [%s]";
    private static final String LOG_DISPLAY_ADDRESS = "Display address in TextView [%s]";

    private final AddressLoaderEngine engine;
    private final AddressLoadingInfo addressLoadingInfo;
    private final Handler handler;

    public LoadAndDisplayAddressTask(AddressLoaderEngine engine, AddressLoadingInfo addressLoadingInfo, Handler handler) {
        this.engine = engine;
        this.addressLoadingInfo = addressLoadingInfo;
        this.handler = handler;
    }

    String getMemoryCacheKey() {
        return addressLoadingInfo.memoryCacheKey;
    }

    @Override
    public void run() {
        final String key = addressLoadingInfo.memoryCacheKey;
        // waitIfPaused also returns true when the view is already collected or reused, so nothing
        // is loaded for a view that no longer wants this key.
        if (waitIfPaused()) {
            return;
        }

        L.d(String.format(LOG_START_DISPLAY_TASK, key));
        ReentrantLock loadFromUriLock = addressLoadingInfo.loadFromUriLock;
        // Only used for the log line: another task for the same key may hold the lock, and this
        // one will block below until it finishes.
        if (loadFromUriLock.isLocked()) {
            L.d(String.format(LOG_WAITING_FOR_ADDRESS_LOADED, key));
        }

        String address;
        // One lock per key means concurrent tasks for the same coordinate load it once. A task
        // that waited here then finds the address in the cache and takes the else branch.
        loadFromUriLock.lock();
        try {
            // Checked again after acquiring the lock, because the wait may have been long enough
            // for the view to be recycled.
            if (checkTaskIsNotActual()) {
                return;
            }
            address = engine.getMemoryCache().get(key);
            if (address == null) {
                address = loadAddress();
                // A failed lookup caches nothing and displays nothing, so the view keeps its
                // previous text.
                if (address == null) {
                    return;
                }
                // Thread.interrupted clears the interrupt flag as it reads it. An interrupted task
                // returns without caching, even though the address was loaded.
                if (checkTaskIsInterrupted()) {
                    return;
                }
                engine.getMemoryCache().put(key, address);
            } else {
                L.d(String.format(LOG_GET_FROM_MEMORY_CACHE_AFTER_WAITING, key));
            }
        } finally {
            // Released in finally so the early returns inside the try never leave other tasks for
            // this key blocked.
            loadFromUriLock.unlock();
        }

        // The view may have been reused while the address was loading outside the main thread.
        // Discarding here avoids posting a display task that would be thrown away anyway.
        if (checkTaskIsNotActual() || checkTaskIsInterrupted()) {
            return;
        }

        DisplayAddressTask displayTask = new DisplayAddressTask(address, addressLoadingInfo, engine);
        // With sync loading or no handler, the display runs on the calling thread. With
        // TextViewAware, setText then only succeeds when that thread is the main thread.
        if (addressLoadingInfo.options.isSyncLoading() || handler == null) {
            displayTask.run();
        } else {
            handler.post(displayTask);
        }
    }

    /** @return true - 等待期间被中断，任务应结束 */
    private boolean waitIfPaused() {
        // Unlocked read as a fast path; the flag is read again under pauseLock before waiting.
        if (engine.getPause().get()) {
            synchronized (engine.getPauseLock()) {
                if (engine.getPause().get()) {
                    L.d(String.format(LOG_WAITING_FOR_RESUME, addressLoadingInfo.memoryCacheKey));
                    try {
                        // The loop re-tests the flag after every wake-up, so a spurious or early
                        // notify does not resume loading while still paused. Resuming needs a
                        // notify on the same pauseLock.
                        while (engine.getPause().get()) {
                            engine.getPauseLock().wait();
                        }
                    } catch (InterruptedException e) {
                        L.d(String.format(LOG_TASK_INTERRUPTED, addressLoadingInfo.memoryCacheKey));
                        // Interruption during the pause ends the task without loading.
                        return true;
                    }
                    L.d(String.format(LOG_RESUME_AFTER_PAUSE, addressLoadingInfo.memoryCacheKey));
                }
            }
        }
        return checkTaskIsNotActual();
    }

    /**
     * 先查本地地址表，没有时（且允许联网）向百度查询并存入地址表。
     *
     * @return 可显示的地址；查不到时为 null
     */
    private String loadAddress() {
        final String key = addressLoadingInfo.memoryCacheKey;
        GeocodingAddressTable.GeocodingAddressDO addressData = null;
        try {
            // The local table is looked up by the same key the memory cache uses. Any exception is
            // logged and treated like a miss, so the network is tried next.
            addressData = DbUtilsGeocodingAddress.getAddress(key);
            if (addressData != null) {
                L.d(String.format(LOG_LOAD_FROM_DB, key));
            }
        } catch (Exception e) {
            // 数据库未初始化等情况下只用网络
            Log.w(AddressLoader.TAG, "读取地址表失败", e);
        }

        if (addressData == null) {
            // With the network denied, a table miss gives null, and the view keeps its previous
            // text.
            if (engine.isNetworkDenied()) {
                return null;
            }
            L.d(String.format(LOG_LOAD_FROM_NETWORK, key));
            try {
                // Passes the raw coordinates and coordinate type from the loading info; the last
                // argument is null.
                addressData = engine.createDownloader().getAddressData(addressLoadingInfo.lat,
                        addressLoadingInfo.lng, addressLoadingInfo.coordinateType, null);
            } catch (Throwable e) {
                // 下载器的任何错误都只算这次查询失败，不能让工作线程退出
                Log.w(AddressLoader.TAG, "获取地址失败", e);
                return null;
            }
            if (addressData == null) {
                return null;
            }
            // The key is stored as the row's locationKey so the next lookup by key in
            // DbUtilsGeocodingAddress.getAddress can find it.
            addressData.locationKey = key;
            try {
                // A failed save is only logged: the downloaded address is still returned and
                // cached in memory.
                DbUtilsGeocodingAddress.addAddress(addressData);
            } catch (Exception e) {
                Log.w(AddressLoader.TAG, "保存地址失败", e);
            }
        }

        String address = GeocodingAddressTable.GeocodingAddressDO.createCarTrackAddress(addressData);
        // A blank formatted address counts as not found, so it is neither cached nor shown.
        return MyTextUtils.isBlank(address) ? null : address;
    }

    /** View 已回收或已被复用去显示别的地址时返回 true */
    private boolean checkTaskIsNotActual() {
        return isViewCollected() || isViewReused();
    }

    private boolean isViewCollected() {
        if (addressLoadingInfo.textAware.isCollected()) {
            L.d(String.format(LOG_TASK_CANCELLED, addressLoadingInfo.memoryCacheKey));
            return true;
        }
        return false;
    }

    private boolean isViewReused() {
        String currentCacheKey = engine.getLoadingKeyForView(addressLoadingInfo.textAware);
        // A view with no current key yields null here, which never equals this key, so the task
        // counts as reused.
        if (!addressLoadingInfo.memoryCacheKey.equals(currentCacheKey)) {
            L.d(String.format(LOG_TASK_CANCELLED, addressLoadingInfo.memoryCacheKey));
            return true;
        }
        return false;
    }

    private boolean checkTaskIsInterrupted() {
        if (Thread.interrupted()) {
            L.d(String.format(LOG_TASK_INTERRUPTED, addressLoadingInfo.memoryCacheKey));
            return true;
        }
        return false;
    }

    /**
     * 在 handler 的线程（主线程）上把地址写到 View，写之前再检查一次 View 是否已被复用。
     */
    static final class DisplayAddressTask implements Runnable {
        private final String address;
        private final AddressLoadingInfo info;
        private final AddressLoaderEngine engine;

        DisplayAddressTask(String address, AddressLoadingInfo info, AddressLoaderEngine engine) {
            this.address = address;
            this.info = info;
            this.engine = engine;
        }

        @Override
        public void run() {
            // A collected view gets its entry cleared in the engine, so nothing keeps a record for
            // it.
            if (info.textAware.isCollected()) {
                engine.cancelDisplayTaskFor(info.textAware);
                return;
            }
            if (!info.memoryCacheKey.equals(engine.getLoadingKeyForView(info.textAware))) {
                L.d(String.format(LOG_TASK_CANCELLED, info.memoryCacheKey));
                return;
            }
            L.d(String.format(LOG_DISPLAY_ADDRESS, info.memoryCacheKey));
            // The engine's record for the view is cleared only when the text was actually set. A
            // false return, for example off the main thread, leaves the record in place.
            if (info.textAware.setText(address)) {
                engine.cancelDisplayTaskFor(info.textAware);
            }
        }
    }
}
