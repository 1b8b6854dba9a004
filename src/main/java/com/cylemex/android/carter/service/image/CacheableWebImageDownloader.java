/*
 * Runs image downloads for CacheableImageService on a two-thread pool and reports each result back
 * to it. downloadImage pushes an HTTP or FTP operation onto a shared stack and submits the single
 * shared DownloadProcessor, which pops and runs operations until the stack is empty, so the most
 * recently queued download runs first. Each operation may shrink the image bytes and passes them,
 * or null on failure, to onLoadImageComplete.
 */
package com.cylemex.android.carter.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.mitenix.kartor.net.ftp.FtpUtils;

import com.cylemex.android.carter.network.HttpOperation;
import com.cylemex.android.carter.util.MyImageUtils;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

final class CacheableWebImageDownloader {
    private static String TAG = CacheableWebImageDownloader.class.getSimpleName();
	private static String buildTag() {
		return CacheableWebImageDownloader.class.getSimpleName();
	}

    private static final boolean DEBUG_ENABLED = true;
    
	private static ExecutorService sExecutorService;
	
	/**
	 * LIFO stack guarded by synchronizing on itself; the pushing caller and the pool threads both
	 * lock it.
	 */
	static final Stack<DownloadWebImageOperation> sDownloadOperations = new Stack<DownloadWebImageOperation>();
	
	/**
	 * One Runnable instance is submitted per request; with two pool threads at most two runs drain
	 * the stack at once, and runs that start after it is empty return immediately.
	 */
	private static final DownloadProcessor sProcessor = new DownloadProcessor();
	
    interface DownloadWebImageOperation {
        void start();
    }
    
    /**
     * Null or zero-length bytes are reported as a failure with null bytes, so listeners never
     * receive an empty success.
     */
    private static void onLoadImageComplete(Context context, WebImageRequest request, byte[] imageBytes) {
    	if (imageBytes != null && imageBytes.length > 0) {
    		CacheableImageService.getInstance(context).notifyWebImageDownloadComplete(request, imageBytes, true);
    	} else {
    		CacheableImageService.getInstance(context).notifyWebImageDownloadComplete(request, null, false);
    	}
    }
    
    /**
     * Returns the input unchanged unless resizing is requested, the bytes are non-empty and the
     * computed sample size exceeds 1; if no resized bitmap results, the original bytes are kept.
     * Otherwise the recompressed bitmap's bytes are returned, and those are what get cached.
     */
    private static byte[] resizeImage(WebImageRequest request, byte[] imageBytes) {
    	if (request.needResize() && imageBytes != null && imageBytes.length > 0) {
            int sampleSize = MyImageUtils.getResizeBitmapSampleSize(imageBytes, request.getWantWidth(), request.getWantHeight());
            if (sampleSize > 1) {
            	Bitmap bitmap = MyImageUtils.resizeBitmap(imageBytes, sampleSize);
            	if (bitmap != null) {
            		return MyImageUtils.compressBitmap(bitmap);
            	}
            }
        } 
        return imageBytes;
    }

    private final static class DownloadHttpCacheableWebImageOperation extends
            HttpOperation implements DownloadWebImageOperation {
        
    	private final WebImageRequest mRequest;
    	private final Context mContext;

        public DownloadHttpCacheableWebImageOperation(Context context, WebImageRequest request) {
            super(request.getDownloadUrl(), "GET", null, null);
            mContext = context;
            mRequest = request;
        }
        
		@Override
		protected void onHandleHttpResponse(HttpResponse response) throws Exception {
			byte[] imageBytes = null;
			// Any status other than 200 leaves imageBytes null, which onLoadImageComplete reports
			// as a failure.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
    			try {
    				imageBytes = EntityUtils.toByteArray(response.getEntity());
    				imageBytes = resizeImage(mRequest, imageBytes);
    			} catch (OutOfMemoryError e) {
    			    if (DEBUG_ENABLED) {
    			        Log.d(buildTag(), "OOME");
    			    }
    			    
    			    throw e;
    			} catch (Exception e) {
    				throw e;
    			}
    		}
			
			onLoadImageComplete(mContext, mRequest, imageBytes);
		}
    	
		@Override
		protected void onHttpOperationError(Exception e) {
			super.onHttpOperationError(e);
			
            if (DEBUG_ENABLED) {
                Log.d(buildTag(), "DownloadCacheableWebImageOperation Error request:" + mRequest + "/error:" + e);
            }
            
			// Errors from the HTTP layer are reported as failures, so the waiting listeners are
			// still answered.
			onLoadImageComplete(mContext, mRequest, null);
		}

        @Override
        protected HttpEntity createHttpRequestEntity() throws Exception {
            return null;
        }
    }
    
    private final static class DownloadFtpCacheableWebImageOperation implements
			DownloadWebImageOperation {

		private final Context mContext;
		private final WebImageRequest mRequest;

		public DownloadFtpCacheableWebImageOperation(Context context,
				WebImageRequest request) {
			mContext = context;
			mRequest = request;
		}

		/**
		 * Failures are caught here; if resizing throws after the download succeeded, the unresized
		 * downloaded bytes are still reported.
		 */
		@Override
		public void start() {
			byte[] imageBytes = null;
			if (mRequest != null) {
				try {
					imageBytes = FtpUtils.loadFile(mRequest.getDownloadUrl());
					imageBytes = resizeImage(mRequest, imageBytes);
				} catch (OutOfMemoryError e) {
	                Log.e(TAG, "load ftp image error", e);
	            } catch (Exception e) {
	                Log.e(TAG, "load ftp image error", e);
	            }
			}
			onLoadImageComplete(mContext, mRequest, imageBytes);
		}

	}
    
    private static final class DownloadProcessor implements Runnable {
        @Override
        public void run() {
            // 构造后台线程为后台
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            // Each operation runs outside the lock, so other threads can push and pop while a
            // download is in progress.
            while (true) {
                DownloadWebImageOperation operation = null;
                synchronized (sDownloadOperations) {
                    if (sDownloadOperations.isEmpty()) {
                        // 都处理完成了
                        break;
                    }
                    operation = sDownloadOperations.pop();
                }

                operation.start();
            }
        }
    }
    
    /**
     * Synchronized so concurrent first calls create one pool.
     */
    private static synchronized void init() {
    	if (sExecutorService == null) {
        	sExecutorService = Executors.newFixedThreadPool(2);
        }
    }
    
	/**
	 * A request whose URL type is neither HTTP nor FTP queues nothing, though the processor is
	 * still submitted.
	 */
	static void downloadImage(Context context, WebImageRequest request) {
		init();

		synchronized (sDownloadOperations) {
			if (request.getUrlType() == WebImageRequest.UrlType.HTTP) {
				sDownloadOperations
						.push(new DownloadHttpCacheableWebImageOperation(
								context, request));
			} else if (request.getUrlType() == WebImageRequest.UrlType.FTP) {
				sDownloadOperations
						.push(new DownloadFtpCacheableWebImageOperation(
								context, request));
			}
		}

		sExecutorService.execute(sProcessor);
	}
}
