/*
 * Collects notification entries in memory and hands them to TrainLocalPushAlarmReceiver by
 * broadcast, using the static context of the running activity.
 */
package com.garrilix.chinarailway;

import android.content.Intent;

import java.util.Vector;

public class TrainLocalPushOpter {
	private static TrainLocalPushOpter instance = null;
	private Vector<TrainLocalPushAlarmMsgBean> vecTlpamb = null;
	
	public TrainLocalPushOpter() {
		vecTlpamb = new Vector<TrainLocalPushAlarmMsgBean>();
	}
	
	public static TrainLocalPushOpter shared() {
		if (instance == null) {
			instance = new TrainLocalPushOpter();
		}
		return instance;
	}

	/**
	 * Flag 1 adds an entry, 10 sends the whole list, 100 empties it and asks the receiver to
	 * clear, and any other flag is ignored. tm counts in seconds from when flag 10 is handled, not
	 * from when the entry was added.
	 */
	public void operate(int flag, long tm, String msg) {
		switch (flag) {
		case 1:
			//  注册本地推送
			TrainLocalPushAlarmMsgBean tlpamb = new TrainLocalPushAlarmMsgBean();
			tlpamb.setTm(tm);
			tlpamb.setMsg(msg);
			vecTlpamb.add(tlpamb);
			break;
		case 10:
			//  完成配置
			Intent intent = new Intent(chinarailway.getContext(), TrainLocalPushAlarmReceiver.class);
			// The vector is not emptied here, so a second flag 10 resends earlier entries with
			// freshly computed times; formatMsgStr also sorts the vector in place.
			intent.putExtra(TrainLocalPushAlarmReceiver.EXTRA_SET_MSG, TrainLocalPushAlarmReceiver.formatMsgStr(vecTlpamb));
			intent.setAction(TrainLocalPushAlarmReceiver.ACTION_SET_MSG);
			chinarailway.getContext().sendBroadcast(intent);
			break;
		case 100:
			//  清空所有推送
			vecTlpamb.clear();
			Intent intent2 = new Intent(chinarailway.getContext(), TrainLocalPushAlarmReceiver.class);
			intent2.setAction(TrainLocalPushAlarmReceiver.ACTION_CLEAR_MSG);
			chinarailway.getContext().sendBroadcast(intent2);
			break;
		}
	}
}
