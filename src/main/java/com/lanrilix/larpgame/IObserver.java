/*
 * Callback that receives the updated object as an untyped parameter.
 */
package com.lanrilix.larpgame;

public interface IObserver {
	public void onUpdate(Object updatedObject);
}
