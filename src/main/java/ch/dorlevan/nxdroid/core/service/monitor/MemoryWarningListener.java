/*
 * Receives system memory callbacks for an ObtainSystemKpisTask. At a critical trim level it sends
 * one MemoryLow system event, flagged CRITICAL and carrying the uptime, to the app monitor through
 * the task's app reference.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent.SystemEventType;

import java.util.LinkedList;

final class MemoryWarningListener implements ComponentCallbacks2
{
	final ObtainSystemKpisTask task;

	MemoryWarningListener(ObtainSystemKpisTask task)
	{
		this.task = task;
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
	}

	@Override
	public final void onLowMemory()
	{
		// Passes -1, which is not one of the levels onTrimMemory acts on, so this path produces no
		// event.
		onTrimMemory(-1);
	}

	@Override
	public final void onTrimMemory(int level)
	{
		try
		{
			if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
				return;

			// Memory warnings are ignored until the screen monitor subcomponent exists.
			if (NxCore.getInstance().serviceComponents.subcomponents.screenMonitor == null)
				return;

			// TRIM_MEMORY_COMPLETE counts on any version, while TRIM_MEMORY_RUNNING_CRITICAL
			// counts only from JELLY_BEAN on.
			boolean isMemoryWarning = (
					(level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) ||
					((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)));
			if (!isMemoryWarning)
				return;

			task.app.config.logger.log("DETECTED MEMORY WARNING EVENT");
			ExtendedSystemEvent event = new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.MemoryLow);
			event.addFlag("REASON=CRITICAL");
			event.addField("UPTIME", SystemClock.elapsedRealtime());

			LinkedList<ExtendedSystemEvent> events = new LinkedList<ExtendedSystemEvent>();
			events.add(event);
			task.app.monitor.addSystemEvents(events);
		}
		catch (Exception ex)
		{
			task.app.config.logger.log(ex);
		}
	}
}
