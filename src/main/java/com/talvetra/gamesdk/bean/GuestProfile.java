/*
 * Carries a guest's profile between the edit screen and the save request as plain fields with
 * getters and setters and no checks; every field, including the enum and the list, is
 * serializable, so the whole object can go into an intent extra.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

import com.talvetra.gamesdk.util.MDKSexType;

/**
 * A guest account's editable profile (/2/user/editGuestProfile). userPhoto is the photo URL to
 * show, avatar the photo key sent back on save; defaultPhotos are the keys a guest may choose
 * from; sexSwitch 1 lets the guest change sex. Serializable because it travels as an intent extra.
 */
public class GuestProfile implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String birthday;
	/**
	 * Null until set; unlike MDKUser there is no Unknown default.
	 */
	private MDKSexType sexType;
	private String userPhoto;
	private String avatar;
	private int sexSwitch;
	/**
	 * The getter hands out this same list, so changes made through it alter the profile; null
	 * until set.
	 */
	private ArrayList<String> defaultPhotos;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public MDKSexType getSexType() {
		return sexType;
	}

	public void setSexType(MDKSexType sexType) {
		this.sexType = sexType;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSexSwitch() {
		return sexSwitch;
	}

	public void setSexSwitch(int sexSwitch) {
		this.sexSwitch = sexSwitch;
	}

	public ArrayList<String> getDefaultPhotos() {
		return defaultPhotos;
	}

	public void setDefaultPhotos(ArrayList<String> defaultPhotos) {
		this.defaultPhotos = defaultPhotos;
	}
}
