/*
 * Plain holder for one group's data, filled field by field through setters with no getters or
 * checks; unlike the profile classes it is not Serializable, so it cannot be put into an intent
 * extra as it stands.
 */
package com.talvetra.gamesdk.bean;

import java.util.Date;

/**
 * A Momo group, as JsonParser.json2Group reads it from /2/group/show and /2/group/lists.
 */
public class MDKGroup {

	private String groupId;
	private String groupName;
	private int groupLevel;
	/**
	 * The setter keeps the caller's Date object, so changing that Date later changes this group's
	 * create time.
	 */
	private Date createTime;
	private String ownerId;
	private int memberCount;
	private int maxMemberCount;
	private int profileVersion;
	/**
	 * Kept as the server's text; no number is parsed here.
	 */
	private String distance;
	private String[] smallImageUrls;
	private String[] largeImageUrls;
	/**
	 * Null until set; no position check is made.
	 */
	private MDKLocation groupLocation;
	private String groupPlace;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupLevel(int groupLevel) {
		this.groupLevel = groupLevel;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setMaxMemberCount(int maxMemberCount) {
		this.maxMemberCount = maxMemberCount;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setSmallImageUrls(String[] smallImageUrls) {
		this.smallImageUrls = smallImageUrls;
	}

	public void setLargeImageUrls(String[] largeImageUrls) {
		this.largeImageUrls = largeImageUrls;
	}

	public void setGroupLocation(MDKLocation groupLocation) {
		this.groupLocation = groupLocation;
	}

	public void setGroupPlace(String groupPlace) {
		this.groupPlace = groupPlace;
	}
}
