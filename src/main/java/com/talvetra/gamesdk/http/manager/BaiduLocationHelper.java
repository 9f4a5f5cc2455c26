/*
 * Runs a blocking location lookup with the Baidu location client. requestLocation, called from a
 * background thread, posts client setup to the main looper and then waits up to timeoutMillis on a
 * lock condition. onReceiveLocation, the listener callback, stores a location whose coordinates
 * pass isValidCoordinate and signals the waiting thread. Once woken or timed out, the caller
 * unregisters the listener, stops the client and returns the stored location, or null if none
 * arrived. The lock guards the waiting flag and resultLocation, which the two threads share.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.log.MoMoLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class BaiduLocationHelper implements BDLocationListener {

    /**
     * Assigned on the main thread inside the posted runnable and read by the waiting thread after
     * the wait.
     */
    public LocationClient locationClient = null;
	//定位结果
	private MDKLocation resultLocation=null;
    //默认等待超时间
    private int timeoutMillis = 10000;
    private Lock lock = null;
    private Condition condition = null;
    private boolean waiting = false;
    private boolean locationReceived = false;
    private Handler mainHandler = null; // 定义个主线程用来执行请求百度定位定位
    private Context context = null; // 用来初始化百度定位
    
	public BaiduLocationHelper(Context context) {
        super();
        this.context = context;
        // Bound to the main looper so that client creation and start run on the main thread.
        mainHandler = new Handler(context.getMainLooper());
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }
	
    // 请求百度定位
    public MDKLocation requestLocation() {
                
    	// On the main thread, the wait below would block the same looper that must run the posted
    	// setup, so the call is refused.
    	if(Looper.myLooper()==context.getMainLooper()) {
            throw new IllegalThreadStateException("不能在主线程调用定位");
        }
    	// Clears any result from an earlier call, so a timeout returns null.
    	resultLocation = null;
    	
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
            	// An exception from any setup step is dropped here. If start was not reached, no
            	// callback arrives and the waiting thread runs until its timeout.
            	try {
            		locationClient = new LocationClient(context);
                    locationClient.registerLocationListener(BaiduLocationHelper.this);
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);        // 打开gps
                    option.setCoorType("gcj02");     // 设置坐标类型
                    option.setPriority(2);
                    // With a scan span set, the client keeps delivering callbacks every 3 seconds
                    // until it is stopped below.
                    option.setScanSpan(3000); // 设置发起定位请求的时间间隔为3000ms
                    option.disableCache(true); // 禁止启用缓存定位
                    locationClient.setLocOption(option);
                    locationClient.start();
                    MoMoLog.d("百度定位开始");
                } catch (Exception e) {
                }
            }

        });

        lock.lock();
        waiting = true;
        locationReceived = false;
        long timeoutNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        // awaitNanos returns the time still left, so wakeups and interrupts resume waiting with
        // the remainder. The loop ends when the callback clears waiting or the 10000 ms budget
        // (10,000,000,000 ns) runs out.
        while (waiting && !locationReceived && timeoutNanos > 0) {
            try {
                timeoutNanos = condition.awaitNanos(timeoutNanos);
            } catch (InterruptedException e) {
            }
        }
        // Null when the posted setup has not yet created a client.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this); // 注销掉监听
            locationClient.stop(); // 停止定位服务
        }
        waiting = false;
        lock.unlock();
        MoMoLog.w(resultLocation + "  resultLocation=====");
        return resultLocation;

    }

    @Override
    public void onReceiveLocation(BDLocation loc) {

        // A null location returns without signaling, so the caller keeps waiting.
        if (loc == null) {
        	MoMoLog.d("百度定义失败");
            return;
        }

        lock.lock();
        // 判断定位之后值的合法性
        if (isValidCoordinate(loc.getLatitude(), loc.getLongitude())) {
            resultLocation = new MDKLocation(loc.getLatitude(), loc.getLongitude(), loc.getRadius());
            resultLocation.setCorrected(true);
            condition.signal();
            waiting = false;
            MoMoLog.d("百度定位结果resultLocation="+ resultLocation);
        }

        lock.unlock();
    }

    /**
     * 判断定位之后值的合法性
     */
    public static boolean isValidCoordinate(double lat, double lng) {
        // 都为0的话，视为假，没有定义位置
        if (lat == 0 && lng == 0) {
            return false;
        }
        // 纬度值为真，范围在-90度~90度之间
        if (lat < -90 || lat > 90) {
            return false;
        }
        // 经度值为真，范围在-180度~180度之间
        if (lng < -180 || lng > 180) {
            return false;
        }
        return true;
    }
    
	@Override
	public void onReceivePoi(BDLocation location) {
		
	}

}
