/*
 * Fetches profile data for the player or for another user, normalizes it and hands it to native
 * code through JniMomo.PutMomoUserInfo. An empty or null momoid selects the player's own profile
 * through m_PersionalCallBack; otherwise m_UserCallBack asks for that user. Both callbacks lead
 * into onSuccess, which fills a MyMDKInfoTaskUserBean and posts it to the GL thread, or into
 * onError, which posts empty defaults. The pid given at construction is sent back unchanged with
 * every reply.
 */
package com.garrilix.chinarailway.momobiz;

import android.util.Log;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.garrilix.chinarailway.JniMomo;
import com.garrilix.chinarailway.chinarailway;

public class MyMDKInfoTask {
	private String m_momoid = null;
	private int mpid = 0;
	private MyMDKInfoTaskUserBean m_mmitub = null;
	
	HttpCallBack<MDKPersional> m_PersionalCallBack = new HttpCallBack<MDKPersional>() {
		@Override
		public void doSucess(MDKPersional persional,String... param) {			
			onSuccess(persional,null);
		}
		
		@Override
		public void doFailure(Exception e,int errorCode) {
			onError();
		}
		
		@Override
		public void doCancel() {
			onError();
		}
		
	};
	
	HttpCallBack<MDKUser> m_UserCallBack = new HttpCallBack<MDKUser>() {
		@Override
		public void doSucess(MDKUser user,String... param) {			
			onSuccess(null, user);
		}
		
		@Override
		public void doFailure(Exception e,int errorCode) {
			onError();
		}
		
		@Override
		public void doCancel() {
			onError();
		}
		
	};
	
	public MyMDKInfoTask(String momoid, int pid) {
		m_momoid = momoid;
		mpid = pid;
		try
		{
			if(StringUtils.isEmpty(m_momoid)) //自己
			{
				new MDKInfo().getPersonalInfo(chinarailway.getThis(), m_PersionalCallBack);
		    }
			else //其他人
			{
				new MDKInfo().getUserInfo(chinarailway.getThis(), m_UserCallBack, m_momoid);
			}
		}
		catch(Exception e1)
		{
			onError();
		}
	}
	
	/**
	 * Exactly one argument is non-null: persional for the own profile, user for someone else. Only
	 * the other-user branch sets a distance.
	 */
	private void onSuccess(MDKPersional persional,MDKUser user)
	{
		Log.d("UserInfo", "m_momoid="+m_momoid);
		m_mmitub = new MyMDKInfoTaskUserBean();
		
		String[] photos;
		MDKSexType mst;
		MDKUserType uType;
		if(persional != null)
		{
			//自己
			m_mmitub.setName(persional.getName());
			photos = persional.getSmallPhotoUrls();
			m_mmitub.setAge(persional.getAge());
			mst = persional.getSexType();
			uType = persional.getUserType();
		}
		else
		{
			//别人
			m_mmitub.setName(user.getName());
			photos = user.getSmallPhotoUrls();
			m_mmitub.setAge(user.getAge());
			mst = user.getSexType();
			uType = user.getUserType();
			m_mmitub.setsDistance(user.getDistance());
		}
		// Maps the SDK user type to codes 0 to 3; any other value leaves the bean's type
		// untouched.
		switch (uType) {
		case MDKUserTypeUnkown:
			m_mmitub.setType(0);
			break;
		case MDKUserTypeQuickLogin:
			m_mmitub.setType(1);
			break;
		case MDKUserTypeQuickLoginBind:
			m_mmitub.setType(2);
			break;
		case MDKUserTypeNormal:
			m_mmitub.setType(3);
			break;
		default:
			break;
		}
		// An age of 0 is sent as 1.
		if(m_mmitub.getAge()==0)
			m_mmitub.setAge(1);
		// The first small photo becomes the head image; with none, a fixed fallback image URL is
		// used.
		if(photos != null && photos.length >= 1)
			m_mmitub.setStrHeadUrl(photos[0]);
		else
			m_mmitub.setStrHeadUrl("http://img.talvetra.com/album/3A/37/3A37B17B-78D0-16F5-6F0A-543BC1D49E63_L.jpg");
		// Only Male gives sex 0; every other sex type gives 1.
		if(MDKSexType.Male.equals(mst))
		{
			//男生
			Log.d("UserInfo", "000 mst="+mst.getSexFlag());
			m_mmitub.setSex(0);
		}
		else
		{
			Log.d("UserInfo", "111 mst="+mst.getSexFlag());
			m_mmitub.setSex(1);
		}
		chinarailway.getThis().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// The final argument is true when the profile is the player's own.
				JniMomo.PutMomoUserInfo(mpid, m_mmitub.getName(), m_mmitub.getStrHeadUrl(), m_mmitub.getAge(), m_mmitub.getSex(),m_mmitub.getType(),m_mmitub.getsDistance(),StringUtils.isEmpty(m_momoid));
			}
			
		});
	}
	
	private void onError()
	{
		chinarailway.getThis().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// Failure sends an empty name and URL, zeros and distance "0", so native code
				// still gets a reply for this pid.
				JniMomo.PutMomoUserInfo(mpid, "","",0,0,0,"0",StringUtils.isEmpty(m_momoid));
			}
			
		});
	}
}
