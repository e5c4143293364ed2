package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.logging.SessionReporter;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;

/**
 * Logs the KPIs of each tick of an active session into the module's log database. Unlike the
 * tracked writers, no screen-off gap is passed on.
 */
public final class SessionLogWriter extends SessionReporter {

	@Override
	protected final void onSessionOpen(Session session, long time) { }
	
	@Override
	protected final void onSessionClose(Session session, long time) { }
	
	@Override
	protected final void onTick(long currentTime, long lastTime)
	{
		logActivity(store.logDatabase.activityTable, currentTime);
		logSystem(store.logDatabase.systemTable, currentTime, currentTime - lastTime);
		logLocation(store.logDatabase.locationTable, currentTime);
		logOperator(store.logDatabase.operatorTable, currentTime);
		logRadio(store.logDatabase.radioTable, currentTime, currentTime - lastTime);
		logIpTraffic(store.logDatabase.ipTable, currentTime, currentTime - lastTime);
	}
}
