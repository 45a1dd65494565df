/*
 * Holds another player's points in a 128-slot ring, plus a random translucent color; points arrive
 * only through addPoint.
 */
package com.lanrilix.larpgame;

import java.nio.FloatBuffer;
import java.util.Random;

public class PlayerRemote extends Player {
	private TrackedPoints points = new TrackedPoints(128);
	private float color[];


	public PlayerRemote(long id) {
		super(id);
		Random rand = new Random();
		// Alpha is 0.8 and RGB is random in [0,1); the color is not derived from the id.
		this.color = new float[] { rand.nextFloat(), rand.nextFloat(), rand.nextFloat(), 0.8f};
	}

	public void addPoint(float x, float y, float z) {
		this.points.addPoint(x, y, z);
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
