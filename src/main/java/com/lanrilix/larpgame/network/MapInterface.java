/*
 * Declares AllJoyn bus methods for counting map chunks and fetching one chunk's bytes by its id.
 */
package com.lanrilix.larpgame.network;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

@BusInterface(name = "com.lanrilix.larpgame.network.MapInterface")
public interface MapInterface {
  @BusMethod()
  int getChunkCount();

  @BusMethod
  byte[] requestChunk(int chunkId) throws BusException;
}
