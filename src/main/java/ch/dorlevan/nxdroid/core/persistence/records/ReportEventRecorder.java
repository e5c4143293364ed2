/*
 * Records user-facing issue reports (call problems, network failures, battery drain, data use, low
 * storage, high temperature, low memory) as ReportEvent rows tied to the current client's user id.
 * Callers can also list, delete and mark these rows read. Each record method builds an unread
 * event, fills it from the incoming event and its optional "KEY=value;..." summary, writes it with
 * cacheEntry and then calls trimOldEvents. Every public method holds the lock on core.database and
 * needs a current client. Without one, record methods return null and listReportEvents an empty
 * list.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.PdpEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.core.types.Issue;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.util.LinkedList;
import java.util.List;

public final class ReportEventRecorder
{

    private NxCore core = NxCore.getInstance();

    /**
     * Keeps at most 30 report events by removing from the front of the list that findAll returns;
     * e.g. 33 rows lose the first three, while 30 or fewer give a non-positive count and nothing
     * is removed. It runs inside the record methods while they already hold the same lock, which
     * Java monitors allow re-entering.
     */
    private void trimOldEvents()
    {
        synchronized (core.database)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            // The client is only checked for presence; no user criterion is added, so the trim
            // counts events of all users.
            if(client != null)
            {
                WhereClause whereClause = new WhereClause();
                whereClause.enable();
                List events = core.database.reportEvents.findAll(whereClause);
                int numEventsToRemove = events.size() - 30;
                for(int index = 0; index < numEventsToRemove; ++index)
                    core.database.reportEvents.remove(events.get(index));

            }
        }
    }

    /**
     * Records a phone-status issue with the call's timestamp and battery level.
     */
    public final ReportEvent recordPhoneStatus(CallEvent call, Issue type)
    {

        ReportEvent result = null;

        synchronized (core.database)
        {

            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {
                ReportEvent event = core.database.reportEvents.createEntity();
                event.setRead(false);
                event.setUserId(client.getUserId());
                // Timestamps are stored as decimal strings of the event's long value, the form
                // that deleteReportEvents and markReportEventsRead match against.
                event.setTimestamp(Long.toString(call.timestamp));
                event.setType(type);
                event.setBatteryLevel(call.getBatteryLevel());
                core.database.reportEvents.cacheEntry(event);
                result = event;
                trimOldEvents();
            }

        }

        return result;
    }

    /**
     * Records a network failure with the PDP fail cause, the APN and, from the summary, the
     * DATA_ENABLED flag.
     */
    public final ReportEvent recordNetworkEvent(PdpEvent pdp, Issue type)
    {

        ReportEvent result = null;

        synchronized (core.database)
        {

            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {
                ReportEvent event = core.database.reportEvents.createEntity();
                event.setRead(false);
                event.setUserId(client.getUserId());
                event.setTimestamp(Long.toString(pdp.timestamp));
                event.setType(type);
                event.setPdpCause(pdp.failCause);
                event.setAPN(pdp.apn);

                // Parse optional data
                String summary[] = pdp.getSummary() != null ? pdp.getSummary().split(";") : null;
                // Summary example: "DATA_ENABLED=true;OTHER=1" sets dataEnabled to true and
                // ignores OTHER; "DATA_ENABLED=" gives an empty value and leaves the field unset.
                if (summary != null) for(int index = 0; index < summary.length; ++index)
                {
                    String pair[] = summary[index].split("=");
                    String key = pair.length > 0 ? pair[0] : null;
                    String value = pair.length > 1 ? pair[1] : "";
                    if (key != null) if(key.equals("DATA_ENABLED"))
                    {
                        if(!value.equals(""))
                            try
                            {
                                // Boolean.parseBoolean does not throw; any value other than "true"
                                // in any letter case is stored as false.
                                event.setDataEnabled(Boolean.parseBoolean(value));
                            }
                            catch(Exception ingored) {}
                    }
                }

                core.database.reportEvents.cacheEntry(event);
                result = event;
                trimOldEvents();
            }

        }

        return result;
    }

    /**
     * Records battery drainage from a system event. The summary may carry INIT_BATTERY_LEVEL,
     * DRAINAGE_PERIOD and END_BATTERY_LEVEL, and the last of these is stored as the event's
     * battery level.
     */
    public final ReportEvent recordBatteryDrainage(ExtendedSystemEvent event)
    {
        ReportEvent result = null;
        synchronized (core.database)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {
                ReportEvent existingEvent = core.database.reportEvents.createEntity();
                existingEvent.setRead(false);
                existingEvent.setUserId(client.getUserId());
                existingEvent.setTimestamp(Long.toString(event.timestamp));
                existingEvent.setType(Issue.BatteryDrainage);

                // Parse optional data
                String summary[] = (event.getSummary() != null) ? (event.getSummary()).split(";") : null;
                if (summary != null)
                {
                    for(int index = 0; index < summary.length; ++index)
                    {
                        // Each pair is split on "=", so for "A=b=c" the value is only "b".
                        String pair[] = summary[index].split("=");
                        String key = (pair.length > 0) ? pair[0] : null;
                        String value = (pair.length > 1) ? pair[1] : "";

                        if(key != null)
                        {
                            if(key.equals("INIT_BATTERY_LEVEL"))
                            {
                                if(!value.equals(""))
                                {
                                    try
                                    {
                                        // A value that is not a decimal int makes parseInt throw,
                                        // which is swallowed and leaves the field as createEntity
                                        // left it; e.g. "INIT_BATTERY_LEVEL=85%" sets nothing.
                                        existingEvent.setInitBattery(Integer.parseInt(value));
                                    }
                                    catch(Exception exception) {}
                                }
                            }
                            else if(key.equals("DRAINAGE_PERIOD"))
                            {
                                if(!value.equals(""))
                                    try
                                    {
                                        existingEvent.setDrainagePeriod(Integer.parseInt(value));
                                    }
                                    catch(Exception exception) {}
                            }
                            else if(key.equals("END_BATTERY_LEVEL"))
                            {
                                if(!value.equals(""))
                                    try
                                    {
                                        existingEvent.setBatteryLevel(Integer.parseInt(value));
                                    }
                                    catch(Exception exception)
                                    {
                                    }
                            }
                        }
                    }
                }
                core.database.reportEvents.cacheEntry(existingEvent);
                result = existingEvent;
                trimOldEvents();
            }
        }
        return result;
    }

    /**
     * Records a data-consumption issue, storing the event's getStartTime value as data consumed
     * and its getNetworkId value as the data plan.
     */
    public final ReportEvent recordDataConsumption(ExtendedSystemEvent serviceEvent, Issue type)
    {
        ReportEvent result = null;
        synchronized (core.database)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {
                ReportEvent reportEvent = core.database.reportEvents.createEntity();
                reportEvent.setRead(false);
                reportEvent.setUserId(client.getUserId());
                reportEvent.setTimestamp(Long.toString(serviceEvent.timestamp));
                reportEvent.setType(type);
                reportEvent.setDataConsumed(serviceEvent.getStartTime());
                reportEvent.setDataPlan(serviceEvent.getNetworkId());
                core.database.reportEvents.cacheEntry(reportEvent);
                result = reportEvent;
                trimOldEvents();
            }
        }
        return result;
    }

    /**
     * Records low storage with the free and total storage values passed in.
     */
    public final ReportEvent recordLowStorage(ExtendedSystemEvent serviceEvent, Long freeStorage, Long totalStorage)
    {
        ReportEvent result = null;

        synchronized (core.database)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {
                ReportEvent reportEvent = core.database.reportEvents.createEntity();
                reportEvent.setRead(false);
                reportEvent.setUserId(client.getUserId());
                reportEvent.setTimestamp(Long.toString(serviceEvent.timestamp));
                reportEvent.setType(Issue.LowStorageAvailable);
                reportEvent.setFreeStorage(freeStorage);
                reportEvent.setTotalStorage(totalStorage);
                core.database.reportEvents.cacheEntry(reportEvent);
                result = reportEvent;
                trimOldEvents();
            }

        }

        return result;
    }

    /**
     * Returns the current user's events, each replaced by what getEntry gives for it, in a new
     * LinkedList that is empty when there is no current client.
     */
    public final List<ReportEvent> listReportEvents()
    {

        // Collect events for the current user
        synchronized (core.database)
        {
            Client fromClient = core.persistence.persistenceDao.getCurrentClient();
            List items = new LinkedList();
            if (fromClient != null)
            {
                WhereClause where = new WhereClause();
                Criterion criterion = core.database.reportEvents.createCriterion();
                where.addAnd(criterion.equalTo(ReportEvent.USER_ID, fromClient.getUserId()));

                where.disable();
                List results = core.database.reportEvents.findAll(where);
                for(int index = 0; index < results.size(); ++index)
                {
                    ReportEvent event = (ReportEvent)results.get(index);
                    event = core.database.reportEvents.getEntry(event);
                    items.add(event);
                }

            }

            return items;
        }
    }

    /**
     * Deletes the current user's events. A null issue or timestamp drops that filter, so when both
     * are null every event of the user is deleted.
     */
    public final void deleteReportEvents(Issue issue, String timestamp)
    {
        synchronized (core.database)
        {
            // Delete the current user's events, filtered by type and timestamp when given
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {
                WhereClause where = new WhereClause();
                Criterion criterion = core.database.reportEvents.createCriterion();
                where.addAnd(criterion.equalTo(ReportEvent.USER_ID, client.getUserId()));

                // The type is matched through its integer code from Issue.toCode.
                if (issue != null)
                {
                    where.addAnd(criterion.equalTo(ReportEvent.TYPE, Integer.valueOf(Issue.toCode(issue))));
                }
                if (timestamp != null)
                {
                    where.addAnd(criterion.equalTo(ReportEvent.TIMESTAMP, timestamp));
                }

                core.database.reportEvents.delete(where);
            }
        }
    }

    /**
     * Sets the read flag on the current user's events that pass the same optional filters as
     * deleteReportEvents. Only the first match in the findAll result is changed, so with both
     * filters null just one event of the user is updated.
     */
    public final void markReportEventsRead(Issue issue, String timestamp, boolean read)
    {
        synchronized (core.database)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {
                WhereClause where = new WhereClause();
                Criterion criterion = core.database.reportEvents.createCriterion();
                where.addAnd(criterion.equalTo(ReportEvent.USER_ID, client.getUserId()));
                if (issue != null)
                    where.addAnd(criterion.equalTo(ReportEvent.TYPE, Integer.valueOf(Issue.toCode(issue))));
                if (timestamp != null)
                    where.addAnd(criterion.equalTo(ReportEvent.TIMESTAMP, timestamp));

                List results = core.database.reportEvents.findAll(where);
                if (results != null && results.size() > 0)
                {
                    ReportEvent event = (ReportEvent) results.get(0);
                    event.setRead(read);
                    core.database.reportEvents.cacheEntry(event);
                }
            }
        }
    }

    /**
     * Records a high-temperature issue with the battery level and the event's getMnc value as the
     * CPU figure. When getOperatorName is not null, it also stores the app label for that package
     * name.
     */
    public final ReportEvent recordHighTemperature(ExtendedSystemEvent serviceEvent)
    {
        ReportEvent result = null;
        synchronized (core.database)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {
                ReportEvent reportEvent = core.database.reportEvents.createEntity();
                reportEvent.setRead(false);
                reportEvent.setUserId(client.getUserId());
                reportEvent.setTimestamp(Long.toString(serviceEvent.timestamp));
                reportEvent.setType(Issue.HighTemperature);
                reportEvent.setBatteryLevel(serviceEvent.getBatteryLevel());
                reportEvent.setCpu(serviceEvent.getMnc());
                String packageName = serviceEvent.getOperatorName();
                if (packageName != null)
                {
                    // The package name is turned into a label through the package helper, and the
                    // label, not the package name, is stored.
                    String appName = core.serviceComponents.packageHelper.getAppLabel(packageName);
                    reportEvent.setUsedApp(appName);
                }
                core.database.reportEvents.cacheEntry(reportEvent);
                result = reportEvent;
                trimOldEvents();
            }
        }

        return result;
    }

    /**
     * Records a low-memory issue with the app label of the package named by getOperatorName and,
     * from the summary, an UPTIME value.
     */
    public final ReportEvent recordMemoryLow(ExtendedSystemEvent serviceEvent)
    {
        ReportEvent result = null;
        synchronized (core.database)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null)
            {

                ReportEvent reportEvent = core.database.reportEvents.createEntity();
                reportEvent.setRead(false);
                reportEvent.setUserId(client.getUserId());
                reportEvent.setTimestamp(Long.toString(serviceEvent.timestamp));
                reportEvent.setType(Issue.MemoryLow);
                String packageName = serviceEvent.getOperatorName();
                if (packageName != null)
                {
                    String appName = core.serviceComponents.packageHelper.getAppLabel(packageName);
                    reportEvent.setUsedApp(appName);
                }
                String[] summary = serviceEvent.getSummary() != null ? serviceEvent.getSummary().split(";") : null;
                if (summary != null)
                {
                    for (int index = 0; index < summary.length; ++index)
                    {
                        String[] pair = summary[index].split("=");
                        String key = pair.length > 0 ? pair[0] : null;
                        String value = pair.length > 1 ? pair[1] : "";
                        // Example: "UPTIME=123456" sets the uptime to 123456; a missing key, an
                        // empty value or non-numeric text leaves it unset.
                        if (key != null && key.equals("UPTIME") && !value.equals(""))
                            try
                            {
                                reportEvent.setUptimeMillis(Long.parseLong(value));
                            }
                            catch (Exception ingored)
                            {
                            }
                    }
                }
                core.database.reportEvents.cacheEntry(reportEvent);
                result = reportEvent;
                trimOldEvents();
            }
        }

        return result;
    }
}
