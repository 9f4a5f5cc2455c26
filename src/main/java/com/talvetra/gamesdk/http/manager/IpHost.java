/*
 * Holds one backup address for a domain as a plain pair of fields.
 */
package com.talvetra.gamesdk.http.manager;

/**
 * 域名的一个备用IP及端口（0 表示未指定端口）。
 */
class IpHost {
	String ip;
	int port;

	IpHost(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
}
