/*
 * Downloads a file, shows its progress in notification id 20, and on success opens the system
 * package installer on the result. onStartCommand reads the "link", "pics" and "app_name" extras,
 * fills in the notification and starts a DownloadTask. Its background step writes to a file on
 * external storage named after the URL's last segment. Success, error and the user dismissing the
 * notification (sent as a private broadcast to CancelReceiver) all end in stopDownload, which
 * stops the service, cancels the task and unregisters the receiver. The isDownloading flag is
 * shared state: it blocks a second start while one runs and hides late progress updates after a
 * stop.
 */
package com.talvetra.gamesdk.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.manager.DownLoadHttpManager;
import com.talvetra.gamesdk.http.manager.DownTask;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;

public class DownLoadService extends Service {

	private NotificationManager notificationManager = null;

	private Binder binder = new DownLoadServiceBinder();
	private DownloadTask downloadTask;
	/**
	 * Set in onPreTask and cleared on error, stop or destroy; while it is true, onStartCommand
	 * ignores new requests.
	 */
	private boolean isDownloading = false;

	private  String iconName = "";
	private String appName = ""; 

	private NotificationCompat.Builder notificationBuilder = null;

	/**
	 * Static, so the last URL given to onStartCommand is what the task's background step
	 * downloads.
	 */
	private static String downloadUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		MoMoLog.i("download service onCreate=======");
		notificationBuilder = new NotificationCompat.Builder(getApplication());
		notificationBuilder.setWhen(System.currentTimeMillis());

		PendingIntent pendingintent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder.setContentIntent(pendingintent);

		// 通知被移除时取消下载
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 
				0, new Intent("com.talvetra.gamesdk.downloadcancle.receiver"),
				PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder.setDeleteIntent(deletePendingIntent);

		// The manager must exist before startDownLoad posts the notification, which is why it is
		// fetched here in onCreate.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		IntentFilter intentFilter = new IntentFilter("com.talvetra.gamesdk.downloadcancle.receiver");
		cancelReceiver = new CancelReceiver();
		// Registered once per service creation and unregistered in stopDownload.
		registerReceiver(cancelReceiver, intentFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownLoadServiceBinder extends Binder {

		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}

	@Override
	public void onDestroy() {
		MoMoLog.i("download service destory =====");
		isDownloading = false;
		// 20 is the notification id used by every notify and cancel call in this service.
		notificationManager.cancel(20);
		super.onDestroy();
	}

	public void startDownLoad(final String url) {
		MoMoLog.i("download service startDownLoad=====");
		// Posts the notification before the task starts, so later progress updates replace it
		// under the same id.
		notificationManager.notify(20, notificationBuilder.build());
		startDownloadTask(url);
	}

	private File getLocalFile(String url) {
		File localFile = null;
		// Returns null when external storage is unavailable; downloadsdk then skips the download,
		// and the task's result is null, so no installer is launched.
		if (FileUtils.isExternalAvaliable()) {
			localFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getFileName(url));
		}
		return localFile;
	}

	private String getFileName(String url) {
		return url.substring(url.lastIndexOf("/"), url.length());
	}

	/**
	 * Runs on the task's worker. The content goes into the file from getLocalFile, and progress is
	 * reported through the given task.
	 */
	public void downloadsdk(String url, DownTask<Object, Object, File> task)throws MDKException {
		File file = this.getLocalFile(url);
		if (file != null) {
			DownLoadHttpManager http = new DownLoadHttpManager();
			http.downloadFile(url, file, task);
		}
	}

	private void startDownloadTask(final String url) {
		// The task reads its URL from the static downloadUrl, not from this method's argument.
		downloadTask = new DownloadTask(getApplicationContext());
		downloadTask.executeTaskPool();
	}

	private class DownloadTask extends DownTask<Object, Object, File> {

		public DownloadTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreTask() {
			isDownloading = true;
			super.onPreTask();
		}

		@Override
		protected void onProgressUpdate(Object... progress) {
			if (isDownloading) {
				if (null != progress && progress.length == 1) {
					// Progress arrives as a single value parsed as an int percentage. Only
					// multiples of 5 redraw, so 35 shows "35%" and 36 is skipped, which limits
					// notification rebuilds.
					int currentPro = Integer.valueOf(String.valueOf(progress[0]));
					if (currentPro % 5 == 0) {
						notificationBuilder.setProgress(100, currentPro, false);
						notificationBuilder.setContentText(currentPro + "%");
						notificationManager.notify(20, notificationBuilder.build());
					}

				}
			} else {
				// After a stop, a late progress update removes the notification instead of posting
				// it again.
				notificationManager.cancel(20);
			}

			super.onProgressUpdate(progress);
		}

		@Override
		protected File executeTask(Object... params) throws Exception {
			return this.downloadFile(params);
		}

		protected File downloadFile(Object... params) throws Exception {
			downloadsdk(downloadUrl, this);
			return getLocalFile(downloadUrl);
		}

		@Override
		protected void onTaskSuccess(File result) {
			installApk(result);
		}

		/**
		 * The notification is removed and the service stopped before the installer starts.
		 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
		 * context.
		 */
		protected void installApk(final File result){
			notificationManager.cancel(20);
			MoMoLog.i("onTaskSuccess -------");
			stopDownload();

			if (result != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(Uri.fromFile(result), type);
				getContext().startActivity(intent);
			}
		}
		@Override
		protected void onTaskError(Exception e) {
			e.printStackTrace();
			MoMoLog.i("onTaskError -------");
			// Clears the flag so a later onStartCommand can start a new download.
			isDownloading = false;
			stopDownload();
		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}

	}

	private CancelReceiver cancelReceiver;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A request that arrives while a download is running is ignored, including its extras.
		if (!isDownloading && intent != null) {
			downloadUrl = intent.getStringExtra("link");
			iconName = intent.getStringExtra("pics");
			// Falls back to the drawable "mdk_ic_download" when no icon name is given; MResource
			// resolves the name to a resource id.
			iconName = StringUtils.isEmpty(iconName)?"mdk_ic_download":iconName;
			appName = intent.getStringExtra("app_name");
			notificationBuilder.setContentTitle(appName)
			.setContentText("")
			.setSmallIcon(MResource.getIdByName(getApplicationContext(),"drawable",iconName));//设置状态栏中的小图标

			startDownLoad(downloadUrl);

		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Shared teardown for success, error and the cancel broadcast. It clears the flag, asks the
	 * system to stop the service, interrupts the task and unregisters the receiver registered in
	 * onCreate.
	 */
	private void stopDownload(){
		isDownloading = false;
		stopSelf();
		downloadTask.cancel(true);
		unregisterReceiver(cancelReceiver);
	}

	private class CancelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.talvetra.gamesdk.downloadcancle.receiver".equals(action)) {
				// Cancels the notification explicitly, then runs the same teardown used for
				// success and error.
				notificationManager.cancel(20);
				stopDownload();
			}
		}
	}
}
