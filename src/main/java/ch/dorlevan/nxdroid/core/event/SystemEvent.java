/*
 * Records a radio or service-state change with its time, its type and a detail string. toString
 * gives an uppercase label for each type, and fill adds nothing to a cache entry.
 */
package ch.dorlevan.nxdroid.core.event;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;

public final class SystemEvent extends BaseEvent {
	public final SystemEventType type;
	private String detail;

	/**
	 * detail is kept as given. The enabled flag is the screen state (user activity) at construction
	 * time.
	 */
	public SystemEvent(long time, SystemEventType type, String detail) {
		super(time);
		this.type = type;
		this.detail = detail;

		setEnabled(NxCore.connected);
	}

	@Override
	public final String toString() {
		String result = null;
		switch (type) {
		case RetrievedService:
			result = "RETRIEVED SERVICE";
			break;
		case NoService:
			result = "NO SERVICE";
			break;
		case EmergencyOnly:
			result = "EMERGENCY ONLY";
			break;
		case RadioPowerOff:
			result = "RADIO POWER OFF";
			break;
		case RadioPowerOn:
			result = "RADIO POWER ON";
			break;
		// Every SystemEventType constant has a case, so this throws only for a constant added
		// later without one.
		default:
			throw new RuntimeException("Unknown system event:" + type.name());
		}

		return result;
	}

	/**
	 * The entry is left untouched, so system events contribute no fields or flags.
	 */
	@Override
	public final void fill(CacheEntry entry) {
	}
}
