/*
 * Declares an empty marker interface, with no methods, for event listeners.
 */
package ch.dorlevan.nxdroid.core.events;

public interface EventListener {
}
