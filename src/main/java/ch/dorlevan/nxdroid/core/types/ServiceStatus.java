/*
 * Lists possible service states, from in service to powered off, plus Unknown.
 */
package ch.dorlevan.nxdroid.core.types;

public enum ServiceStatus {
	InService,
	EmergencyOnly,
	OutOfService,
	PowerOff,
	Unknown;
}
