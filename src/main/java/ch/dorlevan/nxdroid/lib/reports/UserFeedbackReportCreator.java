package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind UserFeedbackReport.CREATOR. The read order lives in the UserFeedbackReport parcel
 * constructor.
 */
final class UserFeedbackReportCreator implements Parcelable.Creator<UserFeedbackReport> {
    @Override
    public final UserFeedbackReport createFromParcel(Parcel source) {
        return new UserFeedbackReport(source);
    }

    @Override
    public final UserFeedbackReport[] newArray(int size) {
        return new UserFeedbackReport[size];
    }
}
