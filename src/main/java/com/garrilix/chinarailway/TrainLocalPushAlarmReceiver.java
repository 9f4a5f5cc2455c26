/*
 * Keeps a queue of timed local notifications in a text file in the app's private files directory
 * and fires them one at a time through AlarmManager. The file's first line is an index, and each
 * further line holds a message and an absolute wall-clock time in milliseconds joined by SPTR. An
 * ACTION_SET_MSG broadcast writes the file, then nextLocalPush advances the index and arms an
 * alarm for the matching line. When that alarm's ACTION_NOTIFY broadcast arrives, onReceive shows
 * the notification and advances again, so the entries form a chain with each new alarm replacing
 * the last. ACTION_CLEAR_MSG writes a negative index, which canNotify reads as stop.
 */
package com.garrilix.chinarailway;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TrainLocalPushAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "TrainLocalPushAlarmReceiver";
	/**
	 * Keys and actions are prefixed with the package name, e.g.
	 * "com.garrilix.chinarailway.NotifyMsg", and senders must use these same constants.
	 */
	public static final String EXTRA_NOTIFY_MSG = TrainLocalPushAlarmReceiver.class.getPackage().getName() + ".NotifyMsg";
	public static final String EXTRA_NOTIFY_MSG_ID = TrainLocalPushAlarmReceiver.class.getPackage().getName() + ".NotifyMsgID";
	public static final String EXTRA_SET_MSG = TrainLocalPushAlarmReceiver.class.getPackage().getName() + ".SetMsg";
	public static final String ACTION_NOTIFY = TrainLocalPushAlarmReceiver.class.getPackage().getName() + ".ActionNotify";
	public static final String ACTION_CLEAR_MSG = TrainLocalPushAlarmReceiver.class.getPackage().getName() + ".ActionClearMsg";
	public static final String ACTION_SET_MSG = TrainLocalPushAlarmReceiver.class.getPackage().getName() + ".ActionSetMsg";
	/**
	 * Starts with a slash because it is appended directly to the getFilesDir() absolute path.
	 */
	private static final String PUSH_INFO_FILE = "/local_push_info.txt";
	/**
	 * Separates the message from its trigger time on each data line; alarmLine splits on it.
	 */
	private static final String SPTR = "_:_";
	/**
	 * Written after every line; readLine on the way back accepts \n, \r or \r\n, so the file reads
	 * back the same on any platform.
	 */
	private static final String LSPTR = System.getProperty("line.separator");

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (ACTION_NOTIFY.equals(intent.getAction())) {
			//  发送本地通知
			if (canNotify(context)) {
				String strMsg = intent.getStringExtra(EXTRA_NOTIFY_MSG);
				if (strMsg != null && strMsg.length() > 0) {
					// Falls back to ID 1 when the extra is absent; alarms armed by alarmLine
					// always carry line + 10000.
					int iMsgID = intent.getIntExtra(EXTRA_NOTIFY_MSG_ID, 1);
					doNotify(context, strMsg, iMsgID);
				}
				//  登记下一通知
				nextLocalPush(context);
			}
		} else if (ACTION_CLEAR_MSG.equals(intent.getAction())) {
			//  清除所有本地推送日志
			clearAllLocalNotifications(context);
		} else if (ACTION_SET_MSG.equals(intent.getAction())) {
			//  传入本地推送所有参数
			String strMsg = intent.getStringExtra(EXTRA_SET_MSG);
			// An empty or missing configuration leaves the file and any armed alarm untouched.
			if (strMsg != null && strMsg.length() > 0) {
				//  保存配置文件
				setAllLocalNotifications(context, strMsg);
				//  登记下一通知
				nextLocalPush(context);
			}
		}
	}

	/**
	 * Static so other code can post directly; posting again with the same iMsgID replaces the
	 * earlier notification.
	 */
	public static void doNotify(Context context, String strMsg, int iMsgID) {
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = "中华铁路";
    	CharSequence contentText = strMsg;
		Notification notification = new Notification(R.drawable.icon, contentTitle, System.currentTimeMillis());
		// DEFAULT_ALL turns on default sound, vibration and lights; FLAG_AUTO_CANCEL removes the
		// notification once it is tapped.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(context, chinarailway.class);
		// Tapping the notification opens the main activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		if (notification != null) {
            Log.d(TAG, strMsg);
			mNotificationManager.notify(iMsgID, notification);
		}		
	}
	
	/**
	 * 判断是否能够通知
	 * 
	 * @param context
	 * @return
	 */
	private boolean canNotify(Context context) {
		// Only the first line, the index, is read; the data lines do not matter here.
		String filePath = context.getFilesDir().getAbsolutePath() + PUSH_INFO_FILE;
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		} else {
			boolean bCan = false;
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String lineString = reader.readLine();
				reader.close();
				// 读取编号
				if (Integer.parseInt(lineString) > -1) {
					bCan = true;
				}
			} catch (Exception e) {
			}
			return bCan;
		}
	}
	
	/**
	 * 生成固定格式的配置
	 * 
	 * @return
	 */
	public static String formatMsgStr(List<TrainLocalPushAlarmMsgBean> liMsgBean) {
		String rtnStr = "0" + LSPTR;
		// Sorts the caller's list in place by the beans' natural ordering, which fixes the order
		// in which the chain fires.
		Collections.sort(liMsgBean);	
		Iterator<TrainLocalPushAlarmMsgBean> iterData = liMsgBean.iterator();
		while (iterData.hasNext()) {
			TrainLocalPushAlarmMsgBean lmb = iterData.next();
			// getTm() is taken as seconds from now: tm = 90 at currentTimeMillis 1,000,000 gives
			// 1,090,000. The clock is read separately for each entry.
			rtnStr += lmb.getMsg() + SPTR + (lmb.getTm() * 1000L + System.currentTimeMillis()) + LSPTR;
		}
		return rtnStr;
	}

	/**
	 * 每次运行到此处为当前编号+1
	 * 
	 * @param context
	 */
	public static void nextLocalPush(Context context) {
		// Step 1 advances to the next entry.
		nextLocalPush(context, 1);
	}

	/**
	 * iStep 1 moves on to the next entry; 0 schedules the current entry again, whose alarm a
	 * reboot lost.
	 */
	public static void nextLocalPush(Context context, int iStep) {
		int iLine = 0;
		int iNextLine = 0;
		String outString = "";
		String lineString = null;
		BufferedReader reader = null;
		String filePath = context.getFilesDir().getAbsolutePath() + PUSH_INFO_FILE;
        Log.d(TAG, filePath);
        File file = new File(filePath);
		// Without a file there is nothing to schedule and nothing is written.
		if (!file.exists()) {
		} else {
			try {
				reader = new BufferedReader(new FileReader(file));
				lineString = reader.readLine();
				// 读取编号
				if (lineString != null) {
					// Index n becomes n+iStep, and data line n+iStep (1-based) is scheduled. Past the
					// last line nothing is scheduled, but the new index is still written.
					iNextLine = Integer.parseInt(lineString) + iStep;
					// The whole file is rebuilt in outString so the new index can be written in
					// place of the old one.
					outString += iNextLine + LSPTR;
					while ((lineString = reader.readLine()) != null) {
						iLine += 1;
						// Example: index 0 and step 1 give iNextLine 1, so the first data line
						// (iLine 1) is armed and the others are only copied.
						if (iNextLine == iLine) {
							// 注册通知
							alarmLine(context.getApplicationContext(), lineString, iLine);
						}
						// Data lines are copied unchanged; only the index line differs after the
						// rewrite.
						outString += lineString + LSPTR;
					}
				}
				reader.close();
				// The reader is closed first, then the file is truncated and rewritten in full as
				// UTF-8.
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
				bw.write(outString);
				bw.flush();
				bw.close();
			} catch (Exception e) {
                // On any failure the error is logged and the file may keep its old index.
                Log.e(TAG, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 登记一行配置的推送
	 * 
	 * @param context
	 * @param lineString
	 * @param line
	 */
	private static void alarmLine(Context context, String lineString, int line) {
		// The separator has no regex metacharacters, so split matches it literally.
		String[] strA = lineString.split(SPTR);
        Log.d(TAG, "strA.length=" + strA.length + " str=" + lineString);
		// A line without a separator yields one piece and arms no alarm, so the chain waits for
		// the next nextLocalPush call.
		if (strA != null && strA.length > 1) {
			try {
				Intent intent = new Intent(context, TrainLocalPushAlarmReceiver.class);
				intent.putExtra(TrainLocalPushAlarmReceiver.EXTRA_NOTIFY_MSG, strA[0]);
				intent.putExtra(TrainLocalPushAlarmReceiver.EXTRA_NOTIFY_MSG_ID, line + 10000);
				intent.setAction(TrainLocalPushAlarmReceiver.ACTION_NOTIFY);
				// Request code 0 with the same component and action each time gives the same
				// PendingIntent with fresh extras, so setting it again replaces the previous
				// alarm.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// A non-numeric time throws here; the catch logs it and arms nothing.
				long ms = Long.parseLong(strA[1]);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP takes absolute wall-clock time and wakes the device; a time already
				// past fires at once.
				am.set(AlarmManager.RTC_WAKEUP, ms, sender);
			} catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
			}
		}		
	}

	/**
	 * 保存配置文件
	 * @param context
	 * @param strMsg
	 */
	public void setAllLocalNotifications(Context context, String strMsg) {
		// Overwrites the whole file with strMsg as given, which is expected in the formatMsgStr
		// layout.
		String filePath = context.getFilesDir().getAbsolutePath() + PUSH_INFO_FILE;
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF8"));
			bw.write(strMsg);
			bw.flush();
			bw.close();
		} catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
		}	
	}
	
	/**
	 * 清除本地推送日志
	 */
	public void clearAllLocalNotifications(Context context) {
		// Does nothing when no file exists. Otherwise only the index "-100" remains, so an alarm
		// still pending fires into canNotify's false branch; a later ACTION_SET_MSG writes index 0
		// again.
		String filePath = context.getFilesDir().getAbsolutePath() + PUSH_INFO_FILE;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
                bw.write(("-100") + LSPTR);
                bw.flush();
                bw.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
	}
}
