/*
 * Shows images in ImageViews from a soft-reference memory cache, or starts a LoadImageTask when
 * the bitmap is not cached. loadImage tags the view with the image id, and the ImageViewCallback
 * stored on the Image later caches the bitmap and sets it on the view only if the tag still
 * matches. releaseAll empties the cache and recycles the bitmaps still held.
 */
package com.talvetra.gamesdk.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.HandyListView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
	
	static Handler handler = new Handler();

	public static void loadImage(Image image, ImageView imageView,
			HandyListView listView) {

		Bitmap bitmap = getCachedBitmap(image.getImageId());
		imageView.setTag(image.getImageId());
		if (bitmap == null) {
			imageView.setImageBitmap(null);
			// If this Image object is already loading, its pending callback is pointed at the new
			// view and no second task starts; the flag is per Image instance, so a different Image
			// with the same id starts its own task.
			if (image.isImageLoading()) {
				ImageViewCallback imageCallback = image.getImageCallback();
				if (imageCallback != null) {
					MoMoLog.i("下载之前就开始了===");
					imageCallback.setImageView(imageView);
					return;
				}
			}
			// Without a list view, loading is always allowed. Anytime always loads, Easy loads
			// while scrolling only if the cache file exists, and Idle loads only when the list is
			// not scrolling.
			boolean allowLoad = true;
			if (listView != null) {
				if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Anytime) {
					allowLoad = true;
				} else if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Easy) {
					if (listView.isScrolling()) {
						allowLoad = image.getCacheFile().exists();
					} else {
						allowLoad = true;
					}
				} else if (listView.getLoadPolicy() == HandyListView.DataLoadPolicy.Idle) {
					allowLoad = !listView.isScrolling();
				}
			}
			if (allowLoad) {
				MoMoLog.i("下载图片====");
				LoadImageTask task = new LoadImageTask(image);
				image.setImageLoading(true);

				image.setImageCallback(new ImageViewCallback(imageView, image));
				task.addCallback(image.getImageCallback());
				task.startLoad();
			}
		} else {
			imageView.setImageBitmap(bitmap);
		}

	}

	/**
	 * Values are soft references, so the garbage collector may clear a bitmap under memory
	 * pressure; getCachedBitmap then returns null and the image is loaded again from disk or
	 * network.
	 */
	private static final Map<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	static Bitmap getCachedBitmap(String imageid) {
		return bitmapCache.get(imageid) == null ? null : bitmapCache.get(imageid).get();
	}

	public static void releaseAll() {
		// The cache is copied and cleared first, so lookups stop returning bitmaps before those
		// bitmaps are recycled.
		Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
		map.putAll(bitmapCache);
		bitmapCache.clear();
		for (Map.Entry<String, SoftReference<Bitmap>> entry : map.entrySet()) {
			Bitmap b = entry.getValue().get();
			if (b != null) {
				b.recycle();
			}
		}
	}

	static void cacheBitmap(String imageid, Bitmap b) {
		if (b != null) {
			bitmapCache.put(imageid, new SoftReference<Bitmap>(b));
		}
	}

	static class ImageViewCallback implements Callback<Bitmap> {

		/**
		 * The view is held weakly, so a pending download does not keep a discarded view alive.
		 */
		WeakReference<ImageView> imageViewRef = null;
		Image image = null;

		public ImageViewCallback(ImageView imageView, Image image) {
			super();
			imageViewRef = new WeakReference<ImageView>(imageView);
			this.image = image;
		}

		public void setImageView(ImageView imageView) {
			imageViewRef = new WeakReference<ImageView>(imageView);
		}

		public ImageView getImageView() {
			return imageViewRef != null ? imageViewRef.get() : null;
		}

		/**
		 * Runs on the executor thread that ran LoadImageTask. The loading state is reset even for
		 * a null bitmap, so the next loadImage call can try again.
		 */
		public void onBitmapLoaded(final Bitmap bitmap) {
			image.setImageLoading(false);
			image.setImageCallback(null);
			if (bitmap != null) {
				ImageLoader.cacheBitmap(image.getImageId(), bitmap);
				final ImageView imageView = getImageView();
				// The tag check drops the result when the view has since been tagged for another
				// image id; post moves setImageBitmap onto the view's UI thread.
				if (imageView != null && imageView.getTag().equals(image.getImageId())) {
					MoMoLog.i(imageView.getTag() + " --uuuu-----" + image.getImageId());
					imageView.post(new Runnable() {
						@Override
						public void run() {
							MoMoLog.i("图片下载完成，刷新界面=000==");
							imageView.setImageBitmap(bitmap);
							
						}
					});
				}
			}
		}

		@Override
		public void callback(Bitmap bitmap) {
			onBitmapLoaded(bitmap);
		}

	}

}
