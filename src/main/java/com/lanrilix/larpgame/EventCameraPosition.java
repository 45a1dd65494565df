/*
 * Carries a camera pose matrix; the given array is stored, not copied.
 */
package com.lanrilix.larpgame;

public class EventCameraPosition extends Event {
	public final float[] matrix;
	
	public EventCameraPosition(float[] matrix) {
		this.matrix = matrix;
	}
}
