/*
 * Sends a friend request with a fixed greeting to the given momoid as soon as it is constructed,
 * and reports the outcome to native code on the GL thread. SDK success maps to ApplyFriendSuccess.
 * Failure, cancellation, or a synchronous exception while sending all map to ApplyFriendFail, with
 * either the SDK message or a fixed text.
 */
package com.garrilix.chinarailway.momobiz;

import android.util.Log;

import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.garrilix.chinarailway.JniMomo;
import com.garrilix.chinarailway.chinarailway;

public class MyMDKOperateApplyFriendTask {
	String m_momoid = "";
	Exception m_err = null;

	HttpCallBack<Object> m_CallBack = new HttpCallBack<Object>() {
		@Override
		public void doSucess(Object result,String... param) {			
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JniMomo.ApplyFriendSuccess();
				}
				
			});
		}
		
		@Override
		public void doFailure(Exception e,int errorCode) {
			// Kept in a field so the GL-thread Runnable can read the message later.
			m_err = e;
			
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JniMomo.ApplyFriendFail(m_err.getMessage());
				}
				
			});
		}
		
		@Override
		public void doCancel() {
			
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JniMomo.ApplyFriendFail("取消请求好友");
				}
				
			});
		}
		
	};
	
	public MyMDKOperateApplyFriendTask(String momoid) {
		m_momoid = momoid;
		Log.d("MyMDKOperateApplyFriendTask", "m_momoid=" + m_momoid);
		try
		{
			new MDKOperate().applyBeFriends(chinarailway.getThis(), m_CallBack, m_momoid, "让我们成为朋友，一起经营属于自己的铁路帝国吧！");
		}
		catch(Exception e1)
		{
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					JniMomo.ApplyFriendFail("请求好友失败");
				}
				
			});
		}
	}
}
