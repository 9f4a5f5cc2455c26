/*
 * Extends the paged user list with the caller's own rank and score, plus an area name and id.
 */
package com.talvetra.gamesdk.util;

import com.talvetra.gamesdk.bean.MDKUser;

/**
 * A player rank list, with the current user's rank and score; area lists also carry the area.
 */
public class MDKRankList extends MDKArrayList<MDKUser> {

	private int myRank;

	private float score;

	/**
	 * The area name and id stay null and 0 unless setAreaName and setAreaId are called.
	 */
	private String areaName;

	private int areaId;

	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
}
