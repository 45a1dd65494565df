/* Stand-in for AllJoyn (a native bus served by no registry): see BusAttachment. */
package org.alljoyn.bus;

/** Marks an object that a BusAttachment registers and a SignalEmitter sends from. */
public interface BusObject {
}
