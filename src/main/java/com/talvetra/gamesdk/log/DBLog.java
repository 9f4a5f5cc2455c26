/*
 * Holds one log row as values fixed by the constructor and read back through getters. There are no
 * setters, so changing a row, such as marking it uploaded, means building a new DBLog.
 */
package com.talvetra.gamesdk.log;

/**
 * One stored log record: an error code and message (see DBError) from a source, with its creation
 * time in ms and whether it has been uploaded (1) or not (0). DBLogToJson turns a list of these
 * into upload JSON.
 */
public class DBLog {

	private long id;
	private String type;
	private String source;
	private String errorCode;
	private String errorMsg;
	private long createTime;
	private int isUpdate;

	/**
	 * Arguments are stored as given with no checks, so null strings pass through to the getters.
	 */
	public DBLog(long id, String type, String source, String errorCode, String errorMsg,
			long createTime, int isUpdate) {
		this.id = id;
		this.type = type;
		this.source = source;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.createTime = createTime;
		this.isUpdate = isUpdate;
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getSource() {
		return source;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getIsUpdate() {
		return isUpdate;
	}
}
