/*
 * Loads one Image's bitmap off the UI thread. startLoad picks an executor, run() tries the disk
 * cache file first and otherwise downloads and writes a new cache file, and the outcome reaches
 * the callbacks through callBack.
 */
package com.talvetra.gamesdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageTask extends CallbackTask<Bitmap> {

	/**
	 * Cache-file hits share a 10-thread pool; downloads use 3 threads on Wi-Fi and 2 otherwise, as
	 * chosen in startLoad.
	 */
	private static ImageTaskExecutor largeExecutor = new ImageTaskExecutor(10, 10);
	private static ImageTaskExecutor mobileExecutor = new ImageTaskExecutor(2, 2);
	private static ImageTaskExecutor wifiExecutor = new ImageTaskExecutor(3, 3);
	Image image = null;

	LoadImageTask(Image image) {
		this.image = image;
	}

	@Override
	public void run() {

		Bitmap bitmap = null;
		try {
			File cacheFile = image.getCacheFile();
			if (cacheFile.exists()) {
				bitmap = decodeCachedFile(cacheFile);
			}
			if (bitmap == null) {
				// All three branches download from getUrlString; the type only decides whether a
				// non-URL image is fetched, and any other type leaves bitmap null.
				if(image.isUrlAddress()){
					bitmap = downloadBitmap(image.getUrlString());
				}else if (image.getImageType() == Image.TYPE_PHOTO) {
					bitmap = downloadBitmap(image.getUrlString());
				} else if (image.getImageType() == Image.TYPE_FEED) {
					bitmap = downloadBitmap(image.getUrlString());
				}
				if (bitmap != null) {
					OutputStream os = new FileOutputStream(cacheFile);
					// The cache file holds a JPEG re-encoding at quality 85, not the downloaded
					// bytes.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.close();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}

		finally {
			// The finally block runs even after the catch returns, so callbacks are always
			// notified: with null after a failed read or download, or with the bitmap if only the
			// cache write failed.
			MoMoLog.i(bitmap + "  bitmap======");
			callBack(bitmap);
		}
	}

	static Bitmap downloadBitmap(String urlString) throws Throwable {
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds: 150 s to connect and 600 s to read.
			conn.setConnectTimeout(150000);
			conn.setReadTimeout(600000);
			conn.setRequestMethod("GET");

			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				byte[] arr = outStream.toByteArray();
				// The whole body is buffered in memory before decoding; an empty body returns
				// null, and decodeByteArray also returns null for bytes it cannot decode.
				if (arr != null && arr.length > 0) {
					return BitmapFactory.decodeByteArray(arr, 0, arr.length);

				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	void startLoad() {
		// This check runs on the calling thread, and getCacheFile also creates the cache
		// subdirectory there.
		if (image.getCacheFile().exists()) {
			largeExecutor.execute(this);
		} else {
			if (SDKKit.isWifi()) {
				wifiExecutor.execute(this);
			} else {
				mobileExecutor.execute(this);
			}
		}
	}

	static Bitmap decodeCachedFile(File imageFile) throws IOException {
		if (!imageFile.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(imageFile.getPath());
	}

}
