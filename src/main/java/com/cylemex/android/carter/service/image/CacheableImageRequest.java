/*
 * Describes an image request for CacheableImageService: emptiness, target size, cache refresh, and
 * processing state.
 */
package com.cylemex.android.carter.service.image;

public interface CacheableImageRequest {
    boolean isEmptyRequest();
	boolean needResize();
	boolean refreshCache();
	int getWantWidth();
	int getWantHeight();
    void startProcess();
    boolean isProcessing();
    long getProcessingStartTime();
}
