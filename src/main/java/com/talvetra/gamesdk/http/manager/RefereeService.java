/*
 * Keeps the table of API hosts and refreshes it from the network. initApiHosts fills apiHosts
 * once, first from HostConstants and then from an encrypted config file in the app's files
 * directory; getApiHost refuses lookups until that has run. checkReflush, and repeated failures
 * reported through removeActiveConnection, queue background jobs on executor. These jobs fetch a
 * new host list through HostDownloader, save the refresh time and interval in SharedPreferences,
 * rewrite the config file, and download a root CA file if it is absent. Connections are tracked
 * per host and per thread between addActiveConnection and removeActiveConnection.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.ImageTaskExecutor;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.FileUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefereeService{
	public static final String REFEREE_HOST = "referee.sdk.example";
	private static RefereeService instance;
	
	public static RefereeService getInstance(){
		if(instance == null){
			instance = new RefereeService();
		}
		return instance;
	}
	
	
	/**
	 * Keyed by original host name. It is filled by loadHostsConfig and overwritten entry by entry
	 * after each successful download.
	 */
	private Map<String , ApiHost> apiHosts = new ConcurrentHashMap<String, ApiHost>();
	/**
	 * Ports held under the config file's "imj" entry. They are set by updateIMJPort or
	 * loadHostsConfig and appended to the file on each save.
	 */
	private int[] imjPorts;
	/**
	 * Maps each connection registered with a known ApiHost to that host, so removeActiveConnection
	 * can update the host's counters.
	 */
	private Map<HttpURLConnection, ApiHost> connectionHosts = new ConcurrentHashMap<HttpURLConnection , ApiHost>();
	/**
	 * Maps a thread id to the connection it last registered; a later registration on the same
	 * thread replaces the entry.
	 */
	private Map<Long,HttpURLConnection> threadConnections = new ConcurrentHashMap<Long, HttpURLConnection>();
	
	private RefereeService(){}
	
	protected synchronized void  updateIMJPort(int[] ports){
		this.imjPorts = ports;
	}
	public int[] getImjPorts(){
		return this.imjPorts;
	}

	ThreadPoolExecutor executor = new ImageTaskExecutor(1, 2);
	
	/**
	 * Both stored values stay 0 until the first download completes, and a lasttime of 0 always
	 * leads to a download.
	 */
	public void checkReflush(){
		long lasttime = getLastReflushTime();
		long updateInterval = getUpdateInterval();
		if( 0 != lasttime ){
			// offset is in whole seconds and uses the absolute difference, so a clock moved
			// backwards still counts as elapsed time.
			long offset = Math.abs(System.currentTimeMillis() - lasttime) / 1000;
			// Both tests must pass before a download. With a saved interval of 3600, an offset of
			// 5000 passes the first test but still returns at the second, because 5000 < 86400.
			// With an interval of 0, only the 86400-second limit applies.
			if( 0 != updateInterval && offset < updateInterval ){
				return;
			}else if( offset < 86400){
				return;
			}
		}
		downloadHostsAsync();
		downloadCaFileAsync();
	}
	
	private void downloadHostsAsync() {
		MoMoLog.i("ansyc download hosts...");
		executor.execute(new Runnable(){

			@Override
			public void run() {
				try {
					// fetchApiHosts fills this with the server's update interval, which is then
					// saved beside the refresh time.
					AtomicInteger updateInterval = new AtomicInteger();
					List<ApiHost> configs = HostDownloader.getInstance().fetchApiHosts(updateInterval);
					// The refresh time is saved as soon as the fetch returns, before serializing,
					// so a failure while building the file still delays the next checkReflush.
					saveLastReflushTime();
					saveUpdateInterval(updateInterval.get());
					
					JSONArray jsonarray = new JSONArray();
					for( ApiHost apiHost : configs ){
						JSONObject valueJson = new JSONObject();
						// Hosts without an original host name are neither written to the file nor
						// put into apiHosts.
						if( !StringUtils.isEmpty(apiHost.getOriginalHost()) ){
							valueJson.put("host", apiHost.getOriginalHost());
							valueJson.put("type", apiHost.getHostType());
							valueJson.put("scount", apiHost.getSwitchInterval());
							valueJson.put("ctmax", apiHost.getMaxConnectTime());
							if( null != apiHost.getIpHosts() && apiHost.getIpHosts().length > 0 ){
								JSONArray ipJsonArray = new JSONArray();
								for( IpHost ipHost : apiHost.getIpHosts() ){
									ipJsonArray.put(ipHost.ip);
								}
								valueJson.put("ip",ipJsonArray);
							}
							jsonarray.put(valueJson);
							apiHosts.put(apiHost.getOriginalHost(),apiHost);
						}
					}
					// The ports go in as one extra object keyed "imj", which loadHostsConfig
					// recognises and reads back into imjPorts.
					if( null != imjPorts && imjPorts.length > 0 ){
						JSONObject imjJson = new JSONObject();
						JSONArray imjPortArray = new JSONArray();
						for( int i = 0 ; i < imjPorts.length ; i++ ){
							imjPortArray.put(imjPorts[i]);
						}
						imjJson.put("imj", imjPortArray);
						jsonarray.put(imjJson);
					}
					MoMoLog.i("~~~~~~jsonarray="+jsonarray);
					saveHostsConfig(jsonarray.toString());
				} catch (Exception e) {
					MoMoLog.e(e);
					// Only a JSONException counts a failure against the referee host; any other
					// exception is just logged.
					if(e instanceof JSONException){
						ApiHost refereeHost = getApiHost(REFEREE_HOST);
						if( null != refereeHost )
							refereeHost.incrementRequestCount();
					}
				}
			}
		});
	}
	
	/**
	 * Returns the CA file if it is already present. Otherwise it queues the download and returns
	 * null, so callers get null until the job has written the file.
	 */
	File getLocalCaFile(){
		MoMoLog.i("start to get local ca file...");
		File appDir = SDKKit.defaultkit().getContext().getFilesDir();
        if (appDir != null) {
        	File caFile = new File(appDir, "MomoRootCA.der");
        	if( true == caFile.exists() ){
        		MoMoLog.i("file exist, return file....");
        		return caFile;
        	}
        }
		downloadCaFileAsync();
		return null;
	}

	private void downloadCaFileAsync(){
		MoMoLog.i("check and download cafile task...");
		executor.execute(new Runnable(){

			@Override
			public void run() {
				File appDir = SDKKit.defaultkit().getContext().getFilesDir();
                if (appDir != null) {
                	File caFile = new File(appDir, "MomoRootCA.der");
                	if( false == caFile.exists() ){
                		MoMoLog.i("caFile not exists, start to download....");
                		HostDownloader.getInstance().downloadFile("https://img.cdn.example/cache/900/cacerts/RootCA.der", "MomoRootCA.der");
                	}
                }
			}
			
		});
	}
	
	/**
	 * initApiHosts must have run first, or this throws RuntimeException. An unknown host returns
	 * null.
	 */
	protected ApiHost getApiHost(String host){
		if(!hostsInitialized){
			throw new RuntimeException("host list not init");
		}
		return apiHosts.get(host);
	}
	
	/**
	 * A connection with a null host is still recorded for its thread, but not in connectionHosts.
	 */
	protected void addActiveConnection(HttpURLConnection connection,ApiHost apiHost){
		if( null != apiHost )
			connectionHosts.put(connection , apiHost);
		threadConnections.put(Thread.currentThread().getId(), connection);
	}
	
	/**
	 * Returns true only when a tracked connection is removed with status 2.
	 */
	protected boolean removeActiveConnection(HttpURLConnection connection,int status){
		boolean needReCheckNetWork = true;
		if( null != connection ){
			// A connection never registered with a host skips all counting and returns false.
			ApiHost apiHost = connectionHosts.get(connection);
			if( null != apiHost ){
				connectionHosts.remove(connection);
				if( 1 == status ){
					apiHost.resetRequestCount();
				}else{
					if(2 == status ){
						int count = apiHost.incrementRequestCount();
						// A refresh needs three things: the host started more than 120000 ms (2
						// minutes) ago, a count of at least 5, and no refresh in the last 600000
						// ms (10 minutes) unless none was ever saved. For example, a count of 5 at
						// 3 minutes, with the last refresh 15 minutes ago, downloads again.
						if( System.currentTimeMillis() - apiHost.getStartTime() > 120000 
								&& count >= 5){
							long lasttime = getLastReflushTime();
							if( 0 == lasttime 
									|| System.currentTimeMillis() - lasttime > 600000 ){
								downloadHostsAsync();
								downloadCaFileAsync();
							}
						}
						threadConnections.remove(Thread.currentThread().getId());
						return needReCheckNetWork;
					}
					threadConnections.remove(Thread.currentThread().getId());
				}
			}
		}
		return false;
	}
	
	private boolean hostsInitialized = false;
	public void initApiHosts() {
		loadHostsConfig();
	}
	
	private void loadHostsConfig(){
		// Runs once; later calls do nothing, even if the file has since been rewritten.
		if(!hostsInitialized){
			// Built-in hosts are loaded first, so entries from the file replace them by key.
			for( String key : HostConstants.hostIpMap.keySet() ){
				apiHosts.put(key, new ApiHost(key,HostConstants.hostIpMap.get(key)));
			}
			String strConfig = readHostsConfig();
			if( !StringUtils.isEmpty(strConfig) ){
				try {
					JSONArray jsonArray = new JSONArray(strConfig);
					for( int i = 0 ; i < jsonArray.length() ; i ++ ){
						JSONObject host = jsonArray.getJSONObject(i);
						if( host.has("imj") ){
							JSONArray imjPortArray = host.optJSONArray("imj");
							if( null != imjPortArray ){
								int[] ports = new int[imjPortArray.length()];
								for( int j = 0 ; j < imjPortArray.length() ; j ++ ){
									ports[j] = imjPortArray.getInt(j);
								}
								this.imjPorts = ports;
							}
						}else{
							String strHost = host.optString("host");
							int hostType = host.optInt("type");
							int switchcount = host.optInt("scount");
							long ctmax = host.optLong("ctmax");
							String[] ipArray = parseIpArray(host.optJSONArray("ip"));
							IpHost[] ipHosts = null;
							if (null != ipArray) {
								ipHosts = new IpHost[ipArray.length];
								for (int j = 0; j < ipArray.length; j++) {
									ipHosts[j] = new IpHost(ipArray[j],0);
								}
							}
							// Entries without a host name are skipped, though their ip list was
							// already parsed.
							if( !StringUtils.isEmpty(strHost) ){
								ApiHost apiHost = new ApiHost(strHost);
								apiHost.setHostType(hostType);
								apiHost.setIpHosts(ipHosts);
								apiHost.setMaxConnectTime(ctmax);
								apiHost.setSwitchInterval(switchcount);
								apiHosts.put(strHost, apiHost);
							}
						}
					}
				} catch (JSONException e) {
					// A parse error keeps the entries read before it, and the flag is still set
					// below, so the remaining defaults stay in use.
					MoMoLog.e(e);
				}
			}
			hostsInitialized = true;
		}
	}
	
	private String[] parseIpArray(JSONArray jsonArray) {
		String[] result = null;
		if( null != jsonArray ){
			result = new String[jsonArray.length()];
			for( int i = 0 ; i < jsonArray.length() ; i++ ){
				result[i] = jsonArray.optString(i);
			}
		}
		return result;
	}

	private void saveHostsConfig(String hostConfig){
		try {
			File appDir = SDKKit.defaultkit().getContext().getFilesDir();
	        if (appDir != null) {
	            // The same literal names the file and, parsed as an int, is the argument to
	            // L1Encrypt; readHostsConfig must pass the same value to L1Decrypt.
	            File refereeConfigFile = new File(SDKKit.defaultkit().getContext().getFilesDir(),"445999");
	            if( false == refereeConfigFile.exists() )
	        		refereeConfigFile.createNewFile();
	            MoMoLog.i("refereeConfigFile"+hostConfig);
				String strConfig =  Utils.L1Encrypt(hostConfig,Integer.parseInt("445999"));
	            FileUtils.writeStr(refereeConfigFile,strConfig);
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty string when the directory or file is missing or reading fails.
	 */
	private String readHostsConfig(){
		try {
			File appDir = SDKKit.defaultkit().getContext().getFilesDir();
			if( null != appDir ){
				File refereeConfigFile = new File(appDir,"445999");
				if( true == refereeConfigFile.exists() ){
					MoMoLog.i("refereeConfigFile  获取数据之前");
					String storedConfig = FileUtils.readStr(refereeConfigFile);
					return new String(Utils.L1Decrypt(storedConfig, Integer.valueOf("445999").intValue()));
				}
			}
		} catch (IOException e) {
			MoMoLog.e(e);
		}
		return "";
	}

	private long getLastReflushTime(){
		// All four preference helpers share the "referee_prefrence" file. Times are epoch
		// milliseconds, while the interval is compared in checkReflush against elapsed seconds.
		SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", Context.MODE_PRIVATE);
		return sp.getLong("referee_lastreflush", 0);
	}
	private void saveLastReflushTime(){
		SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("referee_lastreflush", System.currentTimeMillis());
		// commit writes synchronously, so the time is stored before the download job continues.
		edit.commit();
	}
	
	private long getUpdateInterval(){
		SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", Context.MODE_PRIVATE);
		return sp.getLong("refereeupdateinterval", 0);
	}
	private void saveUpdateInterval(long time){
		SharedPreferences sp = SDKKit.defaultkit().getPreference("referee_prefrence", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("refereeupdateinterval", time);
		edit.commit();
	}
	
}
