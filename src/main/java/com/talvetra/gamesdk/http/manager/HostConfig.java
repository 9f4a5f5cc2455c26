/*
 * Two public mutable static base addresses shared across the SDK, with no locking or validation.
 */
package com.talvetra.gamesdk.http.manager;

/**
 * SDK接口的主机地址设置。各接口类在创建时复制 apiBaseUrl + "/game"，
 * 所以要在SDK注册（MDKMomo.registerWithAppinfo）之前设置，例如 "http://127.0.0.1:8080"。
 * debug/domain 接口返回的调试域名也写到这里。
 */
public class HostConfig {
	public static String apiBaseUrl = HostConstants.gameApiUrl;
	/** 统计与崩溃日志接口的主机地址，同样在SDK注册之前设置。 */
	public static String logApiBaseUrl = "https://game-api.example";
}
