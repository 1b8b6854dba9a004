/*
 * A circular image view that loads its bitmap over HTTP or FTP through one CacheableImageService
 * shared by all instances. Each load drops the view's pending request, stores a new
 * WebImageRequest and registers the view as its listener. On completion the bitmap is applied only
 * if the request is still the current one, and the request is then cleared. Detaching from the
 * window, or calling clear, unregisters the pending callback so a late result does not reach the
 * view.
 */
package cn.obnotra.iov.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import cn.obnotra.iov.app.ui.image.CircularImage;

import com.cylemex.android.carter.service.image.CacheableImageRequest;
import com.cylemex.android.carter.service.image.CacheableImageService;
import com.cylemex.android.carter.service.image.WebImageRequest;
import com.cylemex.android.carter.util.MyTextUtils;

/**
 * 基于 CacheableImageService 的圆形图片视图
 */
public class CacheableCirculeImage extends CircularImage
        implements CacheableImageService.IImageRequestListener{
    private static final boolean DEBUG_ENABLED = true;
    private static String buildTag() {
        return "CacheableImageViewRounded";
    }

    // 静态的，所有实体共享一个 service
    private static CacheableImageService sImageService;
    private WebImageRequest mRequest;


    public CacheableCirculeImage(Context context) {
        super(context);
        init(context);
    }

    public CacheableCirculeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CacheableCirculeImage(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The service is created from the first instance's context and reused by every later
        // instance.
        if(sImageService == null) {
            sImageService = CacheableImageService.getInstance(context);
        }
    }

    public void loadHttpImage(String downloadUrl) {
        loadHttpImage(downloadUrl, false);
    }

    /** 能选择仅下载不读缓存 */
    public void loadHttpImage(String downloadUrl, boolean refeshCache) {
        // A blank URL is ignored entirely, leaving any pending request and the current image
        // untouched.
        if(!MyTextUtils.isBlank(downloadUrl)) {
            // Unregisters the older request first, so its late result cannot overwrite the image
            // of the newer one.
            removeImageRequestCallback();
            mRequest = new WebImageRequest(
                    downloadUrl, WebImageRequest.UrlType.HTTP, refeshCache);
            sImageService.loadImage(mRequest, this);
        }
    }

    public void loadFtpImage(String downloadUrl) {
        loadFtpImage(downloadUrl, false);
    }

    public void loadFtpImage(String downloadUrl, boolean refeshCache) {
        if(!MyTextUtils.isBlank(downloadUrl)) {
            removeImageRequestCallback();
            mRequest = new WebImageRequest(
                    downloadUrl, WebImageRequest.UrlType.FTP, refeshCache);
            sImageService.loadImage(mRequest, this);
        }
    }

    @Override
    public final void onImageRequestComplete(
            CacheableImageRequest request, Bitmap bitmap, boolean isSuccess) {
        // A result for a request this view no longer tracks is only logged and never shown.
        if(!request.equals(mRequest)) {
            Log.e(buildTag(), "CacheableImageView 使用 ImageCache 时发生异常！");
        } else {
            mRequest = null;
            // A failed or empty load keeps whatever image was shown before.
            if(isSuccess && bitmap != null) setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeImageRequestCallback();
    }

    private void removeImageRequestCallback() {
        if(mRequest != null) {
            sImageService.unregisterImageRequestCallback(mRequest, this);
            mRequest = null;
        }
    }

    /** 会手动清除 ImageCache 引擎中的对象引用 */
    public void clear() {
        removeImageRequestCallback();
        setImageBitmap(null);
    }
}
