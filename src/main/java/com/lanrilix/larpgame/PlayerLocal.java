/*
 * Listens for captured points and records each one in a 128-slot ring of tracked points. It then
 * rebroadcasts the point over the network, tagged with this player's id.
 */
package com.lanrilix.larpgame;

import com.lanrilix.larpgame.network.AllJoynHandler;

import java.nio.FloatBuffer;
import java.util.Random;

public class PlayerLocal extends Player implements IEventListener {
	private TrackedPoints points = new TrackedPoints(128);
	private float color[];

	public PlayerLocal(long id) {
		super(id);
		Random rand = new Random();
		// Random RGB components in [0,1), with alpha fixed at 0.8.
		this.color = new float[] { rand.nextFloat(), rand.nextFloat(), rand.nextFloat(), 0.8f};
	}

	@Override
	public void invoke(Event event) {
		if (event instanceof EventPointCapture ) {
			EventPointCapture msg = (EventPointCapture) event;
			this.points.addPoint(msg.x, msg.y, msg.z);
			AllJoynHandler.sendEvent(new EventPointNotification(this.id, new float[] {msg.x, msg.y, msg.z}));
		}
	}
	
	@Override
	public FloatBuffer getPoints() {
		return this.points == null ? null : this.points.getPoints();
	}
	

	@Override
	public float[] getColor() {
		return this.color;
	}

}
