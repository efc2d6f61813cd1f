// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (the library is not served by any registry):
// display(ImageView, url) shows the loading image, fetches the picture over HTTP on a worker thread,
// decodes it and sets it on the main thread (or the load-failed image). Decoded pictures are kept in a
// small memory cache; a view reused for another url meanwhile keeps its newer picture.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3);

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url each view was last asked to show. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		this.loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		this.bitmapConfig = config;
		return this;
	}

	public void display(final ImageView imageView, final String url) {
		synchronized (pending) {
			pending.put(imageView, url);
		}
		if (url == null || url.length() == 0) {
			showFailed(imageView);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		final Bitmap.Config config = bitmapConfig;
		final int failed = loadFailedImage;
		LOADERS.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url, config);
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (pending) {
							if (!url.equals(pending.get(imageView))) {
								return;
							}
							pending.remove(imageView);
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failed != 0) {
							imageView.setImageResource(failed);
						}
					}
				});
			}
		});
	}

	private void showFailed(ImageView imageView) {
		if (loadFailedImage != 0) {
			imageView.setImageResource(loadFailedImage);
		}
	}

	private static Bitmap load(String url, Bitmap.Config config) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
