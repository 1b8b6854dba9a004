package com.cylemex.android.geocoding.addressloader;

import android.widget.TextView;

import com.cylemex.android.geocoding.addressloader.util.L;
import com.cylemex.android.geocoding.addressloader.util.MemoryCacheUtil;
import com.cylemex.android.util.location.CoordinateType;

/**
 * 地址加载器，单例。
 */
public class AddressLoader {

    public static final String TAG = AddressLoader.class.getSimpleName();

    static final String LOG_INIT_CONFIG = "Initialize ImageLoader with configuration";
    static final String LOG_DESTROY = "Destroy ImageLoader";
    static final String LOG_LOAD_IMAGE_FROM_MEMORY_CACHE = "Load image from memory cache [%s]";

    private static final String ERROR_WRONG_ARGUMENTS = "Wrong arguments were passed to displayAddress() method (ImageView reference must not be null)";

    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile AddressLoader instance;

    /**
     * Returns singleton class instance
     */
    public static AddressLoader getInstance() {
        // Checked without the lock for speed and again inside it so only one instance is ever
        // created.
        if (instance == null) {
            synchronized (AddressLoader.class) {
                if (instance == null) {
                    instance = new AddressLoader();
                }
            }
        }
        return instance;
    }

    protected AddressLoader() {
    }

    private AddressLoaderEngine engine;

    /**
     * Initializes the loader by creating a new engine.
     */
    public synchronized void init() {
        // Each call replaces the engine with a new one; init() must run before any method that
        // uses the engine.
        L.d(LOG_INIT_CONFIG);
        engine = new AddressLoaderEngine();
    }

    /** Returns <b>true</b> - if the loader {@linkplain #init() is initialized}; <b>false</b> - otherwise */
    public boolean isInited() {
        return engine != null;
    }

    /**
     * Adds display address task to execution pool. Address will be set to TextView when it's turn comes.
     *
     * @param textView {@link TextView} which should display address
     */
    public void displayAddress(double lat, double lng, CoordinateType coordinateType, TextView textView) {
        // init() must have been called first; no options are given, so the simple ones are used.
        displayAddress(lat, lng, coordinateType, new TextViewAware(textView), null);
    }

    /**
     * Adds display address task to execution pool. Address will be set to the text view when it's turn comes.
     *
     * @param textAware view which should display address
     * @param options   {@linkplain DisplayAddressOptions Options} for address display.
     *                  Pass <b>null</b> - to use simple options
     * @throws IllegalArgumentException     if passed <b>textAware</b> is null
     */
    private void displayAddress(double lat, double lng, CoordinateType coordinateType, TextAware textAware, DisplayAddressOptions options) {
        if (textAware == null) {
            throw new IllegalArgumentException(ERROR_WRONG_ARGUMENTS);
        }

        if (options == null) {
            options = DisplayAddressOptions.createSimple();
        }

        // A latitude or longitude below 1.0 or a missing type only cancels the view's task, so
        // (0.0, 0.0) and any negative coordinate load nothing.
        if (lat < 1.0
                || lng < 1.0 || coordinateType == null) {
            engine.cancelDisplayTaskFor(textAware);
            return;
        }

        // 直接生成key
        String memoryCacheKey = MemoryCacheUtil.generateKey(lat, lng, coordinateType);
        engine.prepareDisplayTaskFor(textAware, memoryCacheKey);

        // The task carries the lock the engine returns for this cache key.
        AddressLoadingInfo imageLoadingInfo = new AddressLoadingInfo(lat, lng, coordinateType, textAware,
                memoryCacheKey, options, engine.getLockForCacheKey(memoryCacheKey));
        LoadAndDisplayAddressTask displayTask = new LoadAndDisplayAddressTask(engine, imageLoadingInfo,
                options.getHandler());

        // Synchronous loading runs the task on the calling thread and returns after it finishes.
        if (options.isSyncLoading()) {
            displayTask.run();
        } else {
            engine.submit(displayTask);
        }
    }

    public void cancelDisplayTask(TextAware textAware) {
        engine.cancelDisplayTaskFor(textAware);
    }

    /**
     * Sets whether network downloads are denied.
     */
    public void denyNetworkDownloads(boolean denyNetworkDownloads) {
        engine.denyNetworkDownloads(denyNetworkDownloads);
    }

    /**
     * Pause the loader. All new "load&display" tasks won't be executed until it is {@link #resume() resumed}.<br />
     * Already running tasks won't be paused.
     */
    public void pause() {
        engine.pause();
    }

    /** Resumes waiting "load&display" tasks */
    public void resume() {
        engine.resume();
    }

    /**
     * Cancels all running and scheduled display address tasks.
     */
    public void stop() {
        engine.stop();
    }

    /**
     * {@link #stop() Stops the loader} and drops the engine.<br />
     * You can {@link #init() init} the loader again after calling this method.
     */
    public void destroy() {
        L.d(LOG_DESTROY);
        // Tasks are stopped before the engine is dropped; afterwards only isInited() and init()
        // can be called until init() runs again.
        stop();
        engine = null;
    }
}
