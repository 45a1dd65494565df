package com.lanrilix.larpgame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class EventManager extends Task {
	private List<Event> processing = new LinkedList<Event>();
	private List<Event> events = new LinkedList<Event>();
	private Collection<IEventListener> listeners = new ArrayList<IEventListener>();
	
	public synchronized void sendEvent(Event event) {
		this.events.add(event);
	}

	@Override
	public void tick(double time) {
		// Queues are swapped only when the last batch is drained; events sent during dispatch land
		// in the other list and run next tick. Other threads send events, so the swap holds the lock.
		if (this.processing.size() == 0) {
			synchronized (this) {
				List<Event> temp = this.events;
				this.events = this.processing;
				this.processing = temp;
			}
		}
		while (this.processing.size() > 0) {
			Event message = this.processing.remove(0);
			Collection<IEventListener> listeners = getListeners(message);
			for (IEventListener listener : listeners) {
				listener.invoke(message);
			}
		}
		
	}
	
	/**
	 * Every listener gets every event, so each listener must filter by type itself.
	 */
	private Collection<IEventListener> getListeners(Event message) {
		return this.listeners;
	}

	public void addListener(IEventListener listener) {
		this.listeners.add(listener);
	}

}
