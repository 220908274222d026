/*
 * Puts the bitmap for a URL into an ImageView through two cache levels. DisplayImage first checks
 * a process-wide memory cache keyed by maxSize and URL. On a miss it shows the default resource
 * and hands the URL to a shared pool of three threads. There load fetches the file into the cache
 * directory if it is absent and decodes it with a power-of-two sample size. The result is cached
 * and posted back to the main thread, where the views map decides whether the view still wants it.
 */
package com.velverio.emei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows a picture URL in an ImageView: the default image at once, then the picture loaded off the
 * main thread (kept in memory and in the cache directory), scaled down to about 400 px.
 */
public class ImageLoader {

	/**
	 * Shared by all loaders and bounded by bitmap bytes, not by count. Through getByteCount the 8
	 * MB limit holds about eight 1 MB bitmaps, such as 512x512 at 4 bytes a pixel.
	 */
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			// Daemon threads do not keep the process alive on their own.
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for, so a recycled row shows only its latest picture. */
	private final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	private final File cacheDir;
	private final int maxSize;

	public ImageLoader(Context context) {
		this(context, 400);
	}

	/** maxSize: longest side to decode to, 0 for the full size. */
	ImageLoader(Context context, int maxSize) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
		this.maxSize = maxSize;
	}

	public void DisplayImage(final String url, final ImageView imageView, int defaultResId) {
		// The size is part of the key because the scaled and the full-size loaders share one
		// memory cache, so "400:u" and "0:u" are separate entries.
		final String key = maxSize + ":" + url;
		// Recorded even for a null URL, so a pending load for the view's previous URL no longer
		// matches and is dropped.
		views.put(imageView, url);
		Bitmap cached = url == null ? null : memory.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		if (url == null) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				memory.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread after loading. If the view has since been
						// given another URL, the bitmap stays in the cache but is not shown here.
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		// The file name is the hex form of the URL's hashCode, with no extension.
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				// Downloading into a .part file and renaming it at the end means the final name
				// only appears once the file has been written fully.
				File tmp = new File(cacheDir, file.getName() + ".part");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
				tmp.renameTo(file);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			int scale = 1;
			// Doubles the sample size while the halved long side still reaches maxSize. Example: a
			// 1600x1200 picture with maxSize 400 passes at 800 and at 400, then stops at 200, so
			// scale is 4 and the bitmap is 400x300. maxSize 0 skips the loop.
			while (maxSize > 0 && Math.max(opts.outWidth, opts.outHeight) / (scale * 2) >= maxSize) {
				scale *= 2;
			}
			// A fresh Options clears inJustDecodeBounds, so this second decode returns pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
