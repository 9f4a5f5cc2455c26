/*
 * Picks one of two host-configuration back ends at run time. Each call asks ConnectionPolicy
 * whether the new policy is on and forwards to RefereeStrategy if so, otherwise to RefereeService;
 * the holder class creates one shared instance on first use.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.log.MoMoLog;

public class RefereeManager {
	
	static class  InstanceHolder{
		private final static  RefereeManager INSTANCE = new RefereeManager();
	}
	
	public static RefereeManager getInstance(){
		return InstanceHolder.INSTANCE;
	}

	public void initApiHost() {
		if (!ConnectionPolicy.getInstance().useNewPolicy()) {
			MoMoLog.i("初始化老策略-------");
			RefereeService.getInstance().initApiHosts();
		} else {
			MoMoLog.i("初始化新策略-------");
			RefereeStrategy.getInstance().initApiHosts();
		}
	}

	public void checkUpdateRefereeConfig() {
		if (!ConnectionPolicy.getInstance().useNewPolicy()) {
			RefereeService.getInstance().checkReflush();
		} else {
			RefereeStrategy.getInstance().checkUpdate();
		}
	}

}
