/* Stand-in for AllJoyn (a native bus served by no registry): see BusAttachment. */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusInterface;

import java.lang.reflect.Proxy;

/** Sends the signals of a bus interface from a registered BusObject. */
public class SignalEmitter {
    public enum GlobalBroadcast {
        Off
    }

    private final BusObject mSource;
    private volatile boolean mSessionless;

    public SignalEmitter(BusObject source, int sessionId, GlobalBroadcast globalBroadcast) {
        mSource = source;
    }

    public Status setSessionlessFlag(boolean sessionless) {
        mSessionless = sessionless;
        return Status.OK;
    }

    /** A proxy whose every call sends the signal named after the called method. */
    public <T> T getInterface(Class<T> busInterface) {
        final String iface = busInterface.getAnnotation(BusInterface.class).name();
        return busInterface.cast(Proxy.newProxyInstance(busInterface.getClassLoader(), new Class<?>[] {busInterface},
                (proxy, method, args) -> {
                    BusAttachment.emit(mSource, iface, method.getName(), mSessionless, args);
                    return null;
                }));
    }
}
