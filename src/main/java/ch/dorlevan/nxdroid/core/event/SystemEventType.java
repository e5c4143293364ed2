/*
 * Kinds of system event, each given an uppercase label by SystemEvent.toString.
 */
package ch.dorlevan.nxdroid.core.event;

public enum SystemEventType {
	RetrievedService, NoService, EmergencyOnly, RadioPowerOff, RadioPowerOn
}
