package com.lanrilix.larpgame.network;

import android.content.Context;
import android.util.Log;

import com.lanrilix.larpgame.Event;
import com.lanrilix.larpgame.EventManager;
import com.lanrilix.larpgame.EventPointNotification;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;

/**
 * Shares captured points as sessionless signals of EventInterface and turns the signals of other
 * devices into EventPointNotifications.
 */
public class AllJoynHandler {
	private static final String TAG = "AllJoynHandler";
	private static final String OBJECT_PATH = "/larpgame/event";
	/**
	 * Set by init and cleared by shutdown; sendEvent sends nothing while it is null.
	 */
	private static volatile EventInterface emitter;

	private final Context context;
	private final EventBusObject busObject = new EventBusObject();
	private BusAttachment bus;
	private volatile EventManager eventManager;

	/**
	 * The signal's body runs on the receiving side, as the handler below, so this one is empty.
	 */
	private static class EventBusObject implements EventInterface, BusObject {
		@Override
		public void send(long playerid, double point[]) {
		}
	}

	public AllJoynHandler(Context context) {
		this.context = context;
	}

	public void init() {
		this.bus = new BusAttachment(this.context.getPackageName(), BusAttachment.RemoteMessage.Receive);
		this.bus.registerBusObject(this.busObject, OBJECT_PATH);
		Status status = this.bus.connect();
		if (status != Status.OK) {
			Log.e(TAG, "connect: " + status);
			return;
		}
		this.bus.registerSignalHandlers(this);
		this.bus.addMatch("sessionless='t'");
		SignalEmitter signalEmitter = new SignalEmitter(this.busObject, 0, SignalEmitter.GlobalBroadcast.Off);
		signalEmitter.setSessionlessFlag(true);
		emitter = signalEmitter.getInterface(EventInterface.class);
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}

	@BusSignalHandler(iface = "com.lanrilix.larpgame.network.event", signal = "send")
	public void send(long playerid, double point[]) {
		EventManager manager = this.eventManager;
		if (manager != null) {
			manager.sendEvent(new EventPointNotification(playerid, point));
		}
	}

	/**
	 * Only point notifications are shared.
	 */
	public static void sendEvent(Event event) {
		EventInterface out = emitter;
		if (out != null && event instanceof EventPointNotification) {
			EventPointNotification msg = (EventPointNotification) event;
			try {
				out.send(msg.playerId, new double[] {msg.x, msg.y, msg.z});
			} catch (BusException e) {
				Log.e(TAG, "send", e);
			}
		}
	}

	public void shutdown() {
		emitter = null;
		this.bus.unregisterSignalHandlers(this);
		this.bus.unregisterBusObject(this.busObject);
		this.bus.disconnect();
	}
}
