/*
 * Value object for another user, filled by a parser through setters and read by list screens.
 * Besides plain fields it derives two display values: getDisplayName falls back to the id, and
 * getDistanceTimeString turns distanceTime into a Chinese relative-time label against the device
 * clock. Gender and constellation arrive as server flags and are mapped to enums through their
 * types' lookup methods.
 */
package com.talvetra.gamesdk.bean;

import java.util.Date;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKRelationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * Another Momo user as a friend, nearby or rank list shows them (JsonParser.json2User).
 * distance is the server's text in metres, "-1" unknown and "-2" hidden; distanceTime is when
 * that position was taken. The photo arrays stay null when the user has no photo.
 */
public class MDKUser {

	private String userId;
	private String name;
	/**
	 * Starts as Unknown, so readers get a value before setGenderWithFlag runs.
	 */
	private MDKSexType sexType = MDKSexType.Unknown;
	private String[] smallPhotoUrls;
	private String[] largePhotoUrls;
	private int big_r;
	private int age;
	private String sign;
	/**
	 * Kept as the server's text, so the special values stay strings.
	 */
	private String distance;
	/**
	 * The setter keeps the caller's Date object, so later changes to it shift the label.
	 */
	private Date distanceTime;
	private MDKConstellationType constellation;
	private int momoVipLevel;
	private int activeLevel;
	private boolean authorized;
	private String city;
	/**
	 * Null until set; there is no default.
	 */
	private MDKRelationType relation;
	private Date regTime;
	private int profileVersion;
	private String score;
	private MDKGameFeed lastFeed;
	/**
	 * Starts at MDKUserTypeUnkown rather than null.
	 */
	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name, or the user id when the name is empty.
	 */
	public String getDisplayName() {
		// An empty name counts as missing; if userId is also null, null is returned.
		if (name == null || name.length() == 0) {
			return userId;
		}
		return name;
	}

	public MDKSexType getSexType() {
		return sexType;
	}

	/**
	 * "M" is male, "F" female, anything else unknown.
	 */
	public void setGenderWithFlag(String flag) {
		this.sexType = MDKSexType.getSexTypeWithFlag(flag);
	}

	public String[] getSmallPhotoUrls() {
		return smallPhotoUrls;
	}

	public void setSmallPhotoUrls(String[] smallPhotoUrls) {
		this.smallPhotoUrls = smallPhotoUrls;
	}

	public void setLargePhotoUrls(String[] largePhotoUrls) {
		this.largePhotoUrls = largePhotoUrls;
	}

	public void setBig_r(int big_r) {
		this.big_r = big_r;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDistanceTime(Date distanceTime) {
		this.distanceTime = distanceTime;
	}

	/**
	 * How long ago the position was taken: "刚刚", "5分钟前", "3小时前", "2天前"; "" when unknown.
	 */
	public String getDistanceTimeString() {
		if (distanceTime == null) {
			return "";
		}
		// Whole minutes since the position time, cut down by integer division: 89 seconds gives 1,
		// and a time slightly in the future gives 0 or less, which falls into the first branch.
		long minutes = (System.currentTimeMillis() - distanceTime.getTime()) / (60 * 1000);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Whole hours, rounded down: 150 minutes gives 2小时前.
			return (minutes / 60) + "小时前";
		}
		// Whole days from 1440 minutes on: 3000 minutes gives 2天前.
		return (minutes / (24 * 60)) + "天前";
	}

	/**
	 * The server's "constellation" number; see MDKConstellationType.
	 */
	public void setConstellationWithFlag(int flag) {
		// Maps the number through MDKConstellationType.getConstellationWidthFlag; this class does
		// not check the range.
		this.constellation = MDKConstellationType.getConstellationWidthFlag(flag);
	}

	public void setMomoVipLevel(int momoVipLevel) {
		this.momoVipLevel = momoVipLevel;
	}

	public void setActiveLevel(int activeLevel) {
		this.activeLevel = activeLevel;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setRelation(MDKRelationType relation) {
		this.relation = relation;
	}

	public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setLastFeed(MDKGameFeed lastFeed) {
		this.lastFeed = lastFeed;
	}

	public MDKUserType getUserType() {
		return userType;
	}

	public void setUserType(MDKUserType userType) {
		this.userType = userType;
	}
}
