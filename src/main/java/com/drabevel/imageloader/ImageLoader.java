package com.drabevel.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the web into ImageViews. A loaded image is kept in memory and in a file under
 * the app's cache dir. The caches, the workers and the url each view waits for are shared by all
 * instances, since the callers create a new loader for every view.
 */
public class ImageLoader {

	/** Decoded images are scaled down by powers of 2 until both sides fit this size. */
	private static final int REQUIRED_SIZE = 1024;
	private static final int TIMEOUT = 30000;

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * Shows the image at url, from memory at once when it is there; otherwise shows the loader
	 * drawable and fetches the image in the background. A failed fetch leaves the loader.
	 */
	public void DisplayImage(String url, int loader, ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(loader);
		executorService.submit(new PhotoLoader(url, imageView));
	}

	/**
	 * Empties the memory cache and deletes the cached files.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}

	private File cacheFile(String url) {
		return new File(cacheDir, Integer.toHexString(url.hashCode()));
	}

	/**
	 * The cached file when there is one, else a download into the file cache. Null on any error.
	 */
	private Bitmap getBitmap(String url) {
		File f = cacheFile(url);
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;

		// Each download writes its own temporary file, so two workers fetching the same url
		// don't mix their bytes; the finished file is then renamed into place.
		File tmp = null;
		HttpURLConnection conn = null;
		try {
			tmp = File.createTempFile("img" + f.getName(), ".part", cacheDir);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				copyStream(is, os);
			} finally {
				os.close();
				is.close();
			}
			if (!tmp.renameTo(f))
				return null;
			return decodeFile(f);
		} catch (Exception e) {
			Log.w("ImageLoader", "download failed: " + url + " " + e);
			return null;
		} finally {
			if (tmp != null)
				tmp.delete();
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Decodes the file scaled down to REQUIRED_SIZE. Null when it is missing or not an image.
	 */
	private Bitmap decodeFile(File f) {
		if (!f.exists())
			return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;

		int scale = 1;
		while (bounds.outWidth / scale > REQUIRED_SIZE || bounds.outHeight / scale > REQUIRED_SIZE)
			scale *= 2;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}

	private static void copyStream(InputStream is, OutputStream os) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = is.read(buffer)) != -1)
			os.write(buffer, 0, read);
	}

	/**
	 * True when the view has since been given another url, e.g. a recycled grid cell.
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class PhotoLoader implements Runnable {
		final String url;
		final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView))
				return;
			final Bitmap bmp = getBitmap(url);
			if (bmp == null)
				return;
			memoryCache.put(url, bmp);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!imageViewReused(url, imageView))
						imageView.setImageBitmap(bmp);
				}
			});
		}
	}
}
