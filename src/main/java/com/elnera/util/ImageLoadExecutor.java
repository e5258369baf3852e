/*
 * Decodes local image files off the main thread, scaled to the target view, and caches the bitmaps
 * by path. loadImage tags the view with the path and tries the cache first. On a miss, a pool task
 * decodes and caches the bitmap, then posts it to the main thread. There the tag check drops
 * results for views that have since been reused for another path.
 */
package com.elnera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 在后台线程池中读取本地图片（或网络图片）并缩放后显示到ImageView，带内存缓存
 */
public class ImageLoadExecutor {

	public enum QueueOrder {
		FIFO, LIFO
	}

	private static ImageLoadExecutor instance;

	private ThreadPoolExecutor pool;
	private Handler handler = new Handler(Looper.getMainLooper());
	private LruCache<String, Bitmap> cache;

	private ImageLoadExecutor(int threads, final QueueOrder order) {
		// ThreadPoolExecutor hands waiting tasks to the queue through offer, so with LIFO the
		// newest request is taken first, which favours the images asked for most recently.
		LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable r) {
				return order == QueueOrder.LIFO ? offerFirst(r) : offerLast(r);
			}
		};
		// The size is fixed and the queue is unbounded, so extra requests wait rather than add
		// threads.
		pool = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, queue);
		// The budget is in bytes to match sizeOf. A 256 MB heap gives 32 MB, which holds about
		// three 1080x1920 ARGB_8888 bitmaps of 8,294,400 bytes each.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageLoadExecutor getInstance(int threads, QueueOrder order) {
		if (instance == null) {
			instance = new ImageLoadExecutor(threads, order);
		}
		return instance;
	}

	public static ImageLoadExecutor getInstance() {
		return getInstance(1, QueueOrder.LIFO);
	}

	public void display(String path, ImageView imageView) {
		loadImage(path, imageView);
	}

	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap cached = path == null ? null : cache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		// A view that has not been measured yet reports 0, so the screen size is used as the
		// target instead.
		final int width = imageView.getWidth() > 0 ? imageView.getWidth() : dm.widthPixels;
		final int height = imageView.getHeight() > 0 ? imageView.getHeight() : dm.heightPixels;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				if (bitmap == null) {
					return;
				}
				cache.put(path, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用时只显示该View当前对应的图片
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// The sample halves while both sides stay at or above the target: a 4000x3000 file for
			// a 1000x700 view goes 1, 2, 4 and stops, so it decodes at 1000x750.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			LogUtil.logThrowable("loadImage " + path, e);
			return null;
		}
	}
}
