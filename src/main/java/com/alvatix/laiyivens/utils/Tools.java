/*
 * Collects the screens' small helpers: toasts, screen sizes, dp conversion, number and
 * height-wheel text, text lines and bitmap sampling. The image loader is the one piece with state.
 * A three-thread pool downloads pictures, a 4 MiB LRU cache keeps them by url, and a weak map
 * remembers each view's latest url. A finished download is set on the main thread only if its view
 * still wants that url.
 */
package com.alvatix.laiyivens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.laiyivens.AppConfig;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Small helpers shared by the screens.
 */
public class Tools {

	/** Lowest and highest body height offered by the height wheel, in cm. */
	private static final int HEIGHT_MIN = 100;
	/**
	 * Both ends are included, so getHeight returns 151 choices.
	 */
	private static final int HEIGHT_MAX = 250;

	/** Downloads pictures off the main thread; its threads do not keep the process alive. */
	private static final ExecutorService imageLoader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoaderShow");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** Downloaded pictures by full url. */
	private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url last asked for each view (main thread only), so a late download of an older one is dropped. */
	private static final Map<ImageView, String> imageRequests = new WeakHashMap<ImageView, String>();

	public static void showToast(String msg, Context context) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dp) {
		// The + 0.5f rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15.5,
		// which becomes 15 after the cast. At density 1.55 it gives 16.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Shows the picture at path in imageView: a path on the server (for example
	 * "/Upload/food/1.png") is read under {@link AppConfig#Base}, an http(s) url as it is. It is
	 * downloaded on a background thread and set on the main thread; an empty path changes nothing.
	 */
	public static void ImageLoaderShow(Context context, String path, final ImageView imageView) {
		if (path == null || path.trim().equals("")) {
			return;
		}
		final String url = imageUrl(path.trim());
		// Recorded before the cache check, so a cached picture set now also stops an older pending
		// download from overwriting it.
		imageRequests.put(imageView, url);
		Bitmap cached = imageCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Built from the given context's main looper, because views may only be changed on the
		// main thread.
		final Handler mainHandler = new Handler(context.getMainLooper());
		imageLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				// Cached even when the view has moved on to another url, so a later request for
				// this url is served from memory. LruCache is synchronized, so this background put
				// is allowed.
				imageCache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result when the view has asked for another url since this
						// download began, as happens with recycled list rows.
						if (url.equals(imageRequests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static String imageUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// All leading slashes are removed, so "/Upload/food/1.png" becomes AppConfig.Base +
		// "Upload/food/1.png".
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return AppConfig.Base + path;
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 gives null, so nothing is cached or shown.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data that is not a picture, and the caller then
				// skips it.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** num rounded half up to two decimals, as text such as "78.00"; "0.00" for a non-number (x / 0). */
	public static String SaveNum(double num) {
		// NaN and infinity cannot become a BigDecimal, so they are answered before the conversion.
		if (Double.isNaN(num) || Double.isInfinite(num)) {
			return "0.00";
		}
		// BigDecimal.valueOf goes through Double.toString, so 2.675 rounds to "2.68" and 77.995 to
		// "78.00". toPlainString avoids exponent notation.
		return BigDecimal.valueOf(num).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The height wheel's choices: whole centimetres "100" to "250". */
	public static String[] getHeight() {
		// The array size is HEIGHT_MAX - HEIGHT_MIN + 1, so both limits are included.
		String[] heights = new String[HEIGHT_MAX - HEIGHT_MIN + 1];
		for (int i = 0; i < heights.length; i++) {
			heights[i] = String.valueOf(HEIGHT_MIN + i);
		}
		return heights;
	}

	/** Draws a line through the text: under it for type 0 (a link), through it otherwise. */
	public static void addTextViewLine(TextView textView, int type) {
		int flag = type == 0 ? Paint.UNDERLINE_TEXT_FLAG : Paint.STRIKE_THRU_TEXT_FLAG;
		// The flags are combined with OR, so flags already set on the paint are kept.
		textView.getPaint().setFlags(textView.getPaint().getFlags() | flag | Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * The picture file at path decoded at a reduced size, sampled down by a power of two until it
	 * is no larger than about width x height; null when it cannot be read.
	 */
	public static Bitmap getSmallBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size is doubled only while both halved sides still reach the target. For
		// example, 4000x3000 towards 1000x750 gives 2, then 4, and stops there with a 1000x750
		// result. An unreadable file has an outWidth of -1, so the size stays 1.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		// The second decode uses the chosen sample size and returns null if the file cannot be
		// decoded.
		return BitmapFactory.decodeFile(path, options);
	}
}
