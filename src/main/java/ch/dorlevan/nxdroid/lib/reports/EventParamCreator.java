package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an EventReport$EventParam from a parcel. The byte argument is always 0.
 */
final class EventParamCreator implements Parcelable.Creator<EventReport$EventParam> {
    @Override
    public final EventReport$EventParam createFromParcel(Parcel source) {
        return new EventReport$EventParam(source, (byte) 0);
    }

    @Override
    public final EventReport$EventParam[] newArray(int size) {
        return new EventReport$EventParam[size];
    }
}
