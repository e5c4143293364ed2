package ch.dorlevan.nxdroid.core.types;

/**
 * ordinal() follows declaration order, so reordering constants changes ordinals.
 */
public enum ServiceState2 {
	InService,
	EmergencyOnly,
	OutOfService,
	PowerOff,
	Unknown;
}
