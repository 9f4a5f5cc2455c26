/*
 * Fetches the host table and extra files through HttpConnector, always from HostConfig.apiBaseUrl.
 * fetchApiHosts turns the reply into ApiHost objects, reports the refresh interval through its
 * AtomicInteger and pushes any imj ports into RefereeService; downloadFile logs and swallows its
 * own errors.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载域名表和CA文件。地址都取自设置 HostConfig.apiBaseUrl。
 */
class HostDownloader {

	private static final HostDownloader instance = new HostDownloader();

	static HostDownloader getInstance() {
		return instance;
	}

	/**
	 * GET {apiBaseUrl}/referee/hosts，返回
	 * {"data":{"interval":秒,"hosts":[{"host":..,"type":..,"scount":..,"ctmax":..,"ip":[..]}],"imj":[端口]}}。
	 * 缺少 data 或 hosts 时抛 JSONException。
	 */
	List<ApiHost> fetchApiHosts(AtomicInteger updateInterval) throws Exception {
		byte[] result = HttpConnector.get(HostConfig.apiBaseUrl + "/referee/hosts", null, null);
		MoMoLog.i("referee hosts: " + new String(result, "UTF-8"));
		JSONObject data = new JSONObject(new String(result, "UTF-8")).getJSONObject("data");
		// optInt gives 0 when interval is missing, and the caller sees that 0 through the
		// AtomicInteger.
		updateInterval.set(data.optInt("interval"));

		List<ApiHost> apiHosts = new ArrayList<ApiHost>();
		JSONArray hosts = data.getJSONArray("hosts");
		for (int i = 0; i < hosts.length(); i++) {
			JSONObject host = hosts.getJSONObject(i);
			// A host without an ip array gets a null IpHost array, not an empty one.
			JSONArray ips = host.optJSONArray("ip");
			IpHost[] ipHosts = null;
			if (ips != null) {
				ipHosts = new IpHost[ips.length()];
				for (int j = 0; j < ips.length(); j++) {
					ipHosts[j] = new IpHost(ips.getString(j), 0);
				}
			}
			// getString throws when a host entry lacks host, which aborts the whole list, not just
			// that entry.
			ApiHost apiHost = new ApiHost(host.getString("host"), ipHosts);
			apiHost.setHostType(host.optInt("type"));
			apiHost.setSwitchInterval(host.optInt("scount"));
			apiHost.setMaxConnectTime(host.optLong("ctmax"));
			apiHosts.add(apiHost);
		}

		JSONArray imj = data.optJSONArray("imj");
		if (imj != null) {
			int[] ports = new int[imj.length()];
			for (int i = 0; i < imj.length(); i++) {
				ports[i] = imj.getInt(i);
			}
			// Updates RefereeService's ports before the host list is returned.
			RefereeService.getInstance().updateIMJPort(ports);
		}
		return apiHosts;
	}

	/**
	 * 按 url 的路径从 HostConfig.apiBaseUrl 下载，完整收到后存为 files/fileName；下载失败时不写文件（下次刷新再下）。
	 */
	void downloadFile(String url, String fileName) {
		try {
			// Only the path of url is kept; host and query are dropped, so a path of /ca/root.pem
			// is fetched from apiBaseUrl plus /ca/root.pem.
			byte[] content = HttpConnector.get(HostConfig.apiBaseUrl + new URL(url).getPath(), null, null);
			OutputStream out = new FileOutputStream(new File(SDKKit.defaultkit().getContext().getFilesDir(), fileName));
			try {
				out.write(content);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			MoMoLog.e(e);
		}
	}
}
