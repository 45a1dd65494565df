/* Stand-in for AllJoyn (a native bus served by no registry): see BusAttachment. */
package org.alljoyn.bus.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BusSignalHandler {
    String iface();

    String signal();
}
