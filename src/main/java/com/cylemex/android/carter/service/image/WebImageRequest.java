/*
 * Identifies a remote image by URL and optional target size, used as a map and cache key in
 * CacheableImageService. Equality covers URL, resize flag and size but not URL type or refresh
 * flag, and hashCode uses the URL alone.
 */
package com.cylemex.android.carter.service.image;

import com.cylemex.android.carter.util.MyTextUtils;

public final class WebImageRequest extends BaseCacheableImageRequest {
	private final String mDownloadUrl;
	private final boolean mNeedResize;
    private final int mWantWidth;
    private final int mWantHeight;
    /**
     * Written after mHashCode, so a thread that reads it as true also sees the stored hash.
     */
    private volatile boolean mHashCodeComputed;
    private int mHashCode;
    private final boolean mRefreshCache;
    private final UrlType mUrlType;

    public enum UrlType {
    	HTTP, FTP
    }

	/**
	 * 创建获取远程图片，不缩放
	 * @param downloadUrl
	 * @param urlType 
	 * @param refeshCache 是否刷新缓存
	 */
	public WebImageRequest(String downloadUrl, UrlType urlType, boolean refeshCache) {
	    mDownloadUrl = downloadUrl;
	    mNeedResize = false;
	    // Width and height of -1 mark the unsized form, which never equals a sized request for the
	    // same URL.
	    mWantWidth = -1;
	    mWantHeight = -1;
	    mUrlType = urlType;
	    mRefreshCache = refeshCache;
	}
	
    /**
     * 创建获取远程图片，缩放到指定大小
     * @param downloadUrl
     * @param wantWidth
     * @param wantHeight
     * @param urlType 
     * @param refeshCache 是否刷新缓存
     */
	public WebImageRequest(String downloadUrl, int wantWidth, int wantHeight, UrlType urlType, 
	        boolean refeshCache) {
		mDownloadUrl = downloadUrl;
		mNeedResize = true;
		mWantWidth = wantWidth;
		mWantHeight = wantHeight;
		mUrlType = urlType;
		mRefreshCache = refeshCache;
	}
	
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	
	public UrlType getUrlType() {
	    return mUrlType;
	}

	@Override
	public boolean isEmptyRequest() {
		return MyTextUtils.isBlank(mDownloadUrl);
	}
	
	@Override
	public boolean equals(Object o) {
		// A request with an empty URL is never equal to anything, itself included. Two requests
		// differing only in refresh flag or URL type share one pending entry, listener set and
		// cache slot.
		boolean isEqual = false;
		if (o != null) {
			if (o instanceof WebImageRequest) {
				WebImageRequest imageRequest = (WebImageRequest)o;
				isEqual = !imageRequest.isEmptyRequest() 
						&& mDownloadUrl != null
						&& mDownloadUrl.equals(imageRequest.getDownloadUrl())
						&& imageRequest.needResize() == mNeedResize
						&& imageRequest.getWantWidth() == mWantWidth
						&& imageRequest.getWantHeight() == mWantHeight;
			}
		}
		
		return isEqual;
	}
	
	@Override
    public int hashCode() {
        // A URL-only hash agrees with equals, since equal requests have equal URLs; a null URL
        // hashes to 1.
        if (!mHashCodeComputed) {
            if (mDownloadUrl == null) {
            	mHashCode = 1;
            } else {
            	mHashCode = mDownloadUrl.hashCode();
            }
            mHashCodeComputed = true;
        }

        return mHashCode;
    }

	@Override
	public String toString() {
		return new StringBuilder().append(WebImageRequest.class.getSimpleName())
				.append(":")
				.append(mDownloadUrl)
				.append(", needResize:")
				.append(mNeedResize)
				.append(" ")
				.append(mWantWidth)
				.append("x")
				.append(mWantHeight)
				.toString();
	}

	@Override
	public boolean needResize() {
		return mNeedResize;
	}

	@Override
	public int getWantWidth() {
		return mWantWidth;
	}

	@Override
	public int getWantHeight() {
		return mWantHeight;
	}
	
	@Override
	public boolean refreshCache() {
		return mRefreshCache;
	}
}
