/*
 * Holds the floating-logo settings as plain fields: a parser fills it through the setters and
 * callers read them back through the getters, with no checks or derived values, so any number the
 * server sends is kept as it came.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;

/**
 * Floating-logo (dropzone) settings from /2/user/dropzone, kept in the preferences with
 * SharedPreferencesUtil.saveObject. The switch shows the logo at 2; each red point is 2 (shown)
 * or 1 (hidden). jifenEndTime is the end time of the points-mall offer.
 */
public class DropzoneInfo implements Serializable {

	/**
	 * A fixed id lets copies saved earlier still deserialize after compatible field changes;
	 * changing it makes saved copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int dropzoneSwitch;
	private int msgCenterRedPoint;
	private int feedBackRedPoint;
	private int jifenMallRedPoint;
	private long jifenEndTime;

	public int getDropzoneSwitch() {
		return dropzoneSwitch;
	}

	public void setDropzoneSwitch(int dropzoneSwitch) {
		this.dropzoneSwitch = dropzoneSwitch;
	}

	public int getMsgCenterRedPoint() {
		return msgCenterRedPoint;
	}

	public void setMsgCenterRedPoint(int msgCenterRedPoint) {
		this.msgCenterRedPoint = msgCenterRedPoint;
	}

	public int getFeedBackRedPoint() {
		return feedBackRedPoint;
	}

	public void setFeedBackRedPoint(int feedBackRedPoint) {
		this.feedBackRedPoint = feedBackRedPoint;
	}

	public int getJifenMallRedPoint() {
		return jifenMallRedPoint;
	}

	public void setJifenMallRedPoint(int jifenMallRedPoint) {
		this.jifenMallRedPoint = jifenMallRedPoint;
	}

	public long getJifenEndTime() {
		return jifenEndTime;
	}

	public void setJifenEndTime(long jifenEndTime) {
		this.jifenEndTime = jifenEndTime;
	}
}
