/*
 * Tracks the battery level, charging state and temperature, and turns them into system events:
 * drainage, high temperature and low battery. State reaches it by two routes: the package-private
 * BatteryReceiver writes fields and calls back into it, and the check methods read the sticky
 * battery broadcast. A one-shot alarm drives checkDrainage. BatteryReceiver re-arms that alarm
 * after each check, so the check repeats. Most methods synchronize on the instance, while
 * levelOnUnplug is guarded by the separate lock object.
 */
package ch.dorlevan.nxdroid.core.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent.SystemEventType;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.util.StringUtils;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BatteryMonitor {
	// 10 minutes
	private final int updateInterval = 60 * 10;
	/**
	 * Compared with the reading after checkTemperature divides the raw extra by ten.
	 */
	private final int temperatureThreshold = 40;
	NxCore core = NxCore.getInstance();
	private BatteryReceiver receiver;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	/**
	 * Holds one battery level per alarm tick, oldest first; -1 marks a tick when the level was
	 * unknown.
	 */
	private LinkedList drainageWindow = null;

	Integer batteryLevel = null;
	Boolean plugged = null;
	private Double temperature = null;
	Integer levelOnUnplug = null; // Starts with "not unplugged yet"

	/**
	 * Guards only levelOnUnplug, which the receiver writes and consumeUnpluggedLevel reads and
	 * clears.
	 */
	Object lock =new Object(); 

	private Boolean highTemperature = null;
	/**
	 * Starts true so the first checkBatteryLow raises an event; the receiver sets it again on
	 * power connect.
	 */
	AtomicBoolean lowBatteryPending = new AtomicBoolean(true);
	private Integer lastLowLevel = null;

	/**
	 * The alarm PendingIntent is limited to this package, so only this app's receiver gets the
	 * drainage action. The sticky battery state is read at the end so level and plugged are filled
	 * before any broadcast arrives.
	 */
	public BatteryMonitor(Context c) {
		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		
		filter.addAction("com.example.batterydrainage");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		receiver = new BatteryReceiver(this);
		c.registerReceiver(receiver, filter);
		drainageWindow = new LinkedList();
		
		
		Intent intent = new Intent("com.example.batterydrainage");
		intent.setPackage(c.getPackageName());
		alarmIntent = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager = (AlarmManager)core.appContext.getSystemService(Context.ALARM_SERVICE);
		scheduleAlarm();
		
		readBatteryState(c);
	}

	/**
	 * Missing or invalid extras reset the field to null instead of keeping the old value; a line
	 * is logged only when level or plugged state changed.
	 */
	synchronized void handleBatteryIntent(Intent batteryIntent) {
		try {
			int rawlevel = batteryIntent.getIntExtra("level", -1);
			int scale = batteryIntent.getIntExtra("scale", -1);
	
			
			boolean update = false;
			
			if (rawlevel >= 0 && scale > 0) {
				// The value is truncated to a whole percent: rawlevel 37 with scale 50 gives 74.
				Integer newLevel = (int) ((rawlevel / (double) scale) * 100);
				if (!newLevel.equals(batteryLevel)) {
					update = true;
				}
				batteryLevel = newLevel;
			} else {
				batteryLevel = null;
			}
	
			int pluggedState = batteryIntent.getIntExtra("plugged", -1);
			if (pluggedState >= 0) {
				Boolean newBoolean = pluggedState > 0;
				if (!newBoolean.equals(plugged)) {
					update = true;
				}
				plugged = newBoolean;
			} else {
				plugged = null;
			}
	
			if (update) {
				core.config.logSink.log(StringUtils.format("Battery Level: %d, plugged: %s", batteryLevel, plugged));
			}
		} catch (Exception e) {
			NxCore.getInstance().config.logSink.log(e);
		}
	}

	/**
	 * Passing a null receiver only fetches the last sticky battery intent. It then goes through
	 * the same path as a live broadcast.
	 */
	private synchronized void readBatteryState(Context ctx) {
		try {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// sticky broadcast: returns the current battery state without registering a receiver
			Intent batteryIntent = ctx.registerReceiver(null, ifilter);
			if (batteryIntent != null)
				handleBatteryIntent(batteryIntent);
		} catch (Exception e) {
			NxCore.getInstance().config.logSink.log(e);
		}
	}
	
	/**
	 * The alarm fires once, 600000 ms after now, on the elapsed-realtime clock, and wakes the
	 * device. From KitKat on, plain set may be delayed, so setExact is used there.
	 */
	@SuppressLint("NewApi")
	final void scheduleAlarm() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * updateInterval, alarmIntent);
		else
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * updateInterval, alarmIntent);
	}

	/**
	 * Detects a drop of at least percent points across a sliding window of alarm ticks. If config
	 * cannot be read, or no percentage is set, the window is cleared and detection starts over.
	 */
	final synchronized void checkDrainage() {
		Integer percent = null;
		Integer seconds = null;
		try {
			Client client = core.persistence.persistenceDao.getCurrentClient();
			Config clientConfig = null;
			if(client!=null){
				clientConfig = core.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
				if(clientConfig!=null)
				{
					percent = clientConfig.getBatteryDrainageEventPercentage();
					// The configured period is divided by 10 to give a window length in ticks: a
					// period of 30 gives 3 entries.
					if (percent != null) {
						//Batery Drainage Event Period is X minutes
						//window length: one entry per 10-minute alarm
						
						seconds = (int)(clientConfig.getBatteryDrainageEventPeriod()/10f);
					}
				} else
				{
					percent = null;					
				}
			}
		} catch (Exception e) {
			core.config.logSink.log("Couldn't obtain the battery drainage config information");
			seconds = null;
		}

		if (seconds == null || percent == null) {
			drainageWindow.clear(); // reset state.
		} else {
			int windowSize = drainageWindow.size();
			
			// If the configured length shrank, the oldest entries are dropped until the window
			// fits.
			if (windowSize > seconds)
			{
				core.config.logSink.log("batteryDrainageWindow = " + drainageWindow + ". Length = " + drainageWindow.size() + ".");
				while (windowSize > seconds) {
					drainageWindow.removeFirst();
					windowSize = drainageWindow.size();
				}
			}
			
			// Prepare snapshots
			int firstSeconds = -1;
			// With an empty window, firstSeconds stays -1, so the drop is negative and no event
			// can fire on this tick.
			if(windowSize > 0)
				firstSeconds = (Integer)drainageWindow.getFirst();
			Integer nowLevel = -1;
			if(batteryLevel!=null)
				nowLevel = batteryLevel;
						
			// Push list
			drainageWindow.add(nowLevel);
			windowSize++;
			
			
			// Example with length 3 and percent 5: window [80,78,76] plus 74 gives size 4, and
			// 80-74=6, so an event fires with period 40 minutes. Without a firing, the oldest
			// entry is removed, leaving [78,76,74].
			if ( windowSize >= seconds && nowLevel>=0) {
				// If it's dropped by at least the percent parameter within the window
				if ((firstSeconds - nowLevel) >= percent) {
					try {
						// windowSize counts the entries including the new one; each entry is 600
						// s, so 4 entries give 40 minutes.
						int inMinutes = (windowSize * updateInterval) / 60;
						
						ExtendedSystemEvent batteryDrainage = new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.BatteryDrainage);
						batteryDrainage.addFlag("INIT_BATTERY_LEVEL=" + firstSeconds);
						batteryDrainage.addFlag("DRAINAGE_PERIOD=" + inMinutes);
						batteryDrainage.addFlag("END_BATTERY_LEVEL=" + nowLevel);
						LinkedList events = new LinkedList();
						events.add(batteryDrainage);
						core.monitor.addSystemEvents(events);
						// After an event the window restarts empty, so the same drop is not
						// reported again on the next tick.
						drainageWindow.clear();
					} catch (Exception e) {
						core.config.logSink.log(e);
					}
				}
				
				if (drainageWindow.size() > 0) {
					drainageWindow.removeFirst();
				}
				
			}
		
			core.config.logSink.log(StringUtils.format("Battery level for drainage: %d",  nowLevel));
		}
	}

	/**
	 * An unknown state (null) counts as not plugged.
	 */
	public final boolean isPlugged() {
		return plugged != null ? plugged.booleanValue() : false;
	}

	/**
	 * Returns false only when the sticky battery intent cannot be read; otherwise it returns true,
	 * whether or not an event was raised.
	 */
	public final boolean checkTemperature(Context c) {
		Intent batteryStatus;
		try {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// sticky broadcast: returns the current battery state without registering a receiver
			batteryStatus = c.registerReceiver(null, ifilter);
			if (batteryStatus == null)
				return false;
		} catch (Exception e) {
			return false;
		}

		// extract batteryInfos
		int temp = batteryStatus.getIntExtra("temperature", -1);
		// The raw extra is in tenths of a degree Celsius: 412 becomes 41.2. A missing extra gives
		// -0.1.
		temperature = ((double) temp) / 10;

		// While plugged in, highTemperature is left as it is, so no start or end event is raised
		// until the device is unplugged again.
		if (isPlugged()) // no temperature events while plugged
		{
		} else if ((highTemperature != null) && highTemperature) {
			if ((highTemperature != null) && highTemperature && (temperature < temperatureThreshold)) {
				// End high temperature state
				highTemperature = false;
				LinkedList events = new LinkedList();
				events.add(new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.HighTemperatureFinished));
				core.monitor.addSystemEvents(events);
			}
		} else {// highTemperature == null || !highTemperature
			if (temperature >= temperatureThreshold) {
				highTemperature = true;
				LinkedList events = new LinkedList();
				events.add(new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.HighTemperatureStarted));
				core.monitor.addSystemEvents(events);
			}
		}
		return true;
	}

	/**
	 * Returns the level recorded at the last power disconnect once, then -1 until the next
	 * disconnect records a new one.
	 */
	public final int consumeUnpluggedLevel() {
		synchronized (lock) {
			if (levelOnUnplug == null) {
				return -1;
			}
			final int result = levelOnUnplug.intValue();
			levelOnUnplug = null;
			return result;
		}
	}

	/**
	 * Reading the sticky state first updates batteryLevel, even if no broadcast has been
	 * delivered.
	 */
	public final synchronized void checkBatteryLow(Context c) {
		// check anyway, this bypasses the receiver.
		readBatteryState(c);

		// getAndSet clears the flag in the same step, so each power-connect signal can trigger at
		// most one event from the flag.
		boolean isLow = lowBatteryPending.getAndSet(false);
		isLow |= (batteryLevel != lastLowLevel);

		if (isLow) {
			core.config.logSink.log("DETECTED BATTERY LOW EVENT");
			ExtendedSystemEvent ev = new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.BatteryLow);
			LinkedList events = new LinkedList();
			events.add(ev);
			core.monitor.addSystemEvents(events);

			lastLowLevel = batteryLevel;
		}
	}

	/**
	 * Returns -1 when the level is unknown.
	 */
	public final Integer getBatteryLevel() {
		return batteryLevel != null ? batteryLevel : -1;
	}
}
