package ch.dorlevan.nxdroid.lib.reports;

import android.os.Bundle;

import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;

import java.util.List;

/**
 * Static entry points that turn core persistence entities and connectivity results into the public
 * report types.
 */
public final class ReportFactory {
    public static TaskReport createTaskReport(ReportTask reportJob){
        return new TaskReport(reportJob);
    }

    public static ConnectivityTaskReport createConnectivityTaskReport(TestType type,
                                                               List pingResult, List dnsResult, Bundle traceResult){
        return new ConnectivityTaskReport(type, dnsResult, pingResult, traceResult);
    }

    public static EventReport createEventReport(ReportEvent reportEvent){
        return new EventReport(reportEvent);
    }
}
