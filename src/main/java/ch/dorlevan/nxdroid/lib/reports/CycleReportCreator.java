package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a CycleReport from a parcel. The byte argument is always 0.
 */
final class CycleReportCreator implements Parcelable.Creator<CycleReport> {
    @Override
    public final CycleReport createFromParcel(Parcel source) {
        return new CycleReport(source, (byte) 0);
    }

    @Override
    public final CycleReport[] newArray(int size) {
        return new CycleReport[size];
    }
}
