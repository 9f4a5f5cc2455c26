/*
 * Supplies the SDK's GameServer interface through a lazily created singleton, and always reports
 * one fixed server name.
 */
package com.garrilix.chinarailway;

import com.talvetra.gamesdk.api.GameServer;

public class GameServerName implements GameServer {

    private  static GameServerName instance = null;
    private GameServerName(){

    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static GameServerName getInstance() {
        if (instance == null) {
            instance = new GameServerName();
        }
        return instance;
    }


    @Override
    public String gameServer() {
        // The same server string is returned no matter which server the player is on.
        return "all_1";
    }
}
