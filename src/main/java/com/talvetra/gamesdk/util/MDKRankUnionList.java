/*
 * Extends the paged list with union entries plus an area name and id, which stay null and 0 unless
 * set.
 */
package com.talvetra.gamesdk.util;

import com.talvetra.gamesdk.bean.MDKUnion;

/**
 * A union rank list; the area list also carries the area.
 */
public class MDKRankUnionList extends MDKArrayList<MDKUnion> {

	private String areaName;

	private int areaId;

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
}
