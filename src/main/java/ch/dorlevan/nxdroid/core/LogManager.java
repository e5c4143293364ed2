/*
 * Creates the app's loggers and decides which one each public sink field points to. The
 * constructor builds all loggers, then routes the sinks by NxConfig.DebugLevel and the persisted
 * debug-log setting. The three routes are the app-named file logs, the shared all-log file, or no
 * files at all, using the debug and named loggers instead. setDebugLogsEnabled redoes this routing
 * at runtime, and registerExpiryAlarm schedules the broadcast that ExpiryReceiver turns into
 * setDebugLogsEnabled(false).
 */
package ch.dorlevan.nxdroid.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import ch.dorlevan.logging.AttrHelper;
import ch.dorlevan.logging.LogSink;
import ch.dorlevan.logging.loggers.DebugLogger;
import ch.dorlevan.logging.loggers.MemoryLogger;
import ch.dorlevan.logging.loggers.NamedLogger;
import ch.dorlevan.nxdroid.core.logging3.LogcatLog;
import ch.dorlevan.nxdroid.core.logging3.RotatingFileLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class LogManager {
	
	private AlarmManager alarmManager;
	
	private Calendar calendar;

	private SimpleDateFormat dateFormat;

	private ExpiryReceiver expiryReceiver;
	
	//log sinks
	public NamedLogger appLogger;
	public DebugLogger debugLogger;
	public MemoryLogger memoryLogger;
	public RotatingFileLog nxDroidLog;
	public RotatingFileLog locationLog;
	public RotatingFileLog pcapLog;
	public RotatingFileLog qcDiagLog;
	public RotatingFileLog qcDiagDecoderLog;
	public NamedLogger qcDiagLayerLogger;
    public RotatingFileLog radioLog;
    public RotatingFileLog cdmaLog;
	public RotatingFileLog nxDroidAllLog;
	
	public LogSink errorLog;
	public LogSink logger;
	public LogSink logSink;
	public LogSink memorySink;
	public LogSink traceSink;
	public LogSink warnSink;
	public LogSink debugLog;
	public LogSink pcapSink;
	public LogSink qcDiagSink;
	public LogSink qcDiagDecoderSink;
    public LogSink radioSink;
	public LogSink qcDiagLayerSink;
    public LogSink cdmaSink;
	
	private final Edition variant;
	
	private PendingIntent expiryIntent;
	
	public LogManager(Context context, Edition variant) {
		
		AttrHelper.init(context);
		
		this.variant = variant;

		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.US);
		
		createLogFiles();

		boolean isDebugLoggingEnabled = NxSettings.getDebugLogs();
		
		// For end users, the debug flag stays on only while the stored reset time, used as an
		// epoch millisecond value, is still later than now. Otherwise it is cleared and persisted
		// as off; if it stays on, an alarm is set for that time.
		if (NxConfig.DebugLevel == NxConfig.DEBUG_LEVEL_END_USER && isDebugLoggingEnabled) {
			
			long resetTimeSeconds = NxSettings.getDebugLogsResetSeconds(context);
			
			boolean timeExpired = resetTimeSeconds > System.currentTimeMillis();
			if (timeExpired == false) {				
				isDebugLoggingEnabled = false; 				
				NxSettings.setDebugLogs(false);				
				
			} else {				
				calendar.setTimeInMillis(NxSettings.getDebugLogsResetSeconds(context));
				String displayDate = dateFormat.format(calendar.getTime());
				nxDroidAllLog.log("Setting debug log scheduled expiration time: " + displayDate);
				registerExpiryAlarm(context);
			}
		}

		// QA always writes the app-named file logs, and debugLog goes to the location log.
		if (NxConfig.DebugLevel == NxConfig.DEBUG_LEVEL_QA) {
			// Only at QA level is a crash.log LogcatLog created and rotate called on it.
			routeToFileLogs();
			LogcatLog uncaughtExceptionLog = new LogcatLog("crash.log");
			uncaughtExceptionLog.rotate();
			
		} else if (NxConfig.DebugLevel == NxConfig.DEBUG_LEVEL_SILENT || isDebugLoggingEnabled) {
			// Silent level, or debug logging still on after the check above, sends the general
			// sinks to the all-log file instead of the app-named one, and debugLog to the debug
			// logger rather than the location log.
			errorLog = debugLogger;
			logger = nxDroidAllLog;
			logSink = nxDroidAllLog;
			memorySink = memoryLogger;
			traceSink = nxDroidAllLog;
			warnSink = nxDroidAllLog;
			debugLog = debugLogger;
			pcapSink = pcapLog;
			qcDiagSink = qcDiagLog;
			qcDiagDecoderSink = qcDiagDecoderLog;
			radioSink = radioLog;
			qcDiagLayerSink = qcDiagLayerLogger;
			cdmaSink = cdmaLog;

		} else {
			// Any other level with debug logging off keeps file logs out of the routing, including
			// DEBUG_LEVEL_NONE, the NxConfig default.
			disableFileLogs();
		}
	}

	private void createLogFiles() {
		String appName = "NxDroid";
		// Both Plus editions share one name: appName becomes NxDroidPlus and the location logger
		// NxDroidPlusLocation.
		if (variant == Edition.NxDroidPlus || variant == Edition.NxDroidPlusDebug) {
			appName += "Plus";
		}
		appLogger = new NamedLogger(appName);
		debugLogger = new DebugLogger();
		memoryLogger = new MemoryLogger();
		qcDiagLayerLogger = new NamedLogger("QcDiagLayer3");
		
		nxDroidLog = new RotatingFileLog("NxDroid.log", 5 * 1024 * 1024, appName);
		// Shares its file name with nxDroidLog and differs only in the null third argument. The
		// location log's second argument is 1000 * 1024 = 1,024,000, against 5 * 1024 * 1024 =
		// 5,242,880 for the rest.
		nxDroidAllLog = new RotatingFileLog("NxDroid.log", 5 * 1024 * 1024, null);		
		locationLog = new RotatingFileLog("location.log.csv", 1000 * 1024, appName + "Location");
		pcapLog = new RotatingFileLog("Pcap.log", 5 * 1024 * 1024, "Pcap");
		qcDiagLog = new RotatingFileLog("QcDiag.log", 5 * 1024 * 1024, "QcDiag");
		qcDiagDecoderLog = new RotatingFileLog("QcDiagDecoder.log", 5 * 1024 * 1024, "QcDiagDecoder");
		radioLog = new RotatingFileLog("radio.log", 5 * 1024 * 1024, null);
        cdmaLog = new RotatingFileLog("cdma.log", 5 * 1024 * 1024, null);
	}
	
    private void registerExpiryAlarm(Context context) {

        IntentFilter filter = new IntentFilter();
		filter.addAction("com.swissmobilitysolutions.scheduledtimecompleted");
		// Registered at most once per LogManager, so enabling debug logs repeatedly does not stack
		// receivers.
		if (expiryReceiver == null) {
			expiryReceiver = new ExpiryReceiver(this);
			context.registerReceiver(expiryReceiver, filter);
		}
		
		alarmManager = (AlarmManager) NxCore.getInstance().appContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("com.swissmobilitysolutions.scheduledtimecompleted");
        intent.setPackage(context.getPackageName());
        // FLAG_CANCEL_CURRENT replaces any earlier alarm intent. Request code 1, this action and
        // this package are what setDebugLogsEnabled matches when it cancels.
        expiryIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From KitKat on, set may defer alarms, so setExact is used to fire at the stored reset
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, NxSettings.getDebugLogsResetSeconds(context), expiryIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, NxSettings.getDebugLogsResetSeconds(context), expiryIntent);
        }
		
	}
	
	private void routeToFileLogs() {
		errorLog = debugLogger;
		logger = nxDroidLog;
		logSink = nxDroidLog;
		memorySink = memoryLogger;
		traceSink = nxDroidLog;
		warnSink = nxDroidLog;
		debugLog = locationLog;
		pcapSink = pcapLog;
		qcDiagSink = qcDiagLog;
		qcDiagDecoderSink = qcDiagDecoderLog;
		radioSink = radioLog;
		qcDiagLayerSink = qcDiagLayerLogger;
        cdmaSink = cdmaLog;
	}
	
	private void disableFileLogs() {
		errorLog = debugLogger;
		logger = debugLogger;
		logSink = debugLogger;
		memorySink = memoryLogger;
		traceSink = appLogger;
		warnSink = appLogger;
		debugLog = debugLogger;
		pcapSink = debugLogger;
		qcDiagSink = debugLogger;
		qcDiagDecoderSink = debugLogger;
		radioSink = debugLogger;
		qcDiagLayerSink = debugLogger;
        cdmaSink = debugLogger;
	}

	public final void setDebugLogsEnabled(Boolean b, Context context) {
		
		// Sinks are moved to non-file loggers before the file logs close, so nothing writes into a
		// closed file.
		disableFileLogs();
		
		nxDroidLog.close();
		nxDroidAllLog.close();
		locationLog.close();
		pcapLog.close();
		qcDiagLog.close();
		qcDiagDecoderLog.close();
		radioLog.close();
        cdmaLog.close();

        Intent intent = new Intent("com.swissmobilitysolutions.scheduledtimecompleted");
        intent.setPackage(context.getPackageName());
		// FLAG_NO_CREATE makes this a lookup that returns null when no matching alarm intent
		// exists, so cancel is only called for one that does.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT);
		
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
		
		if (b) {
			// The file logs were just closed, so enabling creates fresh ones. Routing then uses
			// the app-named logs, not the all-log file the constructor may have chosen.
			createLogFiles();
			routeToFileLogs();			
			registerExpiryAlarm(context);
			
			calendar.setTimeInMillis(NxSettings.getDebugLogsResetSeconds(context));
			
			logger.log("Debug logs enabled  --- Expiration time: " + dateFormat.format(calendar.getTime()));
		}
	}

}
