/* Stand-in for AllJoyn (a native bus served by no registry): see BusAttachment. */
package org.alljoyn.bus;

public enum Status {
    OK, BUS_ALREADY_CONNECTED
}
