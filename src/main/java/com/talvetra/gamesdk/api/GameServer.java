/*
 * One method gives the server name that SDKKit appends to its user agent.
 */
package com.talvetra.gamesdk.api;

/**
 * Names the game server (zone) the player is on, e.g. "all_1". Passed to MDKMomo.setGameServer.
 */
public interface GameServer {

	String gameServer();
}
