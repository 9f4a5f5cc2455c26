/*
 * Value object for the signed-in user's profile: a parser fills it through setters and screens
 * read a subset through getters. Several fields, such as sign, city and regTime, have setters but
 * no getters here. Two fields start with Unknown defaults instead of null, so readers of sexType
 * and userType get a value even when the reply lacks one.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;
import java.util.Date;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * The logged-in user's own profile (JsonParser.json2Persional). mUserId is the id the SDK derives
 * from userId for its own use. The photo arrays stay null when the user has no photo.
 * Serializable because the personal centre passes it as an intent extra.
 */
public class MDKPersional implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	/**
	 * Set separately from userId; nothing here ties the two values together.
	 */
	private String mUserId;
	private String name;
	/**
	 * Stays Unknown until setGenderWithFlag is called; there is no setter taking the enum itself.
	 */
	private MDKSexType sexType = MDKSexType.Unknown;
	private String[] smallPhotoUrls;
	private String[] largePhotoUrls;
	private int age;
	private String sign;
	private MDKConstellationType constellation;
	private int momoVipLevel;
	private int activeLevel;
	private String birthday;
	private String city;
	private int profileVersion;
	/**
	 * A separate number from auditSwitch.getBigr(); neither one updates the other.
	 */
	private int big_r;
	/**
	 * The setter keeps the caller's Date object rather than a copy.
	 */
	private Date regTime;
	private String score;
	/**
	 * A nested feed object, serialized along with this profile.
	 */
	private MDKGameFeed lastFeed;
	/**
	 * Starts at MDKUserTypeUnkown so getUserType does not return null unless null is set
	 * explicitly.
	 */
	private MDKUserType userType = MDKUserType.MDKUserTypeUnkown;
	/**
	 * Null until set, so callers of getAuditSwitch must check for null before reading editState or
	 * bigr.
	 */
	private MDKMMAuditSwitch auditSwitch;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setConstellation(MDKConstellationType constellation) {
		this.constellation = constellation;
	}

	public void setMomoVipLevel(int momoVipLevel) {
		this.momoVipLevel = momoVipLevel;
	}

	public void setActiveLevel(int activeLevel) {
		this.activeLevel = activeLevel;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProfileVersion(int profileVersion) {
		this.profileVersion = profileVersion;
	}

	public void setBig_r(int big_r) {
		this.big_r = big_r;
	}

	public void setRegTime(Date regTime) {
		this.regTime = regTime;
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

	public MDKMMAuditSwitch getAuditSwitch() {
		return auditSwitch;
	}

	public void setAuditSwitch(MDKMMAuditSwitch auditSwitch) {
		this.auditSwitch = auditSwitch;
	}
}
