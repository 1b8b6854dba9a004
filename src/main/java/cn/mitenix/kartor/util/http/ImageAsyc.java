/*
 * Downloads one image on a background thread with a blocking HTTP GET, decodes the response body
 * into a Bitmap, and passes the result, which may be null, to an optional ImageAsyncCall on the UI
 * thread when the task finishes. The URL and the callback are plain fields set before execute().
 */
package cn.mitenix.kartor.util.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageAsyc extends AsyncTask<Void, Void, Bitmap> {
	public String url = "";
	private Bitmap bitmap;
	public ImageAsyncCall imageCall = null;

	public ImageAsyc(String url) {
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// A null or empty URL skips the request entirely and yields null.
		if (url != null && !"".equals(url)) {
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				// decodeStream returns null for data it cannot decode, so a reachable URL can
				// still give no bitmap.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (ClientProtocolException e) {
				Log.e("-------", "异常");
				System.out.println("---------------");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("-------", "异常");
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, shutting down the client created for this
				// single request.
				httpclient.getConnectionManager().shutdown();
			}
			// After a caught exception bitmap is still null, since an AsyncTask instance runs only
			// once.
			return bitmap;
		}
		return null;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ImageAsyncCall getImageCall() {
		return imageCall;
	}

	public void setImageCall(ImageAsyncCall imageCall) {
		this.imageCall = imageCall;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The callback is optional; without one the result is dropped.
		if (imageCall != null) {
			this.imageCall.onCallback(result);
		}
		super.onPostExecute(result);
	}

}
