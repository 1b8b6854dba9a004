/*
 * An ImageView that loads an HTTP or FTP image through a shared image service and shows the bitmap
 * when the service calls back. Each load first unregisters the request it was tracking and then
 * starts a new one, so only the latest request's result is applied. Results for any other request
 * are logged and dropped. Detaching from the window or calling clear unregisters the pending
 * request, and clear also empties the image. The service is fetched from the first view's context
 * and kept in a static field that every instance uses.
 */
package com.cylemex.android.carter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.cylemex.android.carter.service.image.CacheableImageRequest;
import com.cylemex.android.carter.service.image.CacheableImageService;
import com.cylemex.android.carter.service.image.WebImageRequest;
import com.cylemex.android.carter.util.MyTextUtils;

/**
 * 带有缓存功能的ImageView
 */
public class CacheableImageView extends ImageView implements CacheableImageService.IImageRequestListener {

    /**
     * Shared by every instance of this class; set by whichever constructor runs init first and
     * never reset here.
     */
    private static CacheableImageService sImageService;

    /**
     * The request this view is waiting on. It is null when nothing is pending, after a matching
     * callback, or after unregistering, and onImageRequestComplete compares against it to reject
     * stale results.
     */
    private WebImageRequest mRequest;

    private static final boolean DEBUG_ENABLED = true;
    private static String buildTag() {
        return CacheableImageView.class.getSimpleName();
    }

    public CacheableImageView(Context context) {
        super(context);
        init(context);
    }

    public CacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CacheableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor, so the service exists before any load method can run.
     */
    private void init(Context context) {
        // 单例化图片获取服务
        if (sImageService == null) {
            sImageService = CacheableImageService.getInstance(context);
        }
    }

    /**
     * 异步加载图片，默认采用缓存图片
     *
     * @param downloadUrl
     */
    public void loadHttpImage(String downloadUrl) {
        loadHttpImage(downloadUrl, false);
    }

    /**
     * 异步加载网络图片
     *
     * @param downloadUrl  download url
     * @param refeshCache  force update cache
     */
    public void loadHttpImage(String downloadUrl, boolean refeshCache) {
        // A blank URL returns without touching mRequest, so an earlier pending load keeps running
        // and can still set its image.
        if (MyTextUtils.isBlank(downloadUrl)) {
            return;
        }
        // The old request is unregistered before mRequest is replaced; otherwise it would still
        // call back, and only the equality check below would stop its bitmap.
        removeImageRequestCallback();
        mRequest = new WebImageRequest(downloadUrl, WebImageRequest.UrlType.HTTP, refeshCache);
        sImageService.loadImage(mRequest, this);
    }

    /**
     * 异步加载图片，默认采用缓存图片
     *
     * @param downloadUrl
     */
    public void loadFtpImage(String downloadUrl) {
        loadFtpImage(downloadUrl, false);
    }

    /**
     * 异步加载网络图片
     *
     * @param downloadUrl          下载链接
     * @param refeshCache  参考是否读取缓存
     */
    public void loadFtpImage(String downloadUrl, boolean refeshCache) {
        if (MyTextUtils.isBlank(downloadUrl)) {
            return;
        }
        removeImageRequestCallback();
        mRequest = new WebImageRequest(downloadUrl, WebImageRequest.UrlType.FTP, refeshCache);
        sImageService.loadImage(mRequest, this);
    }

    /**
     * When a load started earlier finishes after a newer one began, its request won't equal
     * mRequest, so it is logged and ignored. On a match, mRequest is cleared first so a later
     * detach doesn't unregister a finished request. A failure or a null bitmap leaves the current
     * image unchanged.
     */
    @Override
    public final void onImageRequestComplete(CacheableImageRequest request, Bitmap bitmap,
                                             boolean isSuccess) {
        if (!request.equals(mRequest)) {
            Log.e(buildTag(), "CacheableImageView 使用 ImageCache 时发生异常！");
            return;
        }
        mRequest = null;
        if (isSuccess && (null != bitmap)) {
            setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 移除回调
        removeImageRequestCallback();
    }

    /**
     * A second call does nothing, because mRequest is null after the first.
     */
    private void removeImageRequestCallback() {
        if (mRequest != null) {
            sImageService.unregisterImageRequestCallback(mRequest, this);
            mRequest = null;
        }
    }

    /**
     * 移除回调并清空图片
     */
    public void clear() {
        // The callback is removed before the bitmap is cleared so a pending load can't put an
        // image back afterwards.
        removeImageRequestCallback();
        setImageBitmap(null);
    }
}
