/*
 * The game's main activity: a Cocos2d-x activity that loads the native library and links the
 * MDKMomo SDK's login, profile, community and player-data reporting to native code through
 * JniMomo. SDK results arrive through the login callback and onActivityResult and are usually
 * passed on with runOnGLThread, so those native calls run on the GL thread. onStop and onResume
 * track foreground and background through the static isActive and report each change to the SDK.
 */
package com.garrilix.chinarailway;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKError;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class chinarailway extends Cocos2dxActivity {

    /**
     * Created in onCreate and handed to the Cocos2d-x base through getMainThreadHandler.
     */
    private Handler mainThreadHandler = null;
    /**
     * Decides whether cancelling login exits the game or reports a failure; only setMbHaveLogin
     * changes it.
     */
    private boolean mbHaveLogin = false;

    private String mFinishedOpenUrl = null;

    private String m_MyMomoid = "";
    
    /**
     * Static and starts false, so the first onResume reports the app as active.
     */
    public static boolean isActive = false;

    // request code, 用来区分onActivityResult中的回调
    public static final int REQUESTCODE_AUTH = 122;
    public static final int REQUESTCODE_PAY = 222;
    public static final String MOMO_scheme = "com.wemomo.game.tielu";
    public static final String MoMo_callbackIdentifier = MOMO_scheme + "://talvetra.com?client=momo";

    static {
        // Loaded when the class initialises, before any native call made from this activity.
        System.loadLibrary("cocos2dcpp");
    }

    public String GetMyMomoid() {
        return m_MyMomoid;
    }

    public void SetMyMomoid(String id) {
        this.m_MyMomoid = id;
    }

    public static chinarailway getThis() {
        // Casts the static context held by Cocos2dxActivity, so it assumes that context is this
        // activity.
        return (chinarailway) getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        // On API levels below 13 the device's total RAM is checked and the player warned when it
        // is low.
        if(Build.VERSION.SDK_INT< 13)
        {
               long totalMemory =-1 ;
               try {
                   BufferedReader reader = new  BufferedReader(new FileReader("/proc/meminfo"),8192);

                   final String strLine = reader.readLine();
                   final String[] tokens = strLine.split("\\s+");
                   for(String token : tokens)
                   {
                       Log.i(strLine, token + "\t") ;
                   }
                   // The first meminfo line looks like "MemTotal: 262144 kB", so tokens[1] is the
                   // total in KB; any read or parse failure leaves -1 and skips the warning.
                   totalMemory = Integer.valueOf(tokens[1]).intValue() ;//获得系统总内存，单位是KB
                   reader.close();
               }catch(Exception e){
                   totalMemory = -1;
                   Log.e(chinarailway.class.getName(), e.getMessage(), e.getCause());
               }


               // 300000 KB is roughly 300 MB; 262144 falls below it and shows the toast.
               if(totalMemory >0 && totalMemory <300000){

                   Log.d(chinarailway.class.getName(), "memory < 300MB");

                   Toast.makeText(getApplicationContext(), "机身运行内存不足，可能无法正常游戏", Toast.LENGTH_SHORT).show();
               }
        }
    	
    	
        super.onCreate(savedInstanceState);
        // 注册Momo SDK
        MDKMomo.defaultMDKMomo().registerWithAppinfo("ex_tielu_ipQ92N4t", "http://www.talvetra.com",MOMO_scheme, this);

        mainThreadHandler = new CrMainHandler();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 1);
        return glSurfaceView;
    }


	@Override
	protected void onStop() {
		super.onStop();
		
		// Only a real move to the background flips isActive, so switching between this app's own
		// screens does not report a background change.
		if (!this.isAppOnForeground()) {
			//app 进入后台
			isActive = false;
			System.out.println("推到后台isActive=="+isActive);
			//Momo SDK 适配
			MDKMomo.defaultMDKMomo().appBecomeBackgroud();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports becoming active once per return from the background, then sets isActive so later
		// resumes stay silent.
		if (!isActive) {
			//Momo SDK 适配
			MDKMomo.defaultMDKMomo().appBecomeActive();
			System.out.println("进入前台isActive=="+isActive);
			//app 从后台唤醒，进入前台
			isActive = true;
		}
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

   //判断当前应用程序是否在前台
    public boolean isAppOnForeground() {
    	// True only when a running process has this package's name and foreground importance; a
    	// null process list counts as not foreground.
    	ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    	String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
              return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
             // The name of the process that this object is associated with.
          if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
             return true;
                }
        }
      return false;
    }

    // 处理Momo SDK的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Auth results finish login through loginListener; any other request whose result is the
          // SDK's share-failure code is reported as a failed share.
          if (requestCode == REQUESTCODE_AUTH) {
              MDKMomo.defaultMDKMomo().loginWithAuth(requestCode, resultCode, data, loginListener, this);
          }
          else if(resultCode == MDKError.SHARE_RESULT_FAIL)
          {
        	  String msg = "分享失败了";
        	  if (data != null) {
        		  // Uses -1 when the result carries no share_fail code.
        		  int share_fail = data.getIntExtra("share_fail", -1);
        		  msg = "分享失败,错误码为：" + share_fail;
        	  }
        	  runOnGLThread(new ShareFailRunable(msg));
          }
    }

    // Momo 登录
    public void OpenMomo(int iSvIndex)
    {
    	// Starts the SDK login; its outcome arrives in loginListener.
    	MDKMomo.defaultMDKMomo().login(this, loginListener);
    }

    // 登录的回调函数
    private HttpCallBack<MDKPersional> loginListener = new HttpCallBack<MDKPersional>() {
        @Override
        public void doSucess(MDKPersional mpPersional, String... extra) {
        	// The user ID is stored before native code is told, so GetMyMomoid already returns it
        	// when LoginSuccess runs.
        	getThis().SetMyMomoid(mpPersional.getUserId());
        	// This expects at least one extra string and passes extra[0] to the native side as
        	// the second value. JniMomo is called on the GL thread.
        	runOnGLThread(new LoginSuccessRunable(mpPersional.getUserId(),extra[0]));
        }

        @Override
        public void doCancel() {
        	// 已登录时取消则退出, 否则通知登录失败
        	if(mbHaveLogin){
        	// Already logged in, so cancelling exits the game through the GL thread.
        	getThis().doExit();
        	} else {
        		runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
        				JniMomo.LoginFail();
                    }});
        	}
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            if (e instanceof  MDKException) {
                MDKException mdkException = (MDKException) e;
                // An expired or invalid token logs the SDK session out so the next attempt asks
                // for fresh authorisation.
                if (mdkException.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || mdkException.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE) {
                    MDKMomo.defaultMDKMomo().logout();
                    JniMomo.OpenMsgBox("登录失败，请重新授权。", CrMainHandler.MH_MSG_WHAT_DLG0);
                } else {
                    JniMomo.OpenMsgBox(mdkException.getMessage(), CrMainHandler.MH_MSG_WHAT_DLG0);
                }
            } else {
                JniMomo.OpenMsgBox("登录失败，请重试。", CrMainHandler.MH_MSG_WHAT_DLG0);
            }

    		// Every failure path ends by telling native code the login failed, after the message
    		// box call.
    		runOnGLThread(new Runnable(){
                @Override
                public void run() {
    				JniMomo.LoginFail();
                }});

        }
    };
    
    private class LoginSuccessRunable implements Runnable {  
    	  
    	/**
    	 * Copied in the constructor so the values are fixed when the runnable later runs on the GL
    	 * thread.
    	 */
    	String mUserid;  
    	String mLc;  
        public LoginSuccessRunable(String userid, String lc) {  
        	mUserid   = userid;
        	mLc = lc;
        }   
         
        @Override
        public void run()    
        {
            // 回复登录请求
			 JniMomo.LoginSuccess(mUserid, mLc);
        }  
      };  
      
      private class ShareFailRunable implements Runnable {  
    	  
    	  
    	    String m_msg;  
    	      
    	    public ShareFailRunable(String msg) {  
    	        this.m_msg = msg;
    	    }   
    	     
    	    @Override
    	    public void run()    
    	    {
    	        // 分享失败
    	        
    			JniMomo.ShareFail(m_msg);
    	    }  
    	};  
 

    // 打开我的资料
    public void OpenMomoCenter() {
        // Opens the SDK's personal-centre screen as a new activity.
        Intent it = new MDKLaunch().getPersionalCenterActivityIntet(this);
        startActivity(it);
    }

    // 打开Momoba
    public void OpenMomoBar() {
        MDKLaunch launch = new MDKLaunch();
        try {
            Intent it = launch.getMomobaActivityIntent(this);
            startActivity(it);
        } catch (MDKException e) {
            // MDKSupportException gets a fixed message; any other MDKException shows its own
            // message.
            if (e instanceof MDKSupportException) {
                Toast.makeText(this, "陌陌客户端版本过低或未安装", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            e.printStackTrace();
        }
    }

    @Override
    public Handler getMainThreadHandler() {
        // Returns null if called before onCreate has created the handler.
        return mainThreadHandler;
    }
    
    public boolean isMbHaveLogin() {
      return mbHaveLogin;
   }

   public void setMbHaveLogin(boolean mbHaveLogin) {
    this.mbHaveLogin = mbHaveLogin;
   }
   
   public void doExit() {
       // The native exit call is queued to the GL thread rather than run on the caller's thread.
       runOnGLThread(new Runnable(){
           @Override
           public void run() {
    			JniMomo.Exit();
           }});
   }
   
   public String getmFinishedOpenUrl() {
       return mFinishedOpenUrl;
   }

   public void setmFinishedOpenUrl(String mFinishedOpenUrl) {
       this.mFinishedOpenUrl = mFinishedOpenUrl;
   }
   

// 以下接口是Momo的推广接口
//opt = 登录 后 调用
public void SetExtEnterServer(int roleId, int lv,int gem)
{
	// Sets the game server on the SDK before the enter-server data is submitted.
	MDKMomo.defaultMDKMomo().setGameServer(GameServerName.getInstance());
	String name = "中华铁路";
	// The role name is the game-title prefix plus the ID, e.g. roleId 42 gives the prefix followed
	// by "42".
	name+= roleId;
	String rid = "";
	// Numbers are turned into strings by appending to "", so every JSON value below is sent as
	// text.
	rid += roleId;
	String sLv = "";
	sLv += lv;
	String sGem = "";
	sGem += gem;
    try {
        JSONObject mapPlayerData = new JSONObject();
        mapPlayerData.put("zoneId", "1" );
        mapPlayerData.put("zoneName", "中华铁路 1区");
        mapPlayerData.put("vip", "1");
        mapPlayerData.put("partyName", "无帮派");
        mapPlayerData.put("_id", "enterServer");
        mapPlayerData.put("roleId", rid);
        mapPlayerData.put("roleName", name);
        mapPlayerData.put("roleLevel", sLv);
        mapPlayerData.put("balance", sGem);
      
        // The SDK receives the record as a JSON string; a JSONException only prints its stack
        // trace and nothing is submitted.
        MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(mapPlayerData.toString());

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

// opt = 创建角色
public void SetExtCreateRole(int roleId)
{
	String name = "中华铁路";
	name+= roleId;
	String rid = "";
	rid += roleId;

    try {
        JSONObject mapPlayerData = new JSONObject();
        // A new role is always reported at level 1 with balance 0 in the same fixed zone as the
        // other reports.
        mapPlayerData.put("_id", "createRole");
        mapPlayerData.put("roleId", rid);
        mapPlayerData.put("roleName", name);
        mapPlayerData.put("roleLevel", "1");
        mapPlayerData.put("balance", "0"); 
        mapPlayerData.put("zoneId", "1");
        mapPlayerData.put("zoneName", "中华铁路 1区");
        mapPlayerData.put("vip", "1");
        mapPlayerData.put("partyName", "无帮派");
        MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(mapPlayerData.toString());

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

// opt = 角色升级
public void SetExtLevelUp(int roleId, int lv,int gem)
{
	String name = "中华铁路";
	name+= roleId;
	String rid = "";
	rid += roleId;
	String sLv = "";
	sLv += lv;
	String sGem = "";
	sGem += gem;
    try {
        JSONObject mapPlayerData = new JSONObject();
        // Same record shape as createRole, with the caller's level and gem count and the "levelUp"
        // event ID.
        mapPlayerData.put("_id", "levelUp");
        mapPlayerData.put("roleId", rid);
        mapPlayerData.put("roleName", name);
        mapPlayerData.put("roleLevel", sLv);
        mapPlayerData.put("balance", sGem); 
        mapPlayerData.put("zoneId", "1");
        mapPlayerData.put("zoneName", "中华铁路 1区");
        mapPlayerData.put("vip", "1");
        mapPlayerData.put("partyName", "无帮派");
        MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(mapPlayerData.toString());

    } catch (JSONException e) {
        e.printStackTrace();
    }

}
}
