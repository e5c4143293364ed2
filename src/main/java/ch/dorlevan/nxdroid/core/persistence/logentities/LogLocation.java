package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationProvider;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationSource;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

/**
 * One location fix of a session, written by SessionLogger when the fix changes. Keyed by second
 * and session. Provider and enabled providers are stored as their codes.
 */
public class LogLocation extends Entity {

	@Column(name="secs_elapsed", type=Type.Integer, primary=true)
	public static final Object SECS_ELAPSED = new Object();
	public Integer getSecsElapsed() { return (Integer) get(SECS_ELAPSED); }
	public void setSecsElapsed(Integer value) { set(SECS_ELAPSED, value); }

	@Column(name="session_id", type=Type.Integer, primary=true)
	public static final Object SESSION_ID = new Object();
	public Integer getSessionId() { return (Integer) get(SESSION_ID); }
	public void setSessionId(Integer value) { set(SESSION_ID, value); }

	@Column(name="latitude", type=Type.Double)
	public static final Object LATITUDE = new Object();
	public Double getLatitude() { return (Double) get(LATITUDE); }
	public void setLatitude(Double value) { set(LATITUDE, value); }

	@Column(name="longitude", type=Type.Double)
	public static final Object LONGITUDE = new Object();
	public Double getLongitude() { return (Double) get(LONGITUDE); }
	public void setLongitude(Double value) { set(LONGITUDE, value); }

	@Column(name="altitude", type=Type.Double)
	public static final Object ALTITUDE = new Object();
	public Double getAltitude() { return (Double) get(ALTITUDE); }
	public void setAltitude(Double value) { set(ALTITUDE, value); }

	@Column(name="speed", type=Type.Double)
	public static final Object SPEED = new Object();
	public Double getSpeed() { return (Double) get(SPEED); }
	public void setSpeed(Double value) { set(SPEED, value); }

	@Column(name="direction", type=Type.Double)
	public static final Object DIRECTION = new Object();
	public Double getDirection() { return (Double) get(DIRECTION); }
	public void setDirection(Double value) { set(DIRECTION, value); }

	@Column(name="horizontal_accuracy", type=Type.Double)
	public static final Object HORIZONTAL_ACCURACY = new Object();
	public Double getHorizontalAccuracy() { return (Double) get(HORIZONTAL_ACCURACY); }
	public void setHorizontalAccuracy(Double value) { set(HORIZONTAL_ACCURACY, value); }

	@Column(name="vertical_accuracy", type=Type.Double)
	public static final Object VERTICAL_ACCURACY = new Object();
	public Double getVerticalAccuracy() { return (Double) get(VERTICAL_ACCURACY); }
	public void setVerticalAccuracy(Double value) { set(VERTICAL_ACCURACY, value); }

	@Column(name="distance", type=Type.Double)
	public static final Object DISTANCE = new Object();
	public Double getDistance() { return (Double) get(DISTANCE); }
	public void setDistance(Double value) { set(DISTANCE, value); }

	@Column(name="provider", type=Type.Integer)
	public static final Object PROVIDER = new Object();
	public LocationProvider getProvider() {
		Integer code = (Integer) get(PROVIDER);
		return code == null ? null : LocationProvider.fromCode(code);
	}
	public void setProvider(LocationProvider value) { set(PROVIDER, value == null ? null : Integer.valueOf(LocationProvider.toCode(value))); }

	@Column(name="enabled_providers", type=Type.Integer)
	public static final Object ENABLED_PROVIDERS = new Object();
	public LocationSource getEnabledProviders() {
		Integer code = (Integer) get(ENABLED_PROVIDERS);
		return code == null ? null : LocationSource.fromCode(code);
	}
	public void setEnabledProviders(LocationSource value) { set(ENABLED_PROVIDERS, value == null ? null : Integer.valueOf(LocationSource.toCode(value))); }
}
