/*
 * Uploads crash log files at most once per day, and only on Wi-Fi. uploadCrashLog stores the
 * context and calls checkAndUpload, which compares the current time with the last-success time
 * kept in shared preferences. If at least a day has passed, uploadFiles gathers a size-capped
 * batch from the crash folder and starts CrashLogUploadTask. On success the task deletes the files
 * it sent. It then calls checkAndUpload again for the next batch, or records the new success time
 * once the folder is empty.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.os.Build;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.crash.MomoJavaCrashHandler;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileSizeUtil;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于crash日志的上传
 * 
 */
public class CrashLogHttpManager extends BaseAPI {
	
	/**
	 * Set by uploadCrashLog and reused when later batches call checkAndUpload again, so
	 * uploadCrashLog must be the entry point.
	 */
	private Context appContext;
	/**
	 * Paths in the current batch; uploadFiles replaces this list on every call and hands it to the
	 * task, which deletes exactly these files on success.
	 */
	private List<String> uploadedFilePaths;

	public void uploadCrashLog(Context context) {
		this.appContext = context;
		checkAndUpload();
	}
	
	/**
	 * 从存储空间里面拉取上次上传成功的时间。
	 */
	private void checkAndUpload(){
		try{
			long currentDate = TimeUtils.getCurrentTimeInLong();

			// When nothing is stored, the default is the current time, which gives betweenDays of
			// 0 and so skips the upload.
			long uploadDate = Long.parseLong(SharedPreferencesUtil.getStringValueOfFile(appContext, "crash_log_file",""+TimeUtils.getCurrentTimeInLong(),"crash_SharedPreferences"));
			
			MoMoLog.i("all file size: " + FileSizeUtil.getCrashFolderSize(MomoJavaCrashHandler.getInstance().getCrashFilePath()) + "MB");

			int betweenDays = TimeUtils.getBetweenDay(currentDate,uploadDate);
			
			MoMoLog.i("上次上传时间：" +  TimeUtils.getTime(uploadDate) + "  相隔：" +  betweenDays + "天");
			
			// The stored time changes only after the folder is emptied, so repeated calls from the
			// task keep passing this check and drain the folder batch by batch.
			if(betweenDays >= 1){
				//条件符合，执行：当处在wifi情况下，上传所有crash文件。否则不执行，并且不跟新crash_log_file。
				if(SDKKit.isWifi()){
					//处在wifi的情况下，上传crash日志。
					uploadFiles();
				}else{
					MoMoLog.i("未处于wifi状态下.");
				}
			}else{
				//条件不符合
				MoMoLog.i("未满足上传时间相隔条件.");
			}
		}catch(ParseException e){
			e.printStackTrace();
		}
	}
	
	private void uploadFiles(){
		List<String> filePaths = FileUtils.getFilesPath(MomoJavaCrashHandler.getInstance().getCrashFilePath());

		if(filePaths == null) return;
		
		if(filePaths.size() > 0){ //如果有日志文件
			
			double accumulatedSize = 0;
			double uploadAllFileSize = 0;
			
			uploadedFilePaths = new ArrayList<String>();
			
			List<FormFile> fileList = new ArrayList<FormFile>();
			for(int i = 0; i < filePaths.size() ; i++){
				File file = new File(filePaths.get(i));
				
				accumulatedSize += FileUtils.getFileSize(file);
				
				// The running total already includes the current file, so the batch stops before a
				// file that would push it past 1.88 (the log labels the unit MB), and the first
				// file is always taken however large. E.g. sizes 1.0, 0.5 and 0.6 give totals 1.0,
				// 1.5 and 2.1, so two files are sent and the third waits for the next round.
				if(accumulatedSize > 1.88 && fileList.size() > 0){
					//累计大小超过上限时，本次不再添加文件（第一个文件总是添加）。
					break;
				}
				FormFile uploadFile = new FormFile(file.getName(), file, "files[]", null);
				fileList.add(uploadFile);
				uploadedFilePaths.add(filePaths.get(i));
				uploadAllFileSize += FileUtils.getFileSize(file);
				MoMoLog.i("upload file name：" + file.getName());
			}
			
			MoMoLog.i("本次上传" + fileList.size() + "个文件，共" + uploadAllFileSize + "MB。");
			
			FormFile[] files = fileList.toArray(new FormFile[fileList.size()]);
			// Runs on the thread pool, so this method returns before the upload finishes.
			new CrashLogUploadTask(appContext, files, uploadedFilePaths).executeTaskPool();
		}else{
			MoMoLog.i("没有要上传的日志文件.");
		}
	}
	
	
	
	private class CrashLogUploadTask extends BaseTask<Object, Object, Void> {
		FormFile[] files;
		Context context;
		List<String> filePaths;
		
		public CrashLogUploadTask(Context context, FormFile[] files, List<String> filePaths) {
			super(context);
			this.context = context;
			this.files = files;
			this.filePaths = filePaths;
		}

		protected Void doUpload(Object... params) throws Exception {
			
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("os_version", Build.VERSION.RELEASE);
			// All files of the batch go in one POST together with the Android release version.
			CrashLogHttpManager.this.doPostWithToken(CrashLogHttpManager.this.GAME_LOG_API_URL + "/2/uploadCrashLog" , dataMap , files);
			
			return null;
		}
		

		protected void onUploadSuccess(Void result) {
			super.onTaskSuccess(result);
			
			if(filePaths != null){
				for(int i = 0; i < filePaths.size(); i++){
					String filePath = filePaths.get(i);
					FileUtils.deleteFile(filePath);
					MoMoLog.i((new File(filePath)).getName() + " upload success.");
				}
			}
			
			// Files not in this batch remain. Since the success time has not been saved yet,
			// checkAndUpload still sees a gap of at least a day and sends the next batch if Wi-Fi
			// is still on.
			if(FileUtils.isThereFile(MomoJavaCrashHandler.getInstance().getCrashFilePath())){
				CrashLogHttpManager.this.checkAndUpload();
				MoMoLog.i("还有文件...");
			}else{
				MoMoLog.i("所有日志文件上传成功。");
				// Saved only once the folder is empty, so an interrupted run keeps the old time
				// and the next call tries again.
				SharedPreferencesUtil.saveValueTOFile(context, "crash_log_file", ""+TimeUtils.getCurrentTimeInLong(), "crash_SharedPreferences");
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			// Only logged; the files and the stored time are untouched, so the same batch is
			// picked up on a later call.
			MoMoLog.i("upload error.\n" + e);
		}

		@Override
		protected void onTaskFinish() {
			super.onTaskFinish();
		}

		@Override
		protected Void executeTask(Object... params) throws Exception {
			return this.doUpload(params);
		}

		@Override
		protected void onTaskSuccess(Void result) {
			this.onUploadSuccess(result);
		}
		
	}
}
