/*
 * Shares game content through the SDK as soon as it is constructed and reports the result to
 * native code on the GL thread. type picks the target: SHARE_to_feed posts a fixed text with an
 * image file, SHARE_to_friend sends a fixed invitation to the given id, and SHARE_to_player sends
 * the caller's content and summary. Success echoes the type back through ShareSuccess; failure,
 * cancel and synchronous exceptions all go to ShareFail.
 */
package com.garrilix.chinarailway.momobiz;

import android.util.Log;

import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.garrilix.chinarailway.JniMomo;
import com.garrilix.chinarailway.chinarailway;

import java.io.File;
import java.net.URL;

public class MyMDKOperateShareTask {
	public static final int SHARE_to_feed = 0;
	public static final int SHARE_to_friend = 1;
	public static final int SHARE_to_player = 4;
			
	int m_type = -1;
	String m_id = "";
	String m_content = "";
	String m_summ = "";
	Exception m_err = null;

	HttpCallBack<Object> m_CallBack = new HttpCallBack<Object>() {
		@Override
		public void doSucess(Object result,String... param) {			
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JniMomo.ShareSuccess(m_type);
				}
				
			});
		}
		
		@Override
		public void doFailure(Exception e,int errorCode) {
			// Stored so the Runnable posted below can read its message on the GL thread.
			m_err = e;
			
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JniMomo.ShareFail(m_err.getMessage());
				}
				
			});
		}
		
		@Override
		public void doCancel() {
			
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JniMomo.ShareFail("分享失败");
				}
				
			});
		}
		
	};
	
	/**
	 * content and summ are used only for SHARE_to_player, and friendOpenid is ignored for feed
	 * shares; any other type value sends nothing.
	 */
	public MyMDKOperateShareTask(int type, String friendOpenid, String content, String summ) {
		m_type = type;
		m_id = friendOpenid;
		m_content = content;
		m_summ = summ;
		Log.d("MyMDKOperateShareTask", "m_type=" + m_type + ",m_id=" + m_id);
		try
		{
			if(m_type == SHARE_to_feed)
			{
				// If building the image file fails, the error is only printed and the feed share
				// goes ahead with file still null.
				File file = null;
				try {  
		            //加载assets中的ShareIcon.jpg图片  
		            URL imgUrl = new URL("http://IP/android_asset/ShareIcon.jpg");  
		            file = new File(imgUrl.toURI());  		              
		        } catch (Exception e1) {  
		            e1.printStackTrace();  
		        } 
				 
				new MDKOperate().shareToFeed(chinarailway.getThis(), m_CallBack, "我已经从自己的家乡开始，经营属于自己的铁路帝国！一起来吧！", file, "com.wemomo.game.tielu", "com.wemomo.game.tielu://talvetra.com?client=momo", "中华铁路");
		    }
			else if(m_type == SHARE_to_friend) //好友
			{
				new MDKOperate().shareToFriend(chinarailway.getThis(), m_CallBack, m_id,"让我们成为朋友，一起经营属于自己的铁路帝国吧！","com.wemomo.game.tielu", "com.wemomo.game.tielu://talvetra.com?client=momo","中华铁路");
			}
			else if(m_type == SHARE_to_player) //附近的玩家
			{
				new MDKOperate().shareToPlayer(chinarailway.getThis(), m_CallBack, m_id,m_content, "com.wemomo.game.tielu", "com.wemomo.game.tielu://talvetra.com?client=momo",m_summ);
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JniMomo.ShareFail("分享失败！");
				}
				
			});
		}
	}
	
}
