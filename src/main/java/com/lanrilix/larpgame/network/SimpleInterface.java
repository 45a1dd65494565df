/*
 * Declares an AllJoyn bus method that takes one string and returns another.
 */
package com.lanrilix.larpgame.network;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

@BusInterface(name = "com.lanrilix.larpgame.network.SimpleInterface")
public interface SimpleInterface {
  @BusMethod
  String Ping(String inString) throws BusException;
}
