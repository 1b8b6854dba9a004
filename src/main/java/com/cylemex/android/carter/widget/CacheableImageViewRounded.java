/*
 * A rounded-corner image view that fetches HTTP or FTP images through a shared image service and
 * displays the bitmap once the service reports completion. Starting a load drops the previously
 * tracked request before registering the new one, so only the newest request can change the
 * picture. Completions for any other request are logged and discarded. Detaching from the window
 * or calling clear unregisters whatever is pending, and clear also removes the displayed bitmap.
 * The service instance comes from the first view's context and sits in a static field used by all
 * instances.
 */
package com.cylemex.android.carter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import com.cylemex.android.carter.service.image.CacheableImageRequest;
import com.cylemex.android.carter.service.image.CacheableImageService;
import com.cylemex.android.carter.service.image.WebImageRequest;
import com.cylemex.android.carter.util.MyTextUtils;
import com.makeramen.rounded.RoundedImageView;

/**
 * 带有缓存功能的ImageView
 */
public class CacheableImageViewRounded extends RoundedImageView implements CacheableImageService.IImageRequestListener {

    /**
     * One service for all instances of this class, assigned the first time init sees it null.
     */
    private static CacheableImageService sImageService;

    /**
     * The pending request, or null when none is pending. It is matched against incoming callbacks
     * so results from replaced requests are ignored.
     */
    private WebImageRequest mRequest;

    private static final boolean DEBUG_ENABLED = true;
    private static String buildTag() {
        return CacheableImageViewRounded.class.getSimpleName();
    }

    public CacheableImageViewRounded(Context context) {
        super(context);
        init(context);
    }

    public CacheableImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CacheableImageViewRounded(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this, so sImageService is set before any load or unregister call
     * uses it.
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
        // Blank input leaves the pending request alone, so an earlier load may still complete and
        // display.
        if (MyTextUtils.isBlank(downloadUrl)) {
            return;
        }
        // Unregistering before reassigning mRequest keeps the replaced request from calling back
        // into this view.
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
     * Results are applied only when the request equals mRequest; anything else, such as a
     * superseded load finishing late, is logged and dropped. mRequest is nulled on a match so
     * detaching later won't unregister a finished request. The bitmap is shown only when the load
     * succeeded and the bitmap is non-null.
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
     * Only acts while a request is pending, and then forgets it, so repeated calls do nothing.
     */
    private void removeImageRequestCallback() {
        if (mRequest != null) {
            sImageService.unregisterImageRequestCallback(mRequest, this);
            mRequest = null;
        }
    }

    /**
     * Unregisters the pending request, then clears the image, so a late result can't reappear
     * after clearing.
     */
    public void clear() {
        removeImageRequestCallback();
        setImageBitmap(null);
    }
}
