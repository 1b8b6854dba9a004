/*
 * Caches downloaded images and hands them to listeners, merging concurrent requests for equal
 * images into one download. loadImage answers from the cache synchronously when it can; otherwise
 * it registers the listener, records the request as pending and posts a wake-up to the main-thread
 * handler, which forwards it to a background HandlerThread. That thread marks pending requests as
 * processing and gives them to CacheableWebImageDownloader, whose worker threads report back
 * through notifyWebImageDownloadComplete. The result is posted to the main handler again, stored
 * as raw bytes in a byte-bounded cache, decoded, and delivered to the listeners registered for an
 * equal request. Requests left processing past a configured timeout are dropped on the next
 * loadImage call.
 */
package com.cylemex.android.carter.service.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import cn.obnotra.iov.app.R;

import com.cylemex.android.carter.util.MyImageUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheableImageService implements Handler.Callback {
    private static String buildTag() {
		return CacheableImageService.class.getSimpleName();
	}
 
    private static final boolean DEBUG_ENABLED = true;
    
    private static CacheableImageService sInstance;
    
    /**
     * Uses the application context, so the singleton holds no reference to the caller's Activity
     * or other short-lived context; synchronized so concurrent first calls build one instance.
     */
    public synchronized static CacheableImageService getInstance(Context context) {
    	if (sInstance == null) {
    		sInstance = new CacheableImageService(context.getApplicationContext());
    	}
    	
    	return sInstance;
    }
    
    private static final int MAIN_HANDLER_MSG_LOAD_IMAGE = 1;
    private static final int MAIN_HANDLER_MSG_WEBIMAGE_LOADED = 4;

    /**
     * True below API level 11, where a decoded bitmap is also kept through a SoftReference in its
     * ImageHolder.
     */
    private final boolean mUseSoftReferences;
    private final Context mContext;
    private ImageLoaderThread mImageLoaderThread;
    /**
     * Set while a MAIN_HANDLER_MSG_LOAD_IMAGE message is queued, so a burst of loadImage calls
     * posts only one wake-up message.
     */
    private boolean mImageLoadingRequested;
    private volatile boolean mPaused;

    /**
     * Requests accepted but not yet answered; only the keys matter. A ConcurrentHashMap because
     * the loader thread iterates it while other threads add and remove entries, and its iterators
     * do not throw on concurrent change.
     */
    private final ConcurrentHashMap<CacheableImageRequest, Object> mPendingImageRequests;
    /**
     * Bounded by entry count, since LruCache's default sizeOf counts each entry as 1.
     */
    private final LruCache<CacheableImageRequest, Bitmap> mBitmapCache;
    private final LruCache<CacheableImageRequest, ImageHolder> mImageHolderCache;
    /**
     * Listeners waiting on each request; a HashSet, so one listener registered twice for equal
     * requests is called once.
     */
    private final HashMap<CacheableImageRequest, HashSet<IImageRequestListener>> mImageRequestCallbacks;
    private final Handler mMainThreadHandler;
    
    /**
     * Milliseconds a request may stay in processing before clearTimeoutImageRequests drops it.
     */
    private final int mImageRequestTimeout;

    private CacheableImageService(Context context) {
    	mContext = context;
    	mUseSoftReferences = Build.VERSION.SDK_INT < 11;
    	mImageRequestCallbacks = new HashMap<CacheableImageRequest, HashSet<IImageRequestListener>>();
        mPendingImageRequests = new ConcurrentHashMap<CacheableImageRequest, Object>();
        // Handler on the main looper; this class's handleMessage receives both the load wake-up
        // and download results there, so cache updates and listener calls run on the main thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper(), this);
        
        Resources r = context.getApplicationContext().getResources();
        mImageRequestTimeout = r.getInteger(R.integer.config_imagecache_imagerequest_timeout);
        mBitmapCache = new LruCache<CacheableImageRequest, Bitmap>(r.getInteger(R.integer.config_imagecache_cache_max_bitmaps));
        // Bounded by total byte length through sizeOf: a holder of 40,000 bytes uses 40,000 of the
        // configured limit, and a holder with null bytes uses none.
        mImageHolderCache = new LruCache<CacheableImageRequest, CacheableImageService.ImageHolder>(
        		r.getInteger(R.integer.config_imagecache_cache_max_bytes)) {
        	@Override
        	protected int sizeOf(CacheableImageRequest key, ImageHolder value) {
        		return value.imageBytes == null ? 0 : value.imageBytes.length;
        	}
        };
    }
    
    /**
     * A call with a null or empty request is answered at once with a null bitmap and false, or
     * ignored if the listener is null. On a cache hit the listener is called synchronously before
     * return, unless the request asks to refresh the cache.
     */
    public void loadImage(CacheableImageRequest imageRequest, IImageRequestListener callback) {
        // Sweeping first frees timed-out requests, so an equal request made now is queued again
        // instead of joining an expired entry.
        clearTimeoutImageRequests();
    	if (imageRequest == null || imageRequest.isEmptyRequest() || callback == null) {
    		if (callback != null) {
    			callback.onImageRequestComplete(imageRequest, null, false);
    		}
    		
    		return;
    	}
    	
        boolean refeshCache = imageRequest.refreshCache();
    	if (!refeshCache) {
    		Bitmap bitmap = getImageFromCache(imageRequest);
    		if (bitmap != null) {
    			callback.onImageRequestComplete(imageRequest, bitmap, true);
    			if (DEBUG_ENABLED) {
    				Log.d(buildTag(), "ImageCache:在缓存中找到图片并回调" + imageRequest);
    			}
    			
    			return;
    		}
    	}
    	
    	// The listener is added even when an equal request is already pending; then no new
    	// download starts and this listener is answered when the first one completes.
    	registerImageRequestCallback(imageRequest, callback);
    	
    	if (!mPendingImageRequests.containsKey(imageRequest)) {
    		mPendingImageRequests.put(imageRequest, new Object());
            if (!mPaused) {
                requestImageLoading();
            }
    	}
    }
    
    /**
     * Runs on the loader thread. Refills the reused set with pending requests not yet processing
     * and marks each with startProcess, so a later pass skips requests already given to the
     * downloader and the timeout sweep measures from now.
     */
    void obtainRequestsToLoad(HashSet<CacheableImageRequest> imageRequests) {
        imageRequests.clear();
        for (CacheableImageRequest imageRequest : mPendingImageRequests.keySet()) {
        	if (imageRequest != null && !imageRequest.isProcessing()) {
        		imageRequest.startProcess();
        		imageRequests.add(imageRequest);
        	}
        }
    }
    
    /**
     * The byte cache is the entry point: with no ImageHolder the lookup misses even if
     * mBitmapCache still has a bitmap for the request. A decoded bitmap is copied into
     * mBitmapCache and the holder's strong reference cleared, so the entry-count-bounded cache is
     * what keeps it alive.
     */
    private Bitmap getImageFromCache(CacheableImageRequest imageRequest) {
        Bitmap resultBitmap = null;
        final ImageHolder imageHolder = mImageHolderCache.get(imageRequest);
        if (imageHolder != null && imageHolder.imageBytes != null) {
            inflateBitmapForImageHolder(imageRequest, imageHolder);
            if (imageHolder.bitmap != null) {
            	mBitmapCache.put(imageRequest, imageHolder.bitmap);
                resultBitmap = imageHolder.bitmap;
            }
            imageHolder.bitmap = null;
        }
        
        // 调用之前已经判定了图片的有效性，这里解析失败了应该删掉
        if (resultBitmap == null) {
        	mImageHolderCache.remove(imageRequest);
        }
        
        return resultBitmap;
    }

    /**
     * Requests the image loading to be done on the background thread.
     */
    private void requestImageLoading() {
        if (!mImageLoadingRequested) {
        	mImageLoadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MAIN_HANDLER_MSG_LOAD_IMAGE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case MAIN_HANDLER_MSG_LOAD_IMAGE:
                if (!mPaused) {
                	ensureImageLoaderThread();
                	mImageLoaderThread.requestBackgroundLoadImage();
                }
                
                // Cleared even while paused, so the next loadImage can post a new wake-up.
                mImageLoadingRequested = false;
                handled = true;
                break;
            case MAIN_HANDLER_MSG_WEBIMAGE_LOADED: {
            	// 不管怎样最后都调用这个回调
            	BackgroundLoadImageResult result = (BackgroundLoadImageResult)msg.obj;
            	if (result != null) {
            		onBackgroundImageLoadComplete(result.imageRequest, result.imageBytes, result.isSuccess);
            	}
            	handled = true;
                break;
            }
        }
        
        return handled;
    }
    
    /**
     * Called on the main thread from handleMessage and from notifyWebImageDownloadComplete; the
     * thread is started once and reused for every later pass.
     */
    private void ensureImageLoaderThread() {
        if (mImageLoaderThread == null) {
        	mImageLoaderThread = new ImageLoaderThread();
            mImageLoaderThread.start();
        }
    }
    
    /**
     * Background HandlerThread that turns each wake-up message into a batch of downloads; its
     * Handler is created lazily on its own looper.
     */
    private final class ImageLoaderThread extends HandlerThread implements Handler.Callback {
        private static final int LOADER_HANDLER_MSG_LOAD_IMAGE = 2;
        private Handler mImageLoaderThreadHandler;
        /**
         * Reused across passes; obtainRequestsToLoad clears it before filling.
         */
        private final HashSet<CacheableImageRequest> mImageRequests = new HashSet<CacheableImageRequest>();

        public ImageLoaderThread() {
            super("ImageCache.ImageLoaderThread");
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            switch (msg.what) {
                case LOADER_HANDLER_MSG_LOAD_IMAGE: {
                	loadImagesInBackground();
                    handled = true;
                    break;
                }
            }

            return handled;
        }

        public void requestBackgroundLoadImage() {
        	ensureImageLoaderThreadHandler();
        	mImageLoaderThreadHandler.sendEmptyMessage(LOADER_HANDLER_MSG_LOAD_IMAGE);
        }
        
        private void ensureImageLoaderThreadHandler() {
            if (mImageLoaderThreadHandler == null) {
            	// HandlerThread.getLooper waits until the started thread has prepared its looper,
            	// so this works right after start() is called from the main thread.
            	mImageLoaderThreadHandler = new Handler(getLooper(), this);
            }
        }
        
        /**
         * Each pass collects every pending request not yet processing, so requests added after the
         * wake-up was posted are picked up by the same pass.
         */
        private void loadImagesInBackground() {
        	obtainRequestsToLoad(mImageRequests);
        	loadImages();
        }
        
        private void loadImages() {
            if (!mImageRequests.isEmpty()) {
            	// Each request is only queued with the downloader, which returns at once; the
            	// download runs on the downloader's executor.
            	for (CacheableImageRequest imageRequest : mImageRequests) {
                    if (imageRequest != null) {
                        // currently we only support web image
                        if (imageRequest instanceof WebImageRequest) {
                        	CacheableWebImageDownloader.downloadImage(mContext, (WebImageRequest)imageRequest);
                        } else {
                        	throw new RuntimeException("不支持的图片请求类型！");
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Called from downloader worker threads; the result is packed into a BackgroundLoadImageResult
     * and posted to the main handler, so the cache update and listener calls happen on the main
     * thread.
     */
    synchronized void notifyWebImageDownloadComplete(WebImageRequest request, 
    		byte[] imageBytes, boolean isSuccess) {
    	ensureImageLoaderThread();
    	BackgroundLoadImageResult result = new BackgroundLoadImageResult();
    	result.imageRequest = request;
    	result.imageBytes = imageBytes;
    	result.isSuccess = isSuccess;
        Message message = mMainThreadHandler.obtainMessage(MAIN_HANDLER_MSG_WEBIMAGE_LOADED,
                result);
        mMainThreadHandler.sendMessage(message);
    }
    
    private static final class BackgroundLoadImageResult {
    	CacheableImageRequest imageRequest;
    	byte[] imageBytes;
    	boolean isSuccess;
    }
    
    /**
     * Replaces any earlier holder for an equal request; null bytes give a zero-sized holder that
     * the following getImageFromCache removes.
     */
    void deliverImageToCache(CacheableImageRequest imageRequest, byte[] imageBytes) {
    	final ImageHolder imageHolder = new ImageHolder(imageBytes);
    	mImageHolderCache.put(imageRequest, imageHolder);
    }
    
    /**
     * bitmap is a short-lived strong reference set while decoding and cleared by
     * getImageFromCache; bitmapRef is set only when mUseSoftReferences is true.
     */
    private static final class ImageHolder {
        final byte[] imageBytes;
        Bitmap bitmap;
        SoftReference<Bitmap> bitmapRef;

        public ImageHolder(byte[] imageBytes) {
			this.imageBytes = imageBytes;
		}
    }
    
    /**
     * Fills holder.bitmap from, in order, mBitmapCache (skipped when the request asks to refresh),
     * the holder's soft reference, and finally a decode of imageBytes, stopping at the first
     * non-null result. Does nothing if holder.bitmap is already set.
     */
    private void inflateBitmapForImageHolder(CacheableImageRequest imageRequest,
            final ImageHolder imageHolder) {
        if (imageHolder.bitmap == null) {
            boolean refeshCache = imageRequest.refreshCache();
        	if (!refeshCache) {
        		imageHolder.bitmap = mBitmapCache.get(imageRequest);
                if (imageHolder.bitmap != null) {
                    return;
                }
        	}
            if (imageHolder.bitmapRef != null) {
                imageHolder.bitmap = imageHolder.bitmapRef.get();
                if (imageHolder.bitmap != null) {
                    return;
                }
            }

            final byte[] imageBytes = imageHolder.imageBytes;
            if (imageBytes != null && imageBytes.length > 0) {
            	Bitmap bitmap = MyImageUtils.decodeByteArrayToBitmap(imageBytes, 0, imageBytes.length);
                imageHolder.bitmap = bitmap;
                if (imageHolder.bitmap == null) {
                    // A failed decode also drops the emptied soft reference.
                    imageHolder.bitmapRef = null;
                } else {
                    if (mUseSoftReferences) {
                        imageHolder.bitmapRef = new SoftReference<Bitmap>(bitmap);
                    }
                }
            }
        }
    }
    
    /**
     * Bytes are cached before the lookup, so the decode in getImageFromCache both yields the
     * listeners' bitmap and seeds mBitmapCache; a decode failure removes the holder and reports
     * false.
     */
    private void onBackgroundImageLoadComplete(CacheableImageRequest imageRequest, byte[] imageBytes, boolean isSuccess) {
    	if (imageRequest != null) {
    		if (!isSuccess || imageBytes == null) {
    			callImageRequesCallback(imageRequest, null, false);
    		}
    		
    		deliverImageToCache(imageRequest, imageBytes);
    		
    		Bitmap bitmap = getImageFromCache(imageRequest);
    		if (bitmap != null) {
    			callImageRequesCallback(imageRequest, bitmap, true);
    		} else {
        		callImageRequesCallback(imageRequest, null, false);
        	}
    	}
    }
    
    /**
     * The listener set and the pending entry are removed before any listener runs, so a loadImage
     * call from inside a listener starts a fresh request instead of joining this one, and a second
     * call for the same request finds no listeners.
     */
    private void callImageRequesCallback(CacheableImageRequest imageRequest, Bitmap bitmap, boolean isSuccess) {
        if (DEBUG_ENABLED) {
            Log.d(buildTag(), "ImageCache:异步加载图片:" + isSuccess + "/" + imageRequest);
        }
    	if (imageRequest != null) {
        	HashSet<IImageRequestListener> callbacks = mImageRequestCallbacks.remove(imageRequest);
            mPendingImageRequests.remove(imageRequest);
        	if (callbacks != null) {
        		for (IImageRequestListener callback : callbacks) {
                    if (DEBUG_ENABLED) {
                        Log.d(buildTag(), "ImageRequesCallback:" + isSuccess + "/" + imageRequest);
                    }
                    if (callback != null) {
        				callback.onImageRequestComplete(imageRequest, bitmap, isSuccess);
        			}
        		}
        	}
            if (DEBUG_ENABLED) {
                Log.d(buildTag(), "ImageCache:size:" + mImageHolderCache.size() + "/count:"
                        + mBitmapCache.size());
                // Counts pending requests already handed to the loader, for the log only.
                int i = 0;
                for (CacheableImageRequest request : mPendingImageRequests.keySet()) {
                    if (request.isProcessing()) {
                        i += 1;
                    }
                }
                Log.d(buildTag(), "ImageCache:pendingImageRequest:" + mPendingImageRequests.size()
                        + "/onProcessing:" + i + "/callback request:" + mImageRequestCallbacks.size());
            }

    	}
    }
    
    /**
     * Creates the set on a request's first registration; lookup uses the request's equals and
     * hashCode, so equal requests share one set.
     */
    private void registerImageRequestCallback(CacheableImageRequest imageRequest, IImageRequestListener callback) {
        if (imageRequest != null && callback != null) {
            HashSet<IImageRequestListener> callbacks = mImageRequestCallbacks.get(imageRequest);
            if (callbacks == null) {
                callbacks = new HashSet<IImageRequestListener>();
                mImageRequestCallbacks.put(imageRequest, callbacks);
            }
            callbacks.add(callback);
        }
    }
    
    /**
     * Removes one listener and drops the request's entry once its last listener is gone. The
     * request stays pending, so its download still finishes and fills the cache, with no one
     * called.
     */
    public void unregisterImageRequestCallback(CacheableImageRequest imageRequest, IImageRequestListener callback) {
    	if (imageRequest != null && callback != null) {
    	    HashSet<IImageRequestListener> callbacks = mImageRequestCallbacks.get(imageRequest);
    	    if (callbacks == null) {
    	        mImageRequestCallbacks.remove(imageRequest);
    	    } else {
    	        if (callbacks.remove(callback) && DEBUG_ENABLED) {
    	            Log.d(buildTag(), "ImageCache:unregister callback:" + callback + "/request:" + imageRequest);
    	        }
    	        if (callbacks.size() < 1 && mImageRequestCallbacks.remove(imageRequest) != null && DEBUG_ENABLED) {
    	            Log.d(buildTag(), "ImageCache:unregister request:" + imageRequest);
    	        }
    	    }
    	}
    }


    /**
     * Called with a non-null bitmap and true on success, or a null bitmap and false otherwise; it
     * may be called synchronously from loadImage.
     */
    public interface IImageRequestListener {
        void onImageRequestComplete(CacheableImageRequest imageRequest, Bitmap bitmap, 
        		boolean isSuccess);
    }
    
    /**
     * Drops pending requests that have been processing longer than mImageRequestTimeout, with
     * their listeners, without calling them; requests not yet processing are kept however old.
     * Example: with a timeout of 30,000 and a start time of 1,000, at time 32,000 the spent time
     * is 31,000 and the request is removed; a negative spent time from a clock change removes it
     * too.
     */
    private void clearTimeoutImageRequests() {
        Iterator<CacheableImageRequest> imageRequestsIterator = mPendingImageRequests.keySet().iterator();
        long nowTime = System.currentTimeMillis();
        while (imageRequestsIterator.hasNext()) {
            CacheableImageRequest imageRequest = imageRequestsIterator.next();
            if (imageRequest == null) {
                imageRequestsIterator.remove();
                continue;
            }
            if (imageRequest.isProcessing()) {
                long spentTime = nowTime - imageRequest.getProcessingStartTime();
                if (spentTime <= mImageRequestTimeout && spentTime >= 0) {
                    continue;
                }
                imageRequestsIterator.remove();
                mImageRequestCallbacks.remove(imageRequest);
                if (DEBUG_ENABLED) {
                    Log.d(buildTag(), "removeTimeoutImageRequest:" + imageRequest);
                }
            }
        }
    }
}
