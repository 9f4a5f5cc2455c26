/*
 * Write-only value object: it has setters and no getters, so its fields are filled by a parser and
 * read back through Java serialization of the profile that holds it.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;

/**
 * A user's latest game feed ("app_feed"): text, pictures and how far away it was posted.
 * Serializable because it travels inside MDKPersional.
 */
public class MDKGameFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userid;
	private String content;
	private String distance;
	/**
	 * The setters keep the caller's arrays, not copies, so later changes to them show here.
	 */
	private String[] smallImageUrls;
	private String[] largeImageUrls;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setContent(String content) {
		this.content = content;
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
}
