/*
 * Holds one event's type, value and optional start and end times.
 */
package ch.dorlevan.nxdroid.core.events.data.model;

public final class EventData {
	public String type;
	public String value;
	public Long startTime;
	public Long endTime;
}
