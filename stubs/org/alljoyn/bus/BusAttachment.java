/*
 * Stand-in for AllJoyn, a native message bus that no registry serves: a small working replacement,
 * in one process, with only the members this project uses. Connected attachments form the bus; a
 * signal sent through a SignalEmitter reaches the matching @BusSignalHandler methods of every other
 * connected attachment, sessionless signals only where addMatch("sessionless='t'") was called.
 */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusSignalHandler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusAttachment {
    public enum RemoteMessage {
        Receive
    }

    private static final Set<BusAttachment> sConnected = ConcurrentHashMap.newKeySet();
    private static final Map<BusObject, BusAttachment> sObjects = new ConcurrentHashMap<BusObject, BusAttachment>();

    private final List<Object> mHandlers = new CopyOnWriteArrayList<Object>();
    private volatile boolean mSessionless;

    public BusAttachment(String applicationName, RemoteMessage policy) {
    }

    public Status registerBusObject(BusObject busObject, String objectPath) {
        sObjects.put(busObject, this);
        return Status.OK;
    }

    public void unregisterBusObject(BusObject busObject) {
        sObjects.remove(busObject);
    }

    public Status connect() {
        return sConnected.add(this) ? Status.OK : Status.BUS_ALREADY_CONNECTED;
    }

    public void disconnect() {
        sConnected.remove(this);
    }

    public Status registerSignalHandlers(Object handler) {
        mHandlers.add(handler);
        return Status.OK;
    }

    public void unregisterSignalHandlers(Object handler) {
        mHandlers.remove(handler);
    }

    public Status addMatch(String rule) {
        if (rule.equals("sessionless='t'")) {
            mSessionless = true;
        }
        return Status.OK;
    }

    /** Called by SignalEmitter: nothing goes out from an object that is not on a connected attachment. */
    static void emit(BusObject source, String iface, String signal, boolean sessionless, Object[] args)
            throws BusException {
        BusAttachment sender = sObjects.get(source);
        if (sender == null || !sConnected.contains(sender)) {
            return;
        }
        for (BusAttachment bus : sConnected) {
            if (bus != sender && (bus.mSessionless || !sessionless)) {
                bus.deliver(iface, signal, args);
            }
        }
    }

    private void deliver(String iface, String signal, Object[] args) throws BusException {
        for (Object handler : mHandlers) {
            for (Method method : handler.getClass().getMethods()) {
                BusSignalHandler match = method.getAnnotation(BusSignalHandler.class);
                if (match != null && match.iface().equals(iface) && match.signal().equals(signal)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(handler, args);
                    } catch (ReflectiveOperationException e) {
                        throw (BusException) new BusException().initCause(e);
                    }
                }
            }
        }
    }
}
