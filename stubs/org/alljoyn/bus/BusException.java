/* Stand-in for AllJoyn (a native bus served by no registry): see BusAttachment. */
package org.alljoyn.bus;

public class BusException extends Exception {
}
