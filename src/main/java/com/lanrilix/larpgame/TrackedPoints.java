/*
 * Keeps the last N points in a float array used as a ring buffer. After every add, it copies the
 * whole array into a native-order direct FloatBuffer, whose position is left at zero for readers.
 */
package com.lanrilix.larpgame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TrackedPoints {
	private int pointCount = 0;
	private int next = 0;
	private FloatBuffer points;
	private int trackedcount;
	float[] trackedpoints;

	public TrackedPoints(int length) {
		this.setTrackedCount(length);
	}
	
	public FloatBuffer getPoints() {
		return this.points;
	}

	public int getSize() {
		return this.points == null ? 0 : this.pointCount;
	}

	/**
	 * Reallocates both stores at length*3 floats, all zeros, so any existing points are lost;
	 * getSize then reports length.
	 */
	public void setTrackedCount(int length) {
		this.pointCount = length;
		this.trackedcount = this.pointCount;
		this.trackedpoints = new float[this.pointCount * 3];
		
		ByteBuffer temp = ByteBuffer.allocateDirect(this.trackedpoints.length * 4);
		temp.order(ByteOrder.nativeOrder());
		points = temp.asFloatBuffer();
		this.points.put(this.trackedpoints);
	}

	public void addPoint(float x, float y, float z) {
		if (this.trackedpoints == null) {
			return;
		}

		if (this.trackedcount < this.pointCount) {
			this.trackedcount ++;
		}
		
		{ //Set the values into the array
			int index = this.next * 3;
			this.trackedpoints[index + 0] = x;
			this.trackedpoints[index + 1] = y;
			this.trackedpoints[index + 2] = z;
			
			// Wraps the slot: with 128 slots, next=127 writes floats 381 to 383 and becomes 0, so
			// the oldest point is overwritten next.
			this.next = (this.next + 1) % this.pointCount;
		}

		
		// Update the buffer
		((Buffer) this.points).position(0);
		this.points.put(this.trackedpoints);
		((Buffer) this.points).position(0);
	}

}
