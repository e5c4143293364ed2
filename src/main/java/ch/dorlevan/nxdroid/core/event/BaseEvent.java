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
	public Integer cellId;
	private Integer rxLevel;
	private Integer rscp;
	private Integer rsrp;
	private Integer secondarySignal;
	private Long callDuration;
	private Integer batteryLevel;
	private Boolean charging;
	private Boolean enabled;
	public Integer lac;
	public Integer mnc;
	private String operatorName;
	private Double accuracy;
	public Long connectionId;
	public Double latitude;
	public Double longitude;
	public Double radius;
	public Boolean mobileData;
	protected StringBuilder summary = new StringBuilder();
	public final Integer mcc;
	public final Integer homeMnc;
	public final Integer minRxLevel;
	public final Integer maxRxLevel;
	public final Double meanRxLevel;
	public final Double meanRscp;
	public final Double meanRsrp;
	public final String userId;
	protected boolean locked = false;
	public final LocationProvider provider;
	public final LocationSource enabledProviders;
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

			this.meanRxLevel = c.monitor.current.location.latitude;
			this.meanRscp = c.monitor.current.location.longitude;
			this.meanRsrp = c.monitor.current.location.horizontalAccuracy;
			this.mcc = c.monitor.current.network.simMcc;
			this.homeMnc = c.monitor.current.network.simMnc;
			this.maxRxLevel = c.monitor.current.network.cellId;
			this.minRxLevel = c.monitor.current.network.signalStrength;
			this.provider = c.monitor.current.location.provider;
			this.enabledProviders = c.monitor.current.location.enabledProviders;

			final Client client = c.persistence.persistenceDao.getCurrentClient();
			this.userId = client != null ? client.getUserId() : null;

			this.discarded = false;
		}
		else { // Event too old
			this.mcc = null;
			this.homeMnc = null;
			this.maxRxLevel = null;
			this.minRxLevel = null;
			this.meanRxLevel = null;
			this.meanRscp = null;
			this.meanRsrp = null;
			this.provider = null;
			this.enabledProviders = null;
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

	public final void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Adds the user's description as a DESCRIPTION flag; null or empty adds nothing.
	 * 
	 * @param description
	 */
	public void addDescription(String description) {
		if (description != null && description.length() != 0)
			addFlag("DESCRIPTION=" + description);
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
		appendValue(name + "=" + String.valueOf(value == null ? "" : value), force);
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
			final MobileGeneration rat = ctx.monitor.current.network.generation;

			rxLevel = null;
			if (ctx.monitor.current.rxLevel != null && rat == MobileGeneration._2g)
				if (ctx.monitor.current.rxLevel != null)
					rxLevel = ctx.monitor.current.rxLevel;

			rscp = null;
			if (ctx.monitor.current.rscp != null && rat == MobileGeneration._3g)
				if (ctx.monitor.current.rscp != null)
					rscp = ctx.monitor.current.rscp;

			rsrp = null;
			if (ctx.monitor.current.rsrp != null && rat == MobileGeneration._4g)
				if (ctx.monitor.current.rsrp != null)
					rsrp = ctx.monitor.current.rsrp;
		}

		// Secondary signal
		secondarySignal = null;
		if (NxCore.mode == Edition.NxDroidPlus)
			if (t.secondaryCell != null)
				secondarySignal = t.secondaryCell.signalStrength;

		// duration
		callDuration = t.duration;
		// battery level
		batteryLevel = c.utilities.batteryMonitor.getBatteryLevel();
		charging = c.utilities.batteryMonitor.isPlugged();

		// lac and mnc
		lac = t.network.lac;
		mnc = t.network.mnc;
		// operator name
		operatorName = t.foregroundProcess;
		// location Accuracy
		if (t.location != null)
			accuracy = t.location.horizontalAccuracy;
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
