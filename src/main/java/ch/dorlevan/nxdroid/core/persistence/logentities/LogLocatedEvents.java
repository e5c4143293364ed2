package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationProvider;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationSource;
import ch.dorlevan.persistence.Column;

/**
 * A log event with the place it happened: the LogEvents columns plus position, location provider,
 * user and operator. Keyed by millisecond and session, so callers can look an event up by example.
 */
public class LogLocatedEvents extends LogEvents {

    /**
     * The LogEvents keys of these two columns, annotated again here to make them the primary key.
     */
    @Column(name = "milisecs_elapsed", type = Column.Type.Integer, primary = true)
    private static final Object MILISECS_ELAPSED_KEY = MILISECS_ELAPSED;
    @Column(name = "session_id", type = Column.Type.Integer, primary = true)
    private static final Object SESSION_ID_KEY = SESSION_ID;
    @Column(name = "latitude", type = Column.Type.Double)
    public static final Object LATITUDE = new Object();
    @Column(name = "longitude", type = Column.Type.Double)
    public static final Object LONGITUDE = new Object();
    @Column(name = "horizontal_accuracy", type = Column.Type.Double)
    public static final Object HORIZONTAL_ACCURACY = new Object();
    /**
     * Provider and enabled providers hold the codes of their enums.
     */
    @Column(name = "provider", type = Column.Type.Integer)
    public static final Object PROVIDER = new Object();
    @Column(name = "enabled_providers", type = Column.Type.Integer)
    public static final Object ENABLED_PROVIDERS = new Object();
    @Column(name = "user_id", type = Column.Type.String)
    public static final Object USER_ID = new Object();
    @Column(name = "mcc", type = Column.Type.Integer)
    public static final Object MCC = new Object();
    @Column(name = "mnc", type = Column.Type.Integer)
    public static final Object MNC = new Object();

    public Double getLatitude() {
        return (Double)this.get(LATITUDE);
    }

    public Double getLongitude() {
        return (Double)this.get(LONGITUDE);
    }

    public Double getHorizontalAccuracy() {
        return (Double)this.get(HORIZONTAL_ACCURACY);
    }

    public LocationProvider getProvider() {
        Integer code = (Integer)this.get(PROVIDER);
        return code == null ? null : LocationProvider.fromCode(code);
    }

    public LocationSource getEnabledProviders() {
        Integer code = (Integer)this.get(ENABLED_PROVIDERS);
        return code == null ? null : LocationSource.fromCode(code);
    }

    public String getUserId() {
        return (String)this.get(USER_ID);
    }

    public Integer getMcc() {
        return (Integer)this.get(MCC);
    }

    public Integer getMnc() {
        return (Integer)this.get(MNC);
    }

    public void setLatitude(Double latitude) {
        this.set(LATITUDE, latitude);
    }

    public void setLongitude(Double longitude) {
        this.set(LONGITUDE, longitude);
    }

    public void setHorizontalAccuracy(Double horizontalAccuracy) {
        this.set(HORIZONTAL_ACCURACY, horizontalAccuracy);
    }

    public void setProvider(LocationProvider provider) {
        this.set(PROVIDER, provider == null ? null : Integer.valueOf(LocationProvider.toCode(provider)));
    }

    public void setEnabledProviders(LocationSource enabledProviders) {
        this.set(ENABLED_PROVIDERS, enabledProviders == null ? null : Integer.valueOf(LocationSource.toCode(enabledProviders)));
    }

    public void setUserId(String userId) {
        this.set(USER_ID, userId);
    }

    public void setMcc(Integer mcc) {
        this.set(MCC, mcc);
    }

    public void setMnc(Integer mnc) {
        this.set(MNC, mnc);
    }
}
