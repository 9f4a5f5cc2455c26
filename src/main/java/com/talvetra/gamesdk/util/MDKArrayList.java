/*
 * Extends ArrayList so a page of items and its paging fields travel as one object: the list holds
 * the items, and setters record the paging data.
 */
package com.talvetra.gamesdk.util;

import java.util.ArrayList;

/**
 * One page of a server list, with the paging data sent beside it: whether more remain, the
 * total count, and the data version (pversion) the page was built from.
 */
public class MDKArrayList<T> extends ArrayList<T> {

	/**
	 * Stays false until setRemain is called, just as the count and the version stay 0 until they
	 * are set.
	 */
	private boolean remain;

	private int totalCount;

	private int profileVersion;

	public void setRemain(boolean remain) {
		this.remain = remain;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}
}
