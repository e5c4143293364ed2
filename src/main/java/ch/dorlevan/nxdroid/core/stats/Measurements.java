package ch.dorlevan.nxdroid.core.stats;

import android.location.Location;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationProvider;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationSource;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.ServiceStatus;
import ch.dorlevan.nxdroid.core.types.SimState;
import ch.dorlevan.util.LruCache;

import java.util.LinkedList;
import java.util.List;

/**
 * The holder of the latest measurements (NxCore.monitor). The trackers and reporters write into
 * current during a tick; publish copies current into state, the latest complete entry, and
 * notifies the cache subscribers with it.
 */
public final class Measurements {

	/**
	 * Operator and serving cell as seen by the telephony tracker.
	 */
	public static final class OperatorInfo {
		public String name;
		public Integer mcc;
		public Integer mnc;
		public Integer lac;
		public Integer cellId;
		public Integer psc;
		public MobileGeneration generation;
		public NetworkType dataTechnologyDownlink;
		public NetworkType dataTechnologyUplink;
		public ConnectivityType connectivityType;
		public ServiceStatus serviceState;
		public SimState simState;
		public String simOperatorName;
		public Integer simMcc;
		public Integer simMnc;
		public Integer signalStrength;
		public String apn;
		public boolean ratSystemEnabled;

		public final OperatorInfo copy() {
			OperatorInfo o = new OperatorInfo();
			copyTo(o);
			return o;
		}

		public final void copyTo(OperatorInfo o) {
			o.name = name;
			o.mcc = mcc;
			o.mnc = mnc;
			o.lac = lac;
			o.cellId = cellId;
			o.psc = psc;
			o.generation = generation;
			o.dataTechnologyDownlink = dataTechnologyDownlink;
			o.dataTechnologyUplink = dataTechnologyUplink;
			o.connectivityType = connectivityType;
			o.serviceState = serviceState;
			o.simState = simState;
			o.simOperatorName = simOperatorName;
			o.simMcc = simMcc;
			o.simMnc = simMnc;
			o.signalStrength = signalStrength;
			o.apn = apn;
			o.ratSystemEnabled = ratSystemEnabled;
		}

		/**
		 * Same operator row: the values an operator log row holds are equal.
		 */
		public final boolean matches(OperatorInfo o) {
			return same(name, o.name) && same(mcc, o.mcc) && same(mnc, o.mnc)
					&& same(lac, o.lac) && same(cellId, o.cellId)
					&& generation == o.generation
					&& dataTechnologyDownlink == o.dataTechnologyDownlink
					&& dataTechnologyUplink == o.dataTechnologyUplink;
		}
	}

	/**
	 * A location fix; a fix without coordinates means no lock.
	 */
	public static final class LocationFix {
		public Double latitude;
		public Double longitude;
		public Double altitude;
		public Double speed;
		public Double direction;
		public Double horizontalAccuracy;
		public Double verticalAccuracy;
		public LocationProvider provider = LocationProvider.none;
		public LocationSource enabledProviders;

		public LocationFix() {
		}

		public LocationFix(Location loc, LocationSource enabledProviders) {
			this.enabledProviders = enabledProviders;
			if (loc != null) {
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				if (loc.hasAltitude())
					altitude = loc.getAltitude();
				speed = (double) loc.getSpeed();
				if (loc.hasBearing())
					direction = (double) loc.getBearing();
				if (loc.hasAccuracy())
					horizontalAccuracy = (double) loc.getAccuracy();
				provider = LocationProvider.fromString(loc.getProvider());
			}
		}

		public final LocationFix copy() {
			LocationFix f = new LocationFix();
			f.copyFrom(this);
			return f;
		}

		public final void copyFrom(LocationFix f) {
			latitude = f.latitude;
			longitude = f.longitude;
			altitude = f.altitude;
			speed = f.speed;
			direction = f.direction;
			horizontalAccuracy = f.horizontalAccuracy;
			verticalAccuracy = f.verticalAccuracy;
			provider = f.provider;
			enabledProviders = f.enabledProviders;
		}
	}

	/**
	 * Device and system facts, written by the device and system reporters.
	 */
	public static final class DeviceInfo {
		public String imei;
		public String manufacturer;
		public String model;
		public String hardwareVersion;
		public String firmwareVersion;
		public String driverVersion;
		public Boolean rooted;
		public Long totalRam;
		public String osName;
		public String osVersion;
		public String kernelVersion;
		public String buildNumber;
		public String defaultWebBrowser;
	}

	/**
	 * Per-carrier HSDPA values of the radio diagnostics.
	 */
	public static final class Carrier implements Cloneable {
		public Integer uarfcn, psc, rssi, ecio, rscp, cqi;
		public Integer hsDschQam16Packets, hsDschQam64Packets, hsDschQpskPackets, hsDschUplinkTotalPackets;
		public Integer hsDschSchedPackets, hsDschNackPackets, hsDschTraffic, numberOfCodes;
		public Integer ttisWithCodes, ttisWith1TbOnThisCarrier;

