/*
 * Callback that receives the downloaded bitmap, or null when none was produced.
 */
package cn.mitenix.kartor.util.http;

import android.graphics.Bitmap;

public interface ImageAsyncCall {
	public void onCallback(Bitmap bitmap);
}
