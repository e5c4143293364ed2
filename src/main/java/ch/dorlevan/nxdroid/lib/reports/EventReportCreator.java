package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an EventReport from a parcel. The byte argument is always 0.
 */
final class EventReportCreator implements Parcelable.Creator<EventReport> {
    @Override
    public final EventReport createFromParcel(Parcel source) {
        return new EventReport(source, (byte) 0);
    }

    @Override
    public final EventReport[] newArray(int size) {
        return new EventReport[size];
    }
}
