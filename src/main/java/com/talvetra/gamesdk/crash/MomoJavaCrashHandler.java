/*
 * Replaces the process-wide default uncaught-exception handler with a singleton. The singleton
 * turns each crash into a text report written to the log and a JSON report saved under external
 * storage. initJavaCrash must run first: it fixes the crash folder path, initialises SDKKit, reads
 * version and device data once, and keeps the previous default handler. On a crash, handleCrash
 * builds both reports and writes the JSON one only while Configs.DEBUG is true, pruning the folder
 * once it reaches CRASH_PATH_SIZE. Because handleCrash returns true for every non-null throwable,
 * the previous handler is only reached for a null one; otherwise the process is killed.
 */
package com.talvetra.gamesdk.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileSizeUtil;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class MomoJavaCrashHandler implements Thread.UncaughtExceptionHandler {
	/** 文件型SharedPreferences存储名称 */
	public static final String SP_NAME_CRASH_LOG = "crash_SharedPreferences";
	/** crash日志文件存储key */
	public static final String SP_KEY_CRASH_LOG_FILE = "crash_log_file";

	/**
	 * Compared against the value from FileSizeUtil.getCrashFolderSize; at or above it, handleCrash
	 * deletes some old files before saving.
	 */
	public static final double CRASH_PATH_SIZE = 50;

	private String osVersion;

	private String deviceModel;

	private String deviceManufacturer;

	/**
	 * Captured in initJavaCrash just before this handler replaces it.
	 */
	private java.lang.Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Null until initJavaCrash runs; ends with a slash and is also read by MomoCrashReport as the
	 * native crash log folder.
	 */
	private String crashFilePath;

	private String gameVersionName;

	private int gameVersionCode;

	private String packageName;

	public static MomoJavaCrashHandler getInstance() {
		return SingletonHolder.instance;
	}

	public String getCrashFilePath() {
		return crashFilePath;
	}

	/**
	 * Filled once at install time; crash reports use these cached values instead of querying
	 * SDKKit while the process is failing.
	 */
	private void initDeviceInfo() {
		gameVersionName = SDKKit.defaultkit().getGameVersionName();
		gameVersionCode = SDKKit.defaultkit().getGameVersion();
		packageName = SDKKit.defaultkit().getPackageName();
		osVersion = android.os.Build.VERSION.RELEASE;
		deviceModel = android.os.Build.MODEL;
		deviceManufacturer = android.os.Build.MANUFACTURER;
	}

	public void initJavaCrash(Context context) throws MDKException {

		initCrashFilePath(context);

		// SDKKit must be initialised before initDeviceInfo reads the version and package name from
		// it.
		SDKKit.defaultkit().init(context);
		initDeviceInfo();

		// Read before the replacement, otherwise the earlier handler could no longer be reached.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 格式 storage/Android/data/包名/CrashLog/xxx.txt
	 * 
	 * @param context
	 */
	private void initCrashFilePath(Context context) {
		// Uses the external storage root plus this app's package name, so each app writes to its
		// own CrashLog folder.
		crashFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/CrashLog/";
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		/**
		 * 如果handleCrash返回为true或没有默认处理器，则结束应用程序，
		 * 
		 * 否则交给默认的全局错误处理器进行处理
		 */
		if (handleCrash(ex) || defaultHandler == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The process is ended here directly, so the previous handler does not run for this
			// crash.
			android.os.Process.killProcess(android.os.Process.myPid());

		} else {
			// 交给系统自己处理
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 处理app崩溃事件
	 * 
	 * @param throwable
	 *            程序所抛出来的异常
	 * @return 已处理该异常则返回true，否则返回false
	 */
	private boolean handleCrash(Throwable throwable) {
		if (throwable == null) {
			return false; // 异常对象为空
		}
		String log = buildCrashReport(throwable);
		// Reports are only written to disk when this flag is on; MomoCrashReport turns it on at
		// the end of startup.
		if (Configs.DEBUG) {
			if (FileSizeUtil.getCrashFolderSize(crashFilePath) < CRASH_PATH_SIZE) {
				saveCrashLog(log);
			} else {
				List<String> filesPath = FileUtils.getFilesPath(crashFilePath);
				// Deletes the first size % 10 entries of the list. For example, 23 files delete 3,
				// while 20 files delete none and the new log is still saved.
				int index = filesPath.size() % 10;
				for (int i = 0; i < index; i++) {
					FileUtils.deleteFile(filesPath.get(i));
				}
				saveCrashLog(log);
			}
		}

		// True for any non-null throwable, whether or not a file was written.
		return true;
	}

	/**
	 * 构建崩溃信息，输出到日志并生成JSON格式字符串
	 * 
	 * @param throwable
	 *            程序所抛出来的异常
	 * @return JSON格式的崩溃信息
	 */
	private String buildCrashReport(Throwable throwable) {
		String stacktrace = "";
		String jsonStacktrace = "";
		StackTraceElement[] elements = throwable.getStackTrace();
		// Each frame goes into both traces. For example, frames A and B give "\tA\n\tB\n" for the
		// text report and "at A&at B&" for JSON.
		for (int i = 0; i < throwable.getStackTrace().length; i++) {
			stacktrace += "\t" + elements[i] + "\n";
			jsonStacktrace += "at " + elements[i] + "&";
		}

		String divider = "#================================================#\n";
		String startKey = "#++++++++++ Detail Record By MomoCrash ++++++++++#\n";
		String stopKey = "#++++++++++++++++ MomoCrash End +++++++++++++++++#";
		StringBuilder logcat = new StringBuilder();
		logcat.append("\n\n" + startKey).append("CrashTime: " + TimeUtils.getCurrentTimeInString() + "\n").append(divider).append("Reason: \n")
				.append("\t" + throwable.toString() + "\n").append(divider).append("Stacktrace: \n" + stacktrace + "\n").append(divider)
				.append("DeviceInfo: \n").append("\tDevice: " + deviceManufacturer + "/" + deviceModel + "\n")
				.append("\tOSVersion: " + osVersion + "\n").append("\tCPU ABI: " + Build.CPU_ABI + "\n")
				.append("\tAppVersion: " + gameVersionName + "(" + gameVersionCode + ")\n").append("\tPackageName: " + packageName + "\n\n")
				.append(stopKey + "\n\n");

		// Only this text form is logged; the JSON form below is what gets returned and saved.
		MoMoLog.e(logcat.toString());

		// json格式
		StringBuilder jsonLogcat = new StringBuilder();
		// The trailing '&' is cut from the JSON trace. For example, two frames give "at A&at B", and
		// no frames give "".
		jsonLogcat.append("{\n").append("\"CrashTime\":\"" + TimeUtils.getCurrentTimeInString() + "\",\n")
				.append("\"Reason\":" + JSONObject.quote(throwable.toString()) + ",\n")
				.append("\"Stacktrace\":\"" + jsonStacktrace.substring(0, Math.max(0, jsonStacktrace.length() - 1)) + "\",\n")
				.append("\"Device\":\"" + deviceManufacturer + "/" + deviceModel + "\",\n")
				.append("\"OSVersion\":\"" + osVersion + "\",\n")
				.append("\"CPU_ABI\":\"" + Build.CPU_ABI + "\",\n")
				.append("\"AppVersion\":\"" + gameVersionName + "(" + gameVersionCode + ")\",\n")
				.append("\"PackageName\":\"" + packageName + "\"\n")
				.append("}");

		// Only the Reason field is escaped by JSONObject.quote; the other values are inserted as
		// they are.
		return jsonLogcat.toString();
	}

	/**
	 * 将错误日志内容写入到文件中（如果sdcard状态不可用，则不保存）
	 * 
	 * @param log
	 *            崩溃信息
	 */
	private void saveCrashLog(String log) {
		// 如果sdcard状态不可用，则不保存到文件中
		if (!FileUtils.isExternalAvaliable()) {
			MoMoLog.i("sd card not exist");
			return;
		}

		if (StringUtils.isEmpty(log)) {
			return;
		}

		File dir = new File(crashFilePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The file is named by the current time and opened in append mode, so two crashes with the
		// same time string share one file.
		String fileName = TimeUtils.getCurrentTimeInString();
		File crashFile = new File(dir, fileName + ".txt");
		try {
			FileOutputStream out = new FileOutputStream(crashFile, true);
			out.write(log.getBytes("UTF-8"));
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * SingletonHolder
	 */
	private static class SingletonHolder {
		private static final MomoJavaCrashHandler instance = new MomoJavaCrashHandler();
	}
}
