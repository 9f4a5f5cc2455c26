/*
 * Sends an empty heartbeat request on a single-thread scheduler at a fixed delay of
 * heartBeatPeriodMinutes minutes, but only while the app is in the foreground. Start and stop
 * share the running flag, the scheduler and the runnable. Stop shuts the scheduler down and clears
 * all three, so the next start builds them again. Loading the class registers a screen receiver
 * that stops the heartbeat when the screen turns off and restarts it when it turns on. A failed
 * request stops the heartbeat and restarts it unless the error is about the token, the parameters
 * or a removed authorization.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

/**
 * 定时心跳 默认1分钟一次 提交统计数据
 */
public class HeartBeatManager extends BaseAPI {

	/**
	 * Set by the private constructor from SDKKit's context and used by sendHeartBeat for the
	 * foreground check.
	 */
	private static Context appContext = null;
	private int heartBeatPeriodMinutes = 1; //心跳间隔1分钟
	private boolean heartBeatRunning = false;
	private ScheduledExecutorService scheduler = null;
	private Runnable heartBeatRunnable = null;
	private int beatCount = 0;

	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd dd:mm:ss");
	//锁屏广播接收者是否已注册
	private static boolean screenReceiverRegistered = false;

	private HeartBeatManager(Context context) {
		appContext = context;
		beatCount = 0;
	}

	public static HeartBeatManager defaultHeartBeatManager() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * The period can only change while the heartbeat is stopped, and it takes effect on the next
	 * startHeartBeat, because the delay is computed when the task is scheduled.
	 */
	public void setHeartBeatPeriodMinutes(int minutes) {
		if (!heartBeatRunning) {
			heartBeatPeriodMinutes = minutes;
		}
	}


	public void startHeartBeat() {
		heartBeatRunning = true;

		//creat scheduler
		if (scheduler == null) {
			synchronized (HeartBeatManager.class) {
				if (scheduler == null) {
					MoMoLog.i("创建scheduler=====");
					scheduler = Executors.newScheduledThreadPool(1);
				}
			}
		}

		// Because the runnable is cleared only in stopHeartBeat, calling startHeartBeat again
		// while running does not schedule a second copy.
		if (heartBeatRunnable == null) {
			MoMoLog.i("创建 runner====");
			heartBeatRunnable = new Runnable() {
				public void run() {
					try {
						beatCount++;

						//发送心跳包
						String heartbeatResult = sendHeartBeat();

						if (!StringUtils.isEmpty(heartbeatResult)) {
							JSONObject resultJson = new JSONObject(heartbeatResult);
							JSONObject dataJson = resultJson.getJSONObject("data");
							String contactsUploadType = dataJson.optString("upload_type");
							String delType = dataJson.optString("del_type");
						}

					} catch (MDKException e) {
						/**
						 * 请求出错时停止心跳，除以下错误码之外重新开启心跳
						 */
						HeartBeatManager.this.stopHeartBeat();
						//获取到状态码
						int code = e.getErrorCode();
						// For these four codes the heartbeat stays stopped until startHeartBeat is
						// called again, for example by a screen-on broadcast.
						if ((code != MDKError.SERVER_TOKEN_INVALIDATE) &&
								(code != MDKError.SERVER_TOKEN_EXPIRED) &&
								(code != MDKError.SERVER_PARAME) && (code != MDKError.SERVER_REMOVE_AUTH)) {
							HeartBeatManager.defaultHeartBeatManager().startHeartBeat();
						}
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// Minutes become seconds. With the default of 1, the first beat comes 60 s after start
			// and each later beat 60 s after the previous one finishes.
			int delayTime = 60 * heartBeatPeriodMinutes;
			int beatTime = 60 * heartBeatPeriodMinutes;
			scheduler.scheduleWithFixedDelay(heartBeatRunnable, delayTime, beatTime, TimeUnit.SECONDS);
		}
	}

	public void stopHeartBeat() {
		//如果scheduler存在的话 关闭定时器结束所有方法 停止observer以及 定时器
		if (scheduler != null) {
			scheduler.shutdown();
			heartBeatRunning = false;
			heartBeatRunnable = null;
			scheduler = null;
		}
	}

	/**
	 * 发送心跳包
	 * @return
	 * @throws MDKException
	 */
	String sendHeartBeat() throws MDKException {
        /*
         * 在游戏程序作为前台展示的时候，
         * 则执行心跳操作。而如果不是前台程序，则不会执行心跳操作。
         */
		String resultString = "";
		//判断app是否再前台运行
		if (SDKKit.isAppOnForeground(appContext)) {
			Map<String, String> map = new HashMap<String, String>();
			MoMoLog.i("程序在前台，提交统计时长的心跳，一分钟一次请求。。。。。");
			resultString = doPostWithToken(GAMEAPIURL + "/2/dc/heartbeat", map);
		} else {
			MoMoLog.i("程序在后台，不进行提交数据======");
		}
		return resultString;
	}

	/**
	 * 静态内部类持有单例
	 */
	private static class InstanceHolder {
		/**
		 * The holder class is loaded on the first call to defaultHeartBeatManager, so the
		 * singleton uses whatever context SDKKit holds at that moment.
		 */
		private static final HeartBeatManager INSTANCE = new HeartBeatManager(
				SDKKit.defaultkit().getContext());
	}


	/**
	 * 接受锁屏以及 开锁屏幕的 广播的result
	 */
	private static final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			//如果屏幕是关的话 停止定时发送
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				MoMoLog.i("锁屏=======");
				//停止心跳 所有操作
				HeartBeatManager.defaultHeartBeatManager().stopHeartBeat();
			}
			//如果是打开屏幕的通知
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				MoMoLog.i("打开锁屏=======");
				//开启心跳包定时请求
				HeartBeatManager.defaultHeartBeatManager().startHeartBeat();
			}
		}
	};

	static {
		//如果未进行注册的话
		if (!screenReceiverRegistered) {
			//创建锁屏接受者以及开屏接受者
			registerScreenReceiver();
		}
	}

	/**
	 * 注册锁屏广播进行 监控
	 */
	private static void registerScreenReceiver() {

		Context context = SDKKit.defaultkit().getContext();

		/**
		 * 添加策略
		 */
		if (context != null && screenReceiver != null) {
			// Runs only from the static initializer, once per class load. If SDKKit has no context
			// yet, nothing is registered, the flag stays false and registration is not tried
			// again.
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(screenReceiver, filter);

			//并将值更改 ，则不会 再次进行注册
			screenReceiverRegistered = true;
		}
	}
}
