/*
 * Checks the server for a newer script package and, when one is offered, verifies it and downloads
 * it as rank.zip into a folder for this app under the public alarms directory. Three background
 * tasks run in a chain. CheckUpdateTask posts the stored version and gets back {url, md5,
 * version}; a null result broadcasts the "don't update" action. Otherwise VerifyUrlTask hashes the
 * first 20480 bytes of the remote file and compares the hash with the expected md5. Only on a
 * match does DownloadFileTask replace rank.zip, save the new version under "luacode" and broadcast
 * the finish action, so the stored version moves forward only after a successful download.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.MDKConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.IOUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

public class DownloadLuaScriptHttpManager extends BaseAPI {

	public DownloadLuaScriptHttpManager() {
	}

	/**
	 * 获取到验证md5值的地址
	 * @param context
	 */
	public void getDownloadLuaSciruptUrl(Context context) {
		// Starts the chain; every later step runs from the previous task's success callback.
		new CheckUpdateTask(context).executeTaskPool();
	}

	/**
	 * 确认md5值 校验
	 * @param context
	 * @param url
	 * @param md5
	 * @param savePath
	 * @param luaCode
	 */
	void startDownload(Context context, String url, String savePath,String md5,String luaCode) {
		// The constructor takes md5 before savePath, the reverse of this method's parameter order,
		// so the arguments are swapped here on purpose.
		new VerifyUrlTask(context, url, md5, savePath,luaCode).executeTaskPool();
	}

	/**
	 * 检查脚本更新，返回 {下载地址, md5, 版本号}，无需更新时返回 null
	 */
	private String[] fetchUpdateInfo(Context context) throws MDKException {
		//原有的参数 封装
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
		//gameCode 区分那个游戏
		map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		//ua 解析手机端 一些参数
		map.put("ua", SDKKit.defaultkit().getUserAgentStr());
		//luacode 本地的版本号
		map.put("version", SharedPreferencesUtil.getStringValueOfFile(context, "luacode", "", "luacode"));
		String resultString = doPostWithToken(GAMEAPIURL + "/2/init/checkSdkUpdate", map);

		try {
			// A response without a "data" object throws JSONException, which is rethrown below as
			// CLIENT_JSONFORMAT.
			JSONObject jsonData = new JSONObject(resultString).getJSONObject("data");
			String downloadUrl = jsonData.optString("download_url");
			// optString gives "" for a missing key, so a missing or empty download_url means there
			// is nothing to update.
			if (!StringUtils.isEmpty(downloadUrl)) {
				String md5 = jsonData.optString("md5");
				//获取到版本号
				String luacode = jsonData.optString("version");
				// The order of this array is relied on in onUpdateInfo: index 0 is the url, 1 the
				// md5, 2 the version.
				return new String[] { downloadUrl, md5, luacode };
			} else {
				return null;
			}
		} catch (JSONException e) {
			MoMoLog.d("gameluaClose=40104");
			MoMoLog.d("gameluaCloseJSON数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * Returns null when external storage is unavailable or savePath is empty; otherwise it creates
	 * the directory if needed and returns savePath/rank.zip, which may not exist yet.
	 */
	private File getRankFile(String savePath) {

		File file = null;
		//存储卡是否可用
		if (FileUtils.isExternalAvaliable()) {
			//目录不为空
			if (!StringUtils.isEmpty(savePath)) {
				File parent = new File(savePath);
				if (!parent.exists()) {
					parent.mkdirs();
				}
				file = new File(savePath, "rank.zip");
			}
		}

		return file;
	}

	static String getLuaDirPath() {
		File alarmsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
		String path = alarmsDir.getAbsolutePath();
		// Avoids a double slash: for a directory ".../Alarms" with app key K, the result is
		// ".../Alarms/K".
		if (path.endsWith("/")) {
			path = path + MDKAuthentication.defaultAuthentication().getAppKey();
		} else {
			path = path + "/" + MDKAuthentication.defaultAuthentication().getAppKey();
		}
		return path;
	}

	/**
	 * Also creates the directory as a side effect. Unlike getRankFile, it does not check whether
	 * external storage is available.
	 */
	static boolean isRankFileExists(String luapath) {

		File luaDir = new File(luapath);
		if (!luaDir.exists()) {
			luaDir.mkdirs();
		}

		File luaFile = new File(luaDir, "rank.zip");
		return luaFile.exists();
	}

	/**
	 * 检查脚本更新的 task
	 */
	private class CheckUpdateTask extends BaseTask<Object, Object, String[]> {

		Context context;

		public CheckUpdateTask(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();
		}

		@Override
		protected String[] executeTask(Object[] params) throws Exception {
			return fetchInfo(params);
		}

		@Override
		protected void onTaskSuccess(String[] result) {
			onUpdateInfo(result);
		}

		protected String[] fetchInfo(Object... params) throws Exception {
			return fetchUpdateInfo(context);
		}

		protected void onUpdateInfo(String[] result) {
			super.onTaskSuccess(result);
			if (result == null) {
				MoMoLog.i("不需要进行更新脚本====");
				// The action name is the host package name plus "." plus the constant, so only a
				// receiver listening on that exact string sees it.
				context.sendBroadcast(new Intent(SDKKit.defaultkit().getPackageName() + "." + MDKConstant.ACTION_UPDATE_DONT));
			} else {
				String luapath = DownloadLuaScriptHttpManager.getLuaDirPath();
				// The arguments map to url, savePath, md5 and luaCode in startDownload's parameter
				// order.
				startDownload(context, result[0], luapath, result[1], result[2]);
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}
	}

	//_________________________________________Downloader______________________________

	/**
	 * 验证
	 */
	private class VerifyUrlTask extends BaseTask<Object, Object, String> {

		String downloadUrl;
		String md5;
		String savePath;
		String luaCode;

		public VerifyUrlTask(Context context, String downloadUrl, String md5, String savePath, String luaCode) {
			super(context);
			this.downloadUrl = downloadUrl;
			this.md5 = md5;
			this.savePath = savePath;
			this.luaCode = luaCode;
		}


		protected String runVerify(Object... params) throws Exception {
			return verifyMd5(getContext(), downloadUrl, md5);
		}

		protected void startDownloadTask(String url) {
			// A null url means the md5 did not match, so nothing is downloaded, nothing is
			// broadcast and the stored version is unchanged.
			if (!StringUtils.isEmpty(url)) {
				new DownloadFileTask(getContext(), url, savePath, luaCode).executeTaskPool();
			}
		}


		/**
		 * Left empty, so super.onTaskFinish() is not called for this task.
		 */
		@Override
		protected void onTaskFinish() {
		}

		@Override
		protected String executeTask(Object[] params) throws Exception {
			return runVerify(params);
		}

		@Override
		protected void onTaskSuccess(String url) {
			startDownloadTask(url);
		}


		/**
		 * 对下载内容的前 20480 字节计算 md5，与期望值一致时返回地址，否则返回 null
		 */
		private String verifyMd5(Context context, String urlString, String md5) {
			MoMoLog.i("DownloadLuaScriptHttpManager", "urlList = " + urlString);

			MessageDigest messageDigest = null;
			InputStream inputStream = null;
			try {
				URL url = new URL(urlString);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(3000);
				inputStream = con.getInputStream();
				byte[] buffer = new byte[1024];
				int read;
				int count = 0;
				int md5byte = 20480;
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				// Example: with full 1024-byte reads, count reaches exactly 20480 after 20 reads
				// and every byte is hashed. If count is 20000 and a read returns 1000, count
				// becomes 21000 and only 20480 - 20000 = 480 bytes of that buffer are hashed.
				while (count < md5byte) {
					read = inputStream.read(buffer);
					count += read;
					if (count <= md5byte) {
						messageDigest.update(buffer, 0, read);
					} else {
						messageDigest.update(buffer, 0, md5byte - (count - read));
					}
				}
			} catch (Exception ex) {
				MoMoLog.e(ex);
			} finally {
				IOUtils.closeQuietly(inputStream);
			}

			StringBuffer buf = new StringBuffer();
			byte[] bytes = messageDigest.digest();
			// Turns each byte into two lowercase hex digits. A byte of -1 becomes 255, giving
			// "ff". A byte of 10 gets a leading "0", giving "0a". The result is 32 characters
			// long.
			for (int i = 0; i < bytes.length; i++) {
				int bt = bytes[i];
				if (bt < 0) {
					bt += 256;
				}
				if (bt < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(bt));
			}

			String downloadMd5 = buf.toString();
			// The comparison is case-sensitive, so the expected md5 has to be in lowercase hex to
			// match.
			if (!downloadMd5.equals(md5)) {
				urlString = null;
			}

			return urlString;
		}
	}

	class DownloadFileTask extends DownTask<Object, Object, File> {

		String downloadUrl;
		String savePath;
		String luaCode;

		public DownloadFileTask(Context context, String downloadUrl, String savePath, String luaCode) {
			super(context);
			this.downloadUrl = downloadUrl;
			this.savePath = savePath;
			this.luaCode = luaCode;
		}

		//task 开启之前的操作
		@Override
		protected void onPreTask() {
			super.onPreTask();
			//是否存在该文件
			if (isRankFileExists(savePath)) {
				//如果存在那么删除
				File luaFile = getRankFile(savePath);
				if (luaFile != null) {
					luaFile.delete();
				}
			}
		}

		/**
		 * 开始下载
		 */
		protected File downloadToFile(Object... params) throws Exception {
			MoMoLog.i("开始下载: " + downloadUrl);
			File file = getRankFile(savePath);
			MoMoLog.i("文件位置: " + file);
			// Turns getRankFile's null into an SDCARD_ERROR failure instead of downloading to
			// nowhere.
			if (file == null) {
				throw new MDKException(MDKError.SDCARD_ERROR, "存储APK文件的file为空，可能是存储卡不可用");
			}

			DownLoadHttpManager downloadManager = new DownLoadHttpManager();
			downloadManager.downloadFile(downloadUrl, file, this);
			return file;
		}


		//task 完成后的操作
		protected void onDownloadComplete(File file) {

			super.onTaskSuccess(file);
			MoMoLog.i("下载完成: " + file.getAbsolutePath());
			//将新的版本号 存进本地
			SharedPreferencesUtil.saveValueTOFile(getContext(), "luacode", luaCode, "luacode");
			getContext().sendBroadcast(new Intent(SDKKit.defaultkit().getPackageName() + "." + MDKConstant.ACTION_UPDATE_FINISH));
		}

		@Override
		protected void onTaskError(Exception e) {
			e.printStackTrace();
			MoMoLog.i("下载失败..." + e);
		}

		@Override
		protected File executeTask(Object[] params) throws Exception {
			return downloadToFile(params);
		}

		@Override
		protected void onTaskSuccess(File file) {
			onDownloadComplete(file);
		}
	}


}
