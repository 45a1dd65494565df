/*
 * Turns incoming point notifications into remote players. Each new player id gets a PlayerRemote
 * that is registered once with the application, and later points for that id are appended to it.
 */
package com.lanrilix.larpgame;

import io.pointcloud.sdksample.LarpCasterApplication;

import java.util.HashMap;

public class PlayerManager implements IEventListener {
	private HashMap<Long, PlayerRemote> players = new HashMap<Long, PlayerRemote>();
	private LarpCasterApplication mApplication;

	public PlayerManager(LarpCasterApplication application) {
		this.mApplication = application;
	}

	@Override
	public void invoke(Event event) {
		if (event instanceof EventPointNotification) {
			EventPointNotification msg = (EventPointNotification) event;
			PlayerRemote player = getRemotePlayer(msg.playerId);
			if (player != null) {
				player.addPoint(msg.x, msg.y, msg.z);
			}
		}
	}

	/**
	 * Creates the player lazily on the first notification for an id; the map keeps the application
	 * from seeing an id twice.
	 */
	private PlayerRemote getRemotePlayer(long playerId) {
		PlayerRemote player = players.get(playerId);
		if (player == null) {
			player = new PlayerRemote(playerId);
			this.players.put(playerId, player);
			this.mApplication.addPlayer(player);
		}
		return player;
	}

}
