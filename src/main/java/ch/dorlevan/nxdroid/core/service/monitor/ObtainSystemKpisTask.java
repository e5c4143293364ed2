/*
 * Samples CPU and memory load, traffic counters and the foreground app on each call to obtain, and
 * pushes them to the app monitor. CPU usage comes from the difference between the current and
 * previous CPU time samples, so the first call reports null. Probes are refreshed at most hourly
 * and the battery temperature is checked about every five minutes, both timed by elapsed uptime.
 * On newer platforms the constructor also registers a MemoryWarningListener.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.util.CpuStatReader;
import ch.dorlevan.nxdroid.core.util.CpuStatReader.CpuTimes;
import ch.dorlevan.nxdroid.core.util.MemInfo;

@SuppressLint("NewApi")
final public class ObtainSystemKpisTask
{
	NxCore app = NxCore.getInstance();

	private Long lastProbeTime;
	private Long lastPollTime;
	CpuTimes lastCpuSample = null;
	private MemoryWarningListener memoryListener = null;
	MemInfo memoryStats = new MemInfo();
	CpuStatReader cpuStats = new CpuStatReader();

	/**
	 * Component callbacks are registered only from ICE_CREAM_SANDWICH on; on older versions no
	 * memory warnings are reported.
	 */
	public ObtainSystemKpisTask()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			memoryListener = new MemoryWarningListener(this);
			app.appContext.registerComponentCallbacks(memoryListener);
		}
	}

	/**
	 * Sum of all CPU time fields at the previous sample; it is the base for the total delta.
	 */
	long lastTotal;

	public void obtain()
	{
		try
		{
			memoryStats.readMemInfo();
			Integer cpuUsage = null;
			Integer memUsage = null;

			CpuTimes current = cpuStats.read();

			if (lastCpuSample == null)
			{
				lastCpuSample = new CpuTimes(current);
				lastTotal = current.user + current.nice + current.system + current.idle + current.iowait + current.irq + current.softirq;
				cpuUsage = null;
			}
			else
			{
				long total = current.user + current.nice + current.system + current.idle + current.iowait + current.irq + current.softirq;
				long delta = total - lastTotal;
				lastTotal = total;

				if (delta > 0)
				{
					// Each share is truncated separately. For example, a user+nice delta of 30, a
					// system delta of 10 and a total delta of 100 give 30 + 10 = 40.
					cpuUsage = (int) ((current.user + current.nice - (lastCpuSample.user + lastCpuSample.nice)) * 100 / delta
							+ (current.system - lastCpuSample.system) * 100 / delta);
					
					if (cpuUsage > 100)
						cpuUsage = 100;
				}
				else
					cpuUsage = 0;

				lastCpuSample.update(current);
			}

			if (memoryStats.memTotal > 0)
			{
				// With total 1000, free 200 and cached 300, usage is 500/1000*100 = 50. If the
				// total is not positive, memUsage stays null.
				memUsage = (int) (1f * (memoryStats.memTotal - memoryStats.memFree - memoryStats.cached) / memoryStats.memTotal * 100);
			}

			long uptime = SystemClock.elapsedRealtime();

			// Probes are refreshed on the first call and then only after more than one hour of
			// uptime has passed.
			if (lastProbeTime == null || uptime - lastProbeTime > 60 * 60 * 1000) // One hour
			{
				app.utilities.probes.refresh();
				lastProbeTime = uptime;
			}

			long rxBytes = app.utilities.probes.getRxBytes();
			long txBytes = app.utilities.probes.getTxBytes();

			app.monitor.setCpuUsage(cpuUsage);
			app.monitor.setMemoryUsage(memUsage);
			app.monitor.setForegroundProcess(app.serviceComponents.packageHelper.getForegroundApp());
			app.monitor.setRxBytes(rxBytes);
			app.monitor.setTxBytes(txBytes);

			if (lastPollTime == null || uptime - lastPollTime > (5 * 60 * 1000)) // Five minutes
			{
				// lastPollTime advances only when checkTemperature returns true, so a false result
				// retries on the next obtain.
				if (app.utilities.batteryMonitor.checkTemperature(app.appContext))
				{
					lastPollTime = uptime;
				}
			}
		}
		catch (Exception ex)
		{
			// An exception skips the monitor updates that follow it in this pass; the cached CPU
			// sample keeps whatever state it reached.
			app.config.logger.log(ex);
			app.config.logger.log("EXCEPTION: ObtainSystemKpisTask.obtain()");
		}
	}
}
