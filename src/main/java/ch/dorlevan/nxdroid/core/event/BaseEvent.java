package ch.dorlevan.nxdroid.core.event;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationProvider;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationSource;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.util.StringUtils;

import com.google.android.gms.maps.model.LatLng;

public class BaseEvent {
	public final long timestamp;
	private MobileGeneration radioTech;
	private Integer rssi;
	private Integer cellId;
	private Integer rxLevel;
	private Integer rscp;
	private Integer rsrp;
	private Integer secondarySignal;
	private Long callDuration;
	private Integer batteryLevel;
	private Boolean charging;
	private Boolean enabled;
	private Integer lac;
	private Integer mnc;
	private String operatorName;
	private Double accuracy;
	public Long connectionId;
	public Double latitude;
	public Double longitude;
	public Double radius;
	public Boolean mobileData;
	protected StringBuilder summary = new StringBuilder();
	public final Integer homeMcc;
	public final Integer homeMnc;
	public final Integer minRxLevel;
	public final Integer maxRxLevel;
	public final Double meanRxLevel;
	public final Double meanRscp;
	public final Double meanRsrp;
	public final String userId;
	protected boolean locked = false;
	public final LocationProvider connectionType;
	public final LocationSource dataState;
	public final boolean discarded;

	/**
	 * Creates an event for the given time.
	 * 
	 * @param eventTime
	 *            event occurrence time.
	 */
	public BaseEvent(long eventTime) {
		this(eventTime, null, null, false, false);
	}

	/**
	 * Constructor for location data
	 * 
	 * @param eventTime
	 * @param connectionId
	 * @param latLng
	 * @param droppedCall
	 */
	public BaseEvent(long eventTime, Long connectionId, LatLng latLng, boolean droppedCall) {
		this(eventTime, connectionId, latLng, droppedCall, false);
	}

	/**
	 * Master Private Constructor. Events older than two seconds are marked as
	 * discarded and carry no current measurement data.
	 * 
	 * @param eventTime
	 * @param connectionId
	 * @param latLng
	 * @param mobileData
	 * @param isStaticEvent
	 */
	private BaseEvent(long eventTime, Long connectionId, LatLng latLng, boolean mobileData, boolean isStaticEvent) {
		this.timestamp = eventTime;
		this.locked = isStaticEvent;
		if (connectionId != null)
			this.connectionId = connectionId;
		if (latLng != null) {
			this.latitude = latLng.latitude;
			this.longitude = latLng.longitude;
			this.radius = 20.0;
		}
		this.mobileData = mobileData;

		final long diff = System.currentTimeMillis() - eventTime;
		if (diff < 2000) {
			final NxCore c = NxCore.getInstance();

			this.meanRxLevel = c.measurements.current.stats.meanRxLevel;
			this.meanRscp = c.measurements.current.stats.meanRscp;
			this.meanRsrp = c.measurements.current.stats.meanRsrp;
			this.homeMcc = c.measurements.homeNetwork.mcc;
			this.homeMnc = c.measurements.homeNetwork.mnc;
			this.maxRxLevel = c.measurements.current.network.cellId;
			this.minRxLevel = c.measurements.current.network.signalStrength;
			this.connectionType = c.measurements.current.stats.locationProvider;
			this.dataState = c.measurements.current.stats.locationSource;

			final Client client = c.database.clients.getCurrent();
			this.userId = client != null ? client.getUserId() : null;

			this.discarded = false;
		}
		else { // Event too old
			this.homeMcc = null;
			this.homeMnc = null;
			this.maxRxLevel = null;
			this.minRxLevel = null;
			this.meanRxLevel = null;
			this.meanRscp = null;
			this.meanRsrp = null;
			this.connectionType = null;
			this.dataState = null;
			this.userId = null;
			this.discarded = true;

			final long scs = diff / 1000;
			NxCore.getInstance().config.logger.log(StringUtils.format("Discarting old event: %d seconds", scs));
		}
	}

	/**
	 * Constructor for static data
	 * 
	 * @param eventTime
	 * @param isStaticEvent
	 */
	public BaseEvent(long eventTime, boolean isStaticEvent) {
		this(eventTime, null, null, false, isStaticEvent);
	}

