/*
 * Creates the shared helpers, monitors and formatters once, when NxCore.create builds the
 * singleton, and only on API 8 or higher, so NxCore.utilities is null on older devices. The
 * battery monitor, telephony helper, network controller, call control and package-independent
 * helpers that need a context get the application context, which create sets before this runs. The
 * two formats differ: dateTimeFormat is set to a GMT zone, while dateFormat follows the last
 * stored server time zone offset.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.http.HttpRequester;
import ch.dorlevan.nxdroid.core.util.BatteryMonitor;
import ch.dorlevan.nxdroid.core.util.CallControl;
import ch.dorlevan.nxdroid.core.util.ConnectivityMonitor;
import ch.dorlevan.nxdroid.core.util.FileCache;
import ch.dorlevan.nxdroid.core.util.NetworkController;
import ch.dorlevan.nxdroid.core.util.StorageInfo;
import ch.dorlevan.nxdroid.core.util.TelephonyHelper;
import ch.dorlevan.nxdroid.core.util.TrafficProbes;
import ch.dorlevan.util.ByteCodec;
import ch.dorlevan.util.TimeUtils;
import ch.dorlevan.util.TimestampFormat;
import ch.dorlevan.util.XPathHelper;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Core component holders. It does not guarantee thread safety.
 */
public final class UtilityComponents {
	final NxCore core;
	
	public XPathHelper xPathHelper;
	public HttpRequester httpRequester;
	public ConnectivityMonitor connectivityMonitor;
	public StorageInfo storageInfo;
	public BatteryMonitor batteryMonitor;
	public TelephonyHelper telephonyHelper;
	public NetworkController networkController;
	public ByteCodec byteCodec;
	public TimestampFormat dateTimeFormat;
	public TimestampFormat dateFormat;
	public FileCache fileCache;
	public CallControl callControl;
	public TrafficProbes probes;
	
	public UtilityComponents(NxCore core) {
		this.core = core;
	
		xPathHelper = new XPathHelper();
		
		httpRequester = new HttpRequester();
		connectivityMonitor = new ConnectivityMonitor();
		storageInfo = new StorageInfo();
		batteryMonitor = new BatteryMonitor(core.appContext);
		telephonyHelper = new TelephonyHelper(core.appContext);
		networkController = new NetworkController(core.appContext);
		byteCodec = new ByteCodec((byte) 0);
		fileCache = new FileCache();
		callControl = new CallControl(core.appContext);
		probes = new TrafficProbes();
		
		dateTimeFormat = new TimestampFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
		
		dateFormat = new TimestampFormat("yyyy-MM-dd", Locale.US);
		// A null offset means none is stored, so the device's default zone is used instead; this
		// constructor is the only place in the class that sets dateFormat's zone.
		Integer serverOffset = NxSettings.getLastServerTimezoneOffset();
		if (serverOffset != null) {
			dateFormat.setTimeZone(TimeUtils.timeZoneFor(serverOffset));
		} else {
			dateFormat.setTimeZone(TimeZone.getDefault());
		}
	}
	
	
}
