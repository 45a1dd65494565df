/*
 * Unit of per-tick work; once a task is dead, the main loop replaces it with getNext(), which is
 * null by default.
 */
package com.lanrilix.larpgame;

public abstract class Task {
	private boolean isDead;
	
	public void kill() {
		this.isDead = true;
	}
	
	public boolean isDead() {
		return this.isDead;
	}
	
	public Task getNext() {
		return null;
	}

	public abstract void tick(double time);
}
