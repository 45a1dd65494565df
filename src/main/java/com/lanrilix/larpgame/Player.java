/*
 * Base for players: a fixed id, a point buffer and a color.
 */
package com.lanrilix.larpgame;

import java.nio.FloatBuffer;

public abstract class Player {
	public final long id;
	
	public Player(long id) {
		this.id = id;
	}

	public abstract FloatBuffer getPoints();
	
	public abstract float[] getColor();
}
