// Stand-in for the AndBase library's AbImageLoader (com.ab), written from this app's callers:
// loads a picture URL into an ImageView off the main thread, with loading, error and empty
// images and an optional maximum size (0 = no limit).
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbImageLoader {

	private int loadingImage, errorImage, emptyImage, maxWidth, maxHeight;

	public static AbImageLoader newInstance(Context context) {
		return new AbImageLoader();
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	public void setEmptyImage(int resId) {
		emptyImage = resId;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void display(final ImageView view, final String url) {
		view.setTag(url);
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(emptyImage);
			return;
		}
		view.setImageResource(loadingImage);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						bos.write(buf, 0, n);
					}
					in.close();
					conn.disconnect();
					byte[] data = bos.toByteArray();
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, o);
					int sample = 1;
					while ((maxWidth > 0 && o.outWidth / (sample * 2) >= maxWidth)
							|| (maxHeight > 0 && o.outHeight / (sample * 2) >= maxHeight)) {
						sample *= 2;
					}
					o = new BitmapFactory.Options();
					o.inSampleSize = sample;
					return BitmapFactory.decodeByteArray(data, 0, data.length, o);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (!url.equals(view.getTag())) {
					return; // the view has been given another picture meanwhile
				}
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				} else {
					view.setImageResource(errorImage);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
