/*
 * Asks the server for a newer APK and downloads it. getDownloadUrl stores the version and callback
 * and runs ApkVersionCheckTask, optionally behind a progress dialog. That task posts the version,
 * reads download_url and version from the reply's data object, and passes "url|version" to the
 * callback. downloadApk separately runs ApkDownloadTask, which writes the file into savePath
 * through DownLoadHttpManager and, if asked, opens the installer. Both entry points overwrite
 * shared fields such as context and downloadUrl, so each task reads whatever the latest call set.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

/**
 * 下载APK
 * 
 */
public class DownLoadAPKHttpManager extends BaseAPI {

	private Context context;
	private String downloadUrl;
	private String version;
	private String savePath;
	private boolean isJumpInstall;
	private boolean isShowLoadingDialog = false;
	private HttpCallBack<Object> callBack;

	/**
	 * At most one dialog is held at a time: showProgressDialog replaces any existing one, and
	 * dismissProgressDialog clears it.
	 */
	private MProgressDialog progressDialog = null;

	public void getDownloadUrl(Context context, String versionCode, HttpCallBack<Object> callBack, boolean isShowLoadingDialog) {
		this.context = context;
		this.version = versionCode;
		this.callBack = callBack;
		this.isShowLoadingDialog = isShowLoadingDialog;
		new ApkVersionCheckTask(this.context).executeTaskPool();
	}

	/**
	 * 下载 APK
	 * 
	 * @param downloadUrl
	 * @param isJumpInstall
	 *            表示下载完成后是否跳转安装界面
	 */
	public void downloadApk(Context context, String downloadUrl, String savePath, boolean isJumpInstall) {
		this.context = context;
		this.savePath = savePath;
		this.downloadUrl = downloadUrl;
		this.isJumpInstall = isJumpInstall;
		new ApkDownloadTask(this.context).executeTaskPool();
	}

	/**
	 * Returns null when external storage is unavailable, which doDownload turns into SDCARD_ERROR.
	 * Otherwise it creates savePath if needed and always uses the same fixed file name, so a new
	 * download overwrites the previous file.
	 */
	private File getApkFile(String url) {
		File file = null;
		if (!FileUtils.isExternalAvaliable()) {
			return null;
		}
		File fileDir = new File(savePath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		file = new File(savePath, "WechatPay.apk");
		return file;
	}

	class ApkDownloadTask extends DownTask<Object, Object, File> {

		public ApkDownloadTask(Context context) {
			super(context);
		}

		protected File doDownload(Object... params) throws Exception {
			MoMoLog.i("开始下载: " + downloadUrl);
			File file = getApkFile(downloadUrl);
			MoMoLog.i("文件位置: " + file);
			if (file == null) {
				throw new MDKException(MDKError.SDCARD_ERROR, "存储APK文件的file为空，可能是存储卡不可用");
			}
			DownLoadHttpManager downManager = new DownLoadHttpManager();
			// Blocks this worker thread until the body is written. Progress is published through
			// this task, and failures arrive as MDKException, which leads to onTaskError.
			downManager.downloadFile(downloadUrl, file, this);
			return file;
		}

		protected void onDownloadSuccess(File result) {
			super.onTaskSuccess(result);
			MoMoLog.i("下载完成: " + result.getAbsolutePath());
			if (isJumpInstall) {
				// The installer gets the absolute path of the downloaded file and uses the
				// manager's context field, not the task's.
				PackageUtils.installNormal(DownLoadAPKHttpManager.this.context, result.getAbsolutePath());
			} else {
				MoMoLog.i("下载完成，不需要跳转安装界面");
			}
		}

		@Override
		protected File executeTask(Object... params) throws Exception {
			return this.doDownload(params);
		}

		@Override
		protected void onTaskSuccess(File result) {
			this.onDownloadSuccess(result);
		}

		@Override
		protected void onTaskError(Exception e) {
			// Overrides the DownTask default, so a failed download is only logged and no toast is
			// shown.
			e.printStackTrace();
			MoMoLog.i("下载失败..." + e);
		}

	}

	class ApkVersionCheckTask extends BaseTask<Object, Object, String> {

		public ApkVersionCheckTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();
			// The dialog is built with this task and the callback; the context must be an Activity
			// because showProgressDialog casts it.
			if (isShowLoadingDialog)
				DownLoadAPKHttpManager.this.showProgressDialog(DownLoadAPKHttpManager.this.context, "正在检查更新中...", this, callBack);
		}

		protected String requestDownloadUrl(Object... params) throws Exception {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("version", version);
			String resultJson = DownLoadAPKHttpManager.this.doPost(DownLoadAPKHttpManager.this.GAMEAPIURL + "/2/init/wechat", dataMap);
			try {
				JSONObject json = new JSONObject(resultJson);
				JSONObject data = json.getJSONObject("data");
				downloadUrl = data.getString("download_url");

				// E.g. URL u and version 12 give "u|12". An empty URL skips the version lookup and
				// falls through to return the empty value as it is.
				if (!StringUtils.isEmpty(downloadUrl)) {
					int newversion = data.getInt("version");
					return downloadUrl + "|" + newversion;
				}

			} catch (JSONException e) {
				MoMoLog.d("CheckApkUpdateTask=40104");
				MoMoLog.d("CheckApkUpdateTask=JSON数据解析失败");
				// A reply that is not JSON, or lacks data, download_url or version, is mapped to
				// CLIENT_JSONFORMAT with the cause attached.
				throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
			}

			return downloadUrl;
		}

		protected void onUrlReceived(String result) {
			MoMoLog.i("下载地址：" + result);
			if (callBack != null) {
				// The same string is passed as both arguments.
				callBack.doSucess(result, result);
			} else {
				TaskErrorLogUtils.getInstance().taskCallBackNullLog("checkCallBack", "CheckApkUpdateTask");
			}

		}

		@Override
		protected String executeTask(Object... params) throws Exception {
			return this.requestDownloadUrl(params);
		}

		@Override
		protected void onTaskSuccess(String result) {
			this.onUrlReceived(result);
		}

		@Override
		protected void onTaskError(Exception e) {
			// Errors go to TaskErrorLogUtils together with the callback, instead of the
			// DownTask-style toast.
			TaskErrorLogUtils.getInstance().taskerrorLog(e, "CheckApkUpdateTask", "checkCallBack", callBack);
		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
			// Dismissal sits in onTaskFinish rather than in the success or error hooks.
			DownLoadAPKHttpManager.this.dismissProgressDialog(DownLoadAPKHttpManager.this.context);
		}

	}

	/**
	 * Drops any dialog still showing, then builds a new one only if the Activity is not finishing.
	 * The context must be an Activity, or the casts throw ClassCastException.
	 */
	private void showProgressDialog(Context context, String msg, AsyncTask task, HttpCallBack<?> callBack) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		if (progressDialog == null && !((Activity)context).isFinishing()) {
			progressDialog = MProgressDialog.createDialog(context, msg, task, callBack);
			if (!progressDialog.isShowing() && !((Activity)context).isFinishing()) {
				progressDialog.show();
			}
		}
	}

	private void dismissProgressDialog(Context context) {
		// Nothing happens when the Activity is finishing; the field is cleared only when a showing
		// dialog is actually dismissed.
		if (progressDialog != null && progressDialog.isShowing() && !((Activity)context).isFinishing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
