/*
 * Holds one process-wide on/off switch, read through the shared instance.
 */
package com.talvetra.gamesdk.http.manager;

/**
 * 连接策略开关：打开时接口请求和下载走 HttpConnector2（按 RefereeService 的域名/IP 表连接），
 * 域名表由 RefereeStrategy 管理；关闭时走 HttpConnector 和 RefereeService 的旧策略。默认关闭。
 */
public class ConnectionPolicy {

	private static final ConnectionPolicy instance = new ConnectionPolicy();

	/**
	 * volatile so a change made on one thread is seen by request threads without locking.
	 */
	private volatile boolean newPolicy = false;

	public static ConnectionPolicy getInstance() {
		return instance;
	}

	public boolean useNewPolicy() {
		return newPolicy;
	}

	public void setNewPolicy(boolean newPolicy) {
		this.newPolicy = newPolicy;
	}
}
