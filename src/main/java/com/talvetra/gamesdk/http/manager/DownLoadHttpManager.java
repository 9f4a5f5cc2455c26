/*
 * Streams a URL into a file on the calling thread, reporting percent progress and checking for
 * cancellation through a DownTask. The connection comes from HttpConnector or HttpConnector2,
 * depending on ConnectionPolicy. A single 301, 302 or 303 response is followed by hand to its
 * Location. Any failure deletes the destination file and surfaces as MDKException.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.talvetra.gamesdk.util.MDKError;

/**
 * http 下载文件管理类
 * 
 */
public class DownLoadHttpManager {
	/**
	 * 网络请求下载文件
	 * 
	 * @param url
	 * @param file
	 * @param task
	 * @throws MDKException
	 */
	public void downloadFile(String url, File file, DownTask<Object, Object, File> task) throws MDKException {
		downloadToFile(url, file, task);
	}

	private void downloadToFile(String url, File destination, DownTask<Object, Object, File> task) throws MDKException {
		OutputStream output = null;
		InputStream input = null;
		boolean isRedirect = false;

		HttpURLConnection conn = null;
		try {
			if (!ConnectionPolicy.getInstance().useNewPolicy()) {
				conn = HttpConnector.openConnection(url, null, null);
			} else {
				conn = HttpConnector2.openConnection(url, null, null);
			}
			// Sixty-second read timeout. A timeout shows up as InterruptedIOException and becomes
			// CLIENT_TIMEOUT below.
			conn.setReadTimeout(60 * 1000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_SEE_OTHER) {
					isRedirect = true; // 重定向。
				}
				MoMoLog.e(code);
			}
			// 如果使用重定向。
			if (isRedirect) {
				// 取出重定向的地址。
				String realUrl = conn.getHeaderField("Location");
				// The cookie set by the redirecting response is copied onto the new request, which
				// is opened directly with URL.openConnection rather than through HttpConnector.
				String cookies = conn.getHeaderField("Set-Cookie");
				conn.disconnect();
				conn = (HttpURLConnection) (new URL(realUrl).openConnection());
				conn.setRequestProperty("Cookie", cookies);
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Charset", "UTF-8");
				MoMoLog.e(realUrl);
			}
			long currCount = 0;
			input = conn.getInputStream();
			// getContentLength gives -1 when the server sends no length, and the check below then
			// skips progress.
			long fileLen = conn.getContentLength();
			try {

				output = new FileOutputStream(destination);
				byte[] buf = new byte[4096];
				int hasRead;
				while ((hasRead = input.read(buf)) != -1) {
					output.write(buf, 0, hasRead);
					currCount += hasRead;
					// Checked after each chunk of up to 4096 bytes; cancelling returns without
					// throwing, so the catch blocks below do not run.
					if (task.isCancelled()) {
						return;
					}
					// 长度未知或过小时不计算进度
					if (fileLen >= 100) {
						// E.g. fileLen 2000 gives 20 bytes per percent, so after 1000 bytes
						// currentPro is 50, a multiple of 5, and 50 is published. Several chunks
						// can land on the same value, so one percent may be published more than
						// once.
						int currentPro = (int) (currCount / (fileLen / 100));
						if (currentPro % 5 == 0) {
							task.updateProgress(currentPro);
						}
					}
				}
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
			}

		} catch (InterruptedIOException e) {
			FileUtils.deleteFile(destination.getAbsolutePath()); // 如果下载中断，删除文件。
			throw new MDKException(MDKError.CLIENT_TIMEOUT, "网络请求超时", e);
		} catch (Throwable e) {
			FileUtils.deleteFile(destination.getAbsolutePath()); // 如果下载失败，删除文件。
			throw new MDKException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