		public final Carrier copy() {
			try {
				return (Carrier) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Values of the radio diagnostics (advanced radio).
	 */
	public static final class RadioInfo implements Cloneable {
		public NetworkType dataTechnologyDownlink, dataTechnologyUplink;
		public Integer psc4110, psc410X, psc410A, psc410B, psc564;
		public Integer bcch, bsic, rxLev, rxQual;
		public Integer uarfcn, psc, rssi, txPower, ecio, rscp, numberOfCells, cqi;
		public Integer hsDschQam16Packets, hsDschQam64Packets, hsDschQpskPackets, hsDschUplinkTotal;
		public Integer hsDschSchedPackets, hsDschNackPackets, hsDschTraffic, numberOfCodes;
		public Integer eDchTraffic, eDchPackets, servingGrantInitial, servingGrant, happyPackets;
		public Integer ltePhysCellId, lteEarfcn, lteRsrp, lteRsrq, lteRssi, lteTxPower;
		public Integer ltePuschSchedPackets, ltePuschRbs, ltePuschTraffic, ltePuschQam64Packets;
		public Integer ltePusch16QamPackets, ltePuschQpskPackets, ltePuschBpskPackets;
		public Integer lteCqi, ltePdschSchedSubFrames, ltePdschSchedPackets, ltePdschQpskPackets;
		public Integer ltePdsch16QamPackets, ltePdschQam64Packets, ltePdschTraffic, ltePdschNackPackets;
		public Integer ltePdschRbs;
		public Integer ttisWith0Tbs, ttisWith2Tbs;
		public Carrier carrier0 = new Carrier();
		public Carrier carrier1 = new Carrier();
		public List eventData = new LinkedList();

		public final RadioInfo copy() {
			try {
				RadioInfo r = (RadioInfo) super.clone();
				r.carrier0 = carrier0.copy();
				r.carrier1 = carrier1.copy();
				r.eventData = new LinkedList(eventData);
				return r;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Values the system reports for the RAT, kept apart from the telephony values.
	 */
	public static final class RatSystem implements Cloneable {
		public Integer cellIdSystem, lacSystem, pscTmp, rxLevTmp, rscpTmp, lteRsrpTmp, lteRsrqTmp;
		public MobileGeneration ratTmp;
		public NetworkType dataTechnologyDownlinkTmp, dataTechnologyUplinkTmp;

		public final RatSystem copy() {
			try {
				return (RatSystem) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private final NxCore core;

	/**
	 * The entry the trackers fill during the tick.
	 */
	public final CacheEntry current = new CacheEntry();

	/**
	 * The latest published entry.
	 */
	public volatile CacheEntry state = new CacheEntry();

	public final DeviceInfo device = new DeviceInfo();

	/**
	 * MCC and MNC of the last tick with a network; they survive out-of-service periods.
	 */
	public Integer lastValidMcc;
	public Integer lastValidMnc;

	/**
	 * Published entries handed back by the cache notifier, reused by publish.
	 */
	private final LruCache pool = new LruCache(10);

	public Measurements(NxCore core) {
		this.core = core;
	}

	/**
	 * Ends the tick: copies current into a new state, hands the tick's events over to it and
	 * notifies the cache subscribers. The throughput and the active-test bytes come from the
	 * traffic bucket just finished.
	 */
	public final synchronized void publish(long elapsed) {
		Bucket bucket = core.trafficStats.previousBucket;
		if (bucket != null) {
			current.throughput = bucket.rate;
			current.activeTrafficUp = bucket.sentBytes;
			current.activeTrafficDown = bucket.recvBytes;
		}
		if (elapsed > 0) {
			current.totalThroughputUp = current.trafficUp * 8 / elapsed;
			current.totalThroughputDown = current.trafficDown * 8 / elapsed;
		}
		CacheEntry entry = (CacheEntry) pool.get();
		if (entry == null)
			entry = new CacheEntry(current);
		else
			entry.copyFrom(current);
		current.callEvents = null;
		current.callSnapshots = null;
		current.pdpEvents = null;
		current.serviceEvents = null;
		current.systemEvents = null;
		current.cellEvents = null;
		current.genericEvents = null;
		state = entry;
		core.subscribers.cacheSubscriber.notifyListeners();
	}

	/**
	 * Called once all cache listeners have seen the entry: unless it is still the latest, it goes
	 * back to the pool.
	 */
	public final synchronized void record(CacheEntry entry) {
		if (entry != null && entry != state)
			pool.put(entry);
	}

	/**
	 * Advanced radio: radio diagnostics are available.
	 */
	public final boolean isAdvancedRadio() {
		return state.radioInfo != null;
	}

	private static LinkedList append(LinkedList to, List events) {
		if (events == null || events.isEmpty())
			return to;
		if (to == null)
			to = new LinkedList();
		to.addAll(events);
		return to;
	}

	// Telephony tracker

	public final synchronized void setMcc(Integer mcc) { current.network.mcc = mcc; }
	public final synchronized void setMnc(Integer mnc) { current.network.mnc = mnc; }
	public final synchronized void setLac(Integer lac) { current.network.lac = lac; }
	public final synchronized void setCellId(Integer cellId) { current.network.cellId = cellId; }
	public final synchronized void setPsc(Integer psc) { current.network.psc = psc; }
	public final synchronized void setHomeMcc(Integer mcc) { current.network.simMcc = mcc; }
	public final synchronized void setHomeMnc(Integer mnc) { current.network.simMnc = mnc; }
	public final synchronized void setLastValidMcc(Integer mcc) { lastValidMcc = mcc; }
	public final synchronized void setLastValidMnc(Integer mnc) { lastValidMnc = mnc; }
	public final synchronized void setNetworkOperatorName(String name) { current.network.name = name; }
	public final synchronized void setSimOperatorName(String name) { current.network.simOperatorName = name; }
	public final synchronized void setMobileGeneration(MobileGeneration generation) { current.network.generation = generation; }
	public final synchronized void setConnectivityType(ConnectivityType type) { current.network.connectivityType = type; }
	public final synchronized void setNetworkType(NetworkType type) { current.network.dataTechnologyDownlink = type; }
	public final synchronized void setLinkNetworkType(NetworkType type) { current.network.dataTechnologyUplink = type; }
	public final synchronized void setServiceState(ServiceStatus serviceState) { current.network.serviceState = serviceState; }
	public final synchronized void setSimStatus(Integer code) { current.network.simState = SimState.fromCode(code); }

	public final synchronized void addNetworkEvents(List events) { current.genericEvents = append(current.genericEvents, events); }
	public final synchronized void addServiceStateEvents(List events) { current.serviceEvents = append(current.serviceEvents, events); }
	public final synchronized void addSystemEvents(List events) { current.systemEvents = append(current.systemEvents, events); }

	// Device, subscriber and system reporters

	public final synchronized void setDeviceId(String deviceId) { device.imei = deviceId; }
	public final synchronized void setSubscriberId(String imsi) { current.imsi = imsi; }
	public final synchronized void setRooted(boolean rooted) { device.rooted = rooted; }
	public final synchronized void setManufacturer(String manufacturer) { device.manufacturer = manufacturer; }
	public final synchronized void setModel(String model) { device.model = model; }
	public final synchronized void setDevice(String hardware) { device.hardwareVersion = hardware; }
	public final synchronized void setTotalMemory(long totalRam) { device.totalRam = totalRam; }
	public final synchronized void setRadioVersion(String version) { device.firmwareVersion = version; }
	public final synchronized void setSystem(String osName) { device.osName = osName; }
	public final synchronized void setSystemVersion(String osVersion) { device.osVersion = osVersion; }
	public final synchronized void setKernelVersion(String kernelVersion) { device.kernelVersion = kernelVersion; }
	public final synchronized void setBuildDisplay(String buildNumber) { device.buildNumber = buildNumber; }
	public final synchronized void setDefaultBrowser(String browser) { device.defaultWebBrowser = browser; }

	// System KPIs

	public final synchronized void setCpuUsage(Integer cpuLoad) { current.cpuLoad = cpuLoad; }
	public final synchronized void setMemoryUsage(Integer ramUsage) { current.ramUsage = ramUsage; }

	public final synchronized void setForegroundProcess(String process) { current.foregroundProcess = process; }

	public final synchronized void setStorageSpace(long free, long total) {
		current.freeStorageSpace = free;
		current.totalStorageSpace = total;
	}

	public final synchronized void setRxBytes(long rxBytes) {
		current.trafficDown = rxBytes;
		current.mobileTrafficDown = 0L;
		current.wifiTrafficDown = 0L;
		if (current.network.connectivityType == ConnectivityType.Wifi)
			current.wifiTrafficDown = rxBytes;
		else if (current.network.connectivityType == ConnectivityType.Mobile)
			current.mobileTrafficDown = rxBytes;
	}

	public final synchronized void setTxBytes(long txBytes) {
		current.trafficUp = txBytes;
		current.mobileTrafficUp = 0L;
		current.wifiTrafficUp = 0L;
		if (current.network.connectivityType == ConnectivityType.Wifi)
			current.wifiTrafficUp = txBytes;
		else if (current.network.connectivityType == ConnectivityType.Mobile)
			current.mobileTrafficUp = txBytes;
	}

	// Own traffic, calls and location

	public final synchronized void setTraffic(long txBytes, long rxBytes) {
		current.appTrafficUp = txBytes;
		current.appTrafficDown = rxBytes;
	}

	public final synchronized void setCalls(List callEvents) { current.callEvents = append(null, callEvents); }
	public final synchronized void setProcessedCalls(List calls) { current.callSnapshots = append(null, calls); }
	public final synchronized void setLocation(LocationFix fix) { current.location = fix; }
}
