/*
 * Keeps the processing flag and start time that CacheableImageService uses to skip requests
 * already handed to the loader and to expire stale ones.
 */
package com.cylemex.android.carter.service.image;

public abstract class BaseCacheableImageRequest implements CacheableImageRequest {
    private boolean mIsProcessing;
    private long mProcessingStartTime;

    @Override
    public void startProcess() {
        if (!mIsProcessing) {
            mIsProcessing = true;
            mProcessingStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public long getProcessingStartTime() {
        return mProcessingStartTime;
    }

    @Override
    public boolean isProcessing() {
        return mIsProcessing;
    }
    @Override
    public abstract boolean isEmptyRequest();
	@Override
	public abstract boolean refreshCache();
}
