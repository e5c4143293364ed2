package ch.dorlevan.nxdroid.lib.events;

/**
 * Marker for the public listeners an EventDispatcher hands its events to.
 */
public interface Listener {
}
