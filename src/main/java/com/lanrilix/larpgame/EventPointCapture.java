/*
 * Carries one captured point, copying the first three array elements into x, y and z.
 */
package com.lanrilix.larpgame;

public class EventPointCapture extends Event {
	public final float x;
	public final float y;
	public final float z;
	
	public EventPointCapture(float[] point) {
		this.x = point[0];
		this.y = point[1];
		this.z = point[2];
	}
}
