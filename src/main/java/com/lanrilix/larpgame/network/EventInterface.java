/*
 * Declares an AllJoyn bus signal that broadcasts a player id and a point's coordinates as doubles.
 */
package com.lanrilix.larpgame.network;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignal;

@BusInterface(name = "com.lanrilix.larpgame.network.event")
public interface EventInterface {
	@BusSignal
	public void send(long playerid, double point[]) throws BusException;
}
