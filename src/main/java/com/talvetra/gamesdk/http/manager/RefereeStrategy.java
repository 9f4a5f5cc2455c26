/*
 * Gives the new connection policy two entry points, each passed straight to RefereeService.
 */
package com.talvetra.gamesdk.http.manager;

/**
 * 新策略（ConnectionPolicy 打开）的域名表管理。域名表仍在 RefereeService 里，供 HttpConnector2 查询；
 * HttpConnector2 把每个连接的成败记回 RefereeService，某个域名连续失败时由那里重新下载域名表，
 * 所以这里不像旧策略那样按天刷新，只在回到前台时补齐CA文件。
 */
class RefereeStrategy {

	/**
	 * Eager singleton, created when the class loads, so getInstance never returns null.
	 */
	private static final RefereeStrategy instance = new RefereeStrategy();

	static RefereeStrategy getInstance() {
		return instance;
	}

	void initApiHosts() {
		RefereeService.getInstance().initApiHosts();
	}

	void checkUpdate() {
		RefereeService.getInstance().getLocalCaFile();
	}
}
