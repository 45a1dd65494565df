/*
 * Carries a flag that switches point capturing on or off in the capture task.
 */
package com.lanrilix.larpgame;

public class EventSpawnParticles extends Event {
	public final boolean spawn;
	
	public EventSpawnParticles(boolean spawn) {
		this.spawn = spawn;
	}
}
