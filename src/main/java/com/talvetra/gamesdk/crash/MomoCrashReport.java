/*
 * Sets up crash capture through one shared instance: the Java uncaught-exception handler is
 * installed, then the native crash library is loaded and pointed at that handler's log folder,
 * then a first-run time is stored in the crash preferences file. A null context raises
 * MDKException, which initCrashReport only prints. Startup ends by setting Configs.DEBUG to true,
 * which lets the Java handler save log files and makes a later call skip the native load.
 */
package com.talvetra.gamesdk.crash;

import android.content.Context;

import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TimeUtils;

import java.io.File;

public class MomoCrashReport {
	private Context context;

	public static MomoCrashReport getInstance() {
		return SingletonHolder.instance;
	}

	public void initCrashReport(Context context) {
		try {
			startCrashReport(context);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 该方法请在application中调用，否则crash不能捕获
	 * 
	 * @param context
	 *            上下文
	 * @throws MDKException
	 */
	private void startCrashReport(Context context) throws MDKException {
		if (context == null) {
			throw new MDKException(MDKError.APPLICATION_CONTEXT, "程序上下文为空");
		}

		this.context = context.getApplicationContext();
		// Must come before loadNativeCrashLib, because it sets the crash folder path that the
		// native setup reads; with no path, the File constructor throws and native capture is
		// skipped.
		MomoJavaCrashHandler.getInstance().initJavaCrash(this.context);

		loadNativeCrashLib();// 初始化nativecrash

		// Runs only while the is_set_date flag is false: the current time is stored as text under
		// crash_log_file, and the flag is then set so later starts keep that first value.
		if (!SharedPreferencesUtil.getBooleanValueOfFile(this.context, "is_set_date", false, "crash_SharedPreferences")) {
			SharedPreferencesUtil.saveValueTOFile(this.context, "crash_log_file", "" + TimeUtils.getCurrentTimeInLong(), "crash_SharedPreferences");
			MoMoLog.i("set first upload crash MoMoLog date");
			SharedPreferencesUtil.saveValueTOFile(context, "is_set_date", true, "crash_SharedPreferences");
		}
		Configs.DEBUG = true;
	}

	/**
	 * 加载本地崩溃库并初始化native崩溃捕获，已初始化过则不再加载
	 */
	private void loadNativeCrashLib() {
		try {
			if (!Configs.DEBUG) {
				MoMoLog.i("load mdkCrashReport.so start.");
				System.loadLibrary("mdkCrashReport");
				MoMoLog.i("load mdkCrashReport.so done.");
				File logDir = new File(MomoJavaCrashHandler.getInstance().getCrashFilePath());
				if (!logDir.exists()) {
					logDir.mkdirs();
				}

				MoMoLog.i("MoMoLog path " + logDir.toString());
				new MomoNativeCrash().initial(logDir.toString());
				MoMoLog.i("load mdkCrashReport.so end.");
			} else {
				MoMoLog.e("请不要重复初始化！");
			}
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
			MoMoLog.e("请检查mdkCrashReport.so文件是否存在.");
		}
	}

	private static class SingletonHolder {
		private static final MomoCrashReport instance = new MomoCrashReport();
	}

}
