/*
 * Write-only holder filled through setters, with no getters or checks; it is not Serializable.
 */
package com.talvetra.gamesdk.bean;

/**
 * Reply of the app update check (/2/appupdate/check): whether there is an update, whether it is
 * mandatory, the new version, where to download it, and the lines of its description.
 */
public class UpdateInfo {

	/**
	 * The update and must flags are kept as the server's text rather than as booleans, so no value
	 * is checked here.
	 */
	private String update;
	private String must;
	private String version;
	private String link;
	private String appName;
	private String[] content;

	public void setUpdate(String update) {
		this.update = update;
	}

	public void setMust(String must) {
		this.must = must;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setContent(String[] content) {
		this.content = content;
	}
}
