/*
 * Serializable holder for three server switches, filled through setters; editState and bigr can be
 * read back, while discussState has a setter and no getter.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;

/**
 * Personal-centre switches from /2/user/center/switch: profile editing, discussion and the big-R
 * mark (2 shows it). Serializable because it travels inside MDKPersional.
 */
public class MDKMMAuditSwitch implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable across compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private int editState;
	private int discussState;
	private int bigr;

	public int getEditState() {
		return editState;
	}

	public void setEditState(int editState) {
		this.editState = editState;
	}

	public void setDiscussState(int discussState) {
		this.discussState = discussState;
	}

	public int getBigr() {
		return bigr;
	}

	public void setBigr(int bigr) {
		this.bigr = bigr;
	}
}
