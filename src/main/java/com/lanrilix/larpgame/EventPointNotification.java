/*
 * Carries a point tagged with its owning player's id; both constructors read only the first three
 * elements.
 */
package com.lanrilix.larpgame;

public class EventPointNotification extends Event {
	public final long playerId;
	public final float x;
	public final float y;
	public final float z;
	
	public EventPointNotification(long playerId, float[] point) {
		this.playerId = playerId;
		this.x = point[0];
		this.y = point[1];
		this.z = point[2];
	}
	
	/**
	 * Narrows to float; the bus signal in EventInterface carries points as double[].
	 */
	public EventPointNotification(long playerId, double[] point) {
		this.playerId = playerId;
		this.x = (float)point[0];
		this.y = (float)point[1];
		this.z = (float)point[2];
	}
}
