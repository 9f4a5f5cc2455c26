/*
 * Asks the SDK for either the friend list or the nearby-player list as soon as it is constructed,
 * and relays the answer to native game code through JniMomo. The constructor picks the request
 * from type and fires it with m_CallBack. The SDK later calls one of the callback's three methods,
 * and each posts a Runnable to the GL thread. On success each user is pushed one by one, then a
 * single success call closes the list. On failure, cancel or a synchronous exception, the matching
 * fail call carries a message. m_type decides which JniMomo family is used throughout.
 */
package com.garrilix.chinarailway.momobiz;

import android.util.Log;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.garrilix.chinarailway.JniMomo;
import com.garrilix.chinarailway.chinarailway;

import java.util.List;

public class MyMDKInfoPeopleTask {
	public static final int Get_friend_info = 0;
	public static final int Get_nearby_info = 1;		

	int m_type = -1;
	MDKSexType m_sex = MDKSexType.Unknown;
	List<MDKUser> m_users = null;
	Exception m_err = null;
	
	HttpCallBack<List<MDKUser>> m_CallBack = new HttpCallBack<List<MDKUser>>() {
		@Override
		public void doSucess(List<MDKUser> users,String... param) {
			// Stored in a field so the Runnable can read it later on the GL thread.
			m_users = users;
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if(m_type == Get_friend_info)
					{
						for(int i=0;i<m_users.size();i++)
						{
							MDKUser user = m_users.get(i);
							
							// Only the first small photo is sent; with no photo array the URL
							// stays an empty string.
							String url = "";
							if(user.getSmallPhotoUrls() != null)
								url = user.getSmallPhotoUrls()[0];
							// Sex is flattened to 0 or 1: Female becomes 1, while Male and Unknown
							// both stay 0.
							long sex = 0;
							if(user.getSexType() == MDKSexType.Female)
								sex = 1;
							long age = user.getAge();
							JniMomo.PushFriend(user.getUserId(), user.getName(), url, sex, age,user.isAuthorized(),user.getDistance());
						}
						// Called once after all pushes, marking the list as complete for native
						// code.
						JniMomo.GetFriendInfoSuccess();
					}
					else if(m_type == Get_nearby_info)
					{
						for(int i=0;i<m_users.size();i++)
						{
							MDKUser user = m_users.get(i);
							
							String url = "";
							if(user.getSmallPhotoUrls() != null)
								url = user.getSmallPhotoUrls()[0];
							long sex = 0;
							if(user.getSexType() == MDKSexType.Female)
								sex = 1;
							long age = user.getAge();
							JniMomo.PushNearby(user.getUserId(), user.getName(), url, sex, age,user.getDistance());
						}
						JniMomo.GetNearbyInfoSuccess();
					}
				}
				
			});
		}
		
		@Override
		public void doFailure(Exception e,int errorCode) {
			// Kept in a field so the posted Runnable can read the SDK message on the GL thread.
			m_err = e;
			
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if(m_type == Get_friend_info)
					{
						JniMomo.GetFriendInfoFail(m_err.getMessage());
					}
					else if(m_type == Get_nearby_info)
					{
						JniMomo.GetNearbyInfoFail(m_err.getMessage());
					}
				}
				
			});
		}
		
		@Override
		public void doCancel() {
			
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if(m_type == Get_friend_info)
					{
						JniMomo.GetFriendInfoFail("取消获取好友列表");
					}
					else if(m_type == Get_nearby_info)
					{
						JniMomo.GetNearbyInfoFail("取消获取附近玩家列表");
					}
				}
				
			});
		}
		
	};
	
	public MyMDKInfoPeopleTask(int type, int sexType)
	{
		m_type = type;
		if(m_type == Get_nearby_info)
		{
			// Maps the game's sex code: 2 means Unknown, 0 means Male, and any other value means
			// Female. Friend requests ignore sexType and keep Unknown.
			if(sexType == 2)
				m_sex = MDKSexType.Unknown;
			else if(sexType == 0)
				m_sex = MDKSexType.Male;
			else
				m_sex = MDKSexType.Female;
		}
		m_err = null;
		
		Log.d("MyMDKInfoPeopleTask", "m_type=" + m_type + ",m_sex=" + m_sex);
		
		try
		{
			// A type other than the two constants sends no request and reports nothing.
			if(m_type == Get_friend_info) //好友
			{
				new MDKInfo().getFriendList(chinarailway.getThis(), m_CallBack, MDKAuthType.All);
		    }
			else if(m_type == Get_nearby_info) //附近的玩家
			{
				// Nearby players are filtered by m_sex and time type DAY_1; the trailing true, 0
				// and 21 are passed to the SDK as given.
				new MDKInfo().getNearbyPlayerList(chinarailway.getThis(), m_CallBack, m_sex, MDKTimeType.DAY_1, true, 0, 21);
			}
		}
		catch(Exception e1)
		{
			// A synchronous failure while starting the request goes through the same fail calls,
			// with a fixed message instead of the SDK's.
			chinarailway.getThis().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if(m_type == Get_friend_info)
					{
						JniMomo.GetFriendInfoFail("获取好友列表失败");
					}
					else if(m_type == Get_nearby_info)
					{
						JniMomo.GetNearbyInfoFail("获取附近玩家列表失败");
					}
				}
				
			});
		}
		
		
	}
}
