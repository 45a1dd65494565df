/*
 * Base type for messages the event manager hands to its listeners.
 */
package com.lanrilix.larpgame;

public abstract class Event {

}
