package ch.dorlevan.nxdroid.core.service.signal;

/**
 * The ordinals appear as "s0" to "s3" in the event descriptions, so reordering these constants
 * changes logged state codes.
 */
public enum RadioState {
	ServiceAndRadio, NoService, NoRadio, NoServiceNoRadio;
}
