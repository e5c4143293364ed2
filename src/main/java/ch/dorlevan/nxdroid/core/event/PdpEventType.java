/*
 * Kinds of PDP event; PdpEvent.fill adds flags for all but WaitingStatus.
 */
package ch.dorlevan.nxdroid.core.event;

public enum PdpEventType {
	Connecting, WaitingStatus, Connected, Drop, Fail
}