	/**
	 * Appends a value to the summary, separated by ';'.
	 * 
	 * @param str
	 * @param force
	 */
	private void appendValue(String str, boolean force) {
		if (str != null && str.length() != 0 && !locked || force) {
			if (summary.length() == 0)
				summary.append(str.replace(";", " "));
			else
				summary.append(";").append(str.replace(";", " "));
		}
	}

	/**
	 * Enabled state captured when the cache entry was loaded.
	 * 
	 * @return
	 */
	public final Boolean getEnabled() {
		return this.enabled;
	}

	protected void fill(CacheEntry entry) {
		// not implemented
	}

	/**
	 * Add summary flag
	 * 
	 * @param name
	 *            field name
	 */
	public final void addFlag(String name) {
		appendValue(name, false);
	}

	/**
	 * Add summary field
	 * 
	 * @param name
	 *            field name
	 * @param value
	 *            value
	 */
	public final void addField(String name, Object value) {
		addField(name, value, false);
	}

	/**
	 * Add summary field
	 * 
	 * @param name
	 *            field name
	 * @param value
	 *            value
	 * @param force
	 *            append even when the event is locked
	 */
	public final void addField(String name, Object value, boolean force) {
		appendValue(name + "" + String.valueOf(value == null ? "" : value), force);
	}

	/**
	 * Radio technology at the moment of the event triggered.
	 * 
	 * @return
	 */
	public final MobileGeneration getRadioTech() {
		return radioTech;
	}

	/**
	 * Load summary from cache entry
	 * 
	 * @param t
	 */
	public final void loadFrom(CacheEntry t) {

		// check status
		if (locked)
			return;
		final NxCore c = NxCore.getInstance();
		// enabled
		enabled = NxCore.initialized;

		// radio technology
		if (t.network.generation != null)
			radioTech = t.network.generation;

		// signal strength
		rssi = t.network.signalStrength;
		cellId = t.network.cellId;

		if (!locked) {
			final NxCore ctx = NxCore.getInstance();
			final MobileGeneration rat = ctx.measurements.current.network.generation;

			rxLevel = null;
			if (ctx.measurements.current.rxLevel != null && rat == MobileGeneration._2g)
				if (ctx.measurements.current.rxLevel != null)
					rxLevel = ctx.measurements.current.rxLevel;

			rscp = null;
			if (ctx.measurements.current.rscp != null && rat == MobileGeneration._3g)
				if (ctx.measurements.current.rscp != null)
					rscp = ctx.measurements.current.rscp;

			rsrp = null;
			if (ctx.measurements.current.rsrp != null && rat == MobileGeneration._4g)
				if (ctx.measurements.current.rsrp != null)
					rsrp = ctx.measurements.current.rsrp;
		}

		// Secondary signal
		secondarySignal = null;
		if (NxCore.mode == Edition.NxDroidPlus)
			if (t.secondaryCell != null)
				secondarySignal = t.secondaryCell.signal;

		// duration
		callDuration = t.duration;
		// battery level
		batteryLevel = c.utilities.battery.getLevel();
		charging = c.utilities.battery.isCharging();

		// lac and mnc
		lac = t.lac;
		mnc = t.mnc;
		// operator name
		operatorName = c.serviceComponents.operatorInfo.getOperatorName();
		// location Accuracy
		if (t.stats != null)
			accuracy = t.stats.accuracy;
		// subclass filling implementation
		fill(t);
	}

	public final Integer getRssi() {
		return rssi;
	}

	public final Integer getCellId() {
		return cellId;
	}

	public final Integer getRxLevel() {
		return rxLevel;
	}

	public final Integer getRscp() {
		return rscp;
	}

	public final Integer getRsrp() {
		return rsrp;
	}

	public final Integer getSecondarySignal() {
		return secondarySignal;
	}

	public final Long getCallDuration() {
		return callDuration;
	}

	public final Integer getBatteryLevel() {
		return batteryLevel;
	}

	public final Boolean getCharging() {
		return charging;
	}

	public final Integer getLac() {
		return lac;
	}

	public final Integer getMnc() {
		return mnc;
	}

	public final String getOperatorName() {
		return operatorName;
	}

	public final Double getAccuracy() {
		return accuracy;
	}

	public final String getSummary() {
		return summary.toString();
	}
}
