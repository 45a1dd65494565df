/*
 * Receives every dispatched event, so implementors filter by event type themselves.
 */
package com.lanrilix.larpgame;

public interface IEventListener {
	void invoke(Event event);
}
