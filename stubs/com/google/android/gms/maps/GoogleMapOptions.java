// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMapOptions (the maps
// library does not run here): the options a map fragment finds under "MapOptions" in its
// arguments. The setters keep their obfuscated names; what each one set is not known for sure, so
// the names below are guesses: a zOrderOnTop, b compassEnabled, c zoomControlsEnabled,
// d tiltGesturesEnabled, e rotateGesturesEnabled.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {
    boolean zOrderOnTop = false;
    boolean compassEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean tiltGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions a(boolean value) {
        zOrderOnTop = value;
        return this;
    }

    public GoogleMapOptions b(boolean value) {
        compassEnabled = value;
        return this;
    }

    public GoogleMapOptions c(boolean value) {
        zoomControlsEnabled = value;
        return this;
    }

    public GoogleMapOptions d(boolean value) {
        tiltGesturesEnabled = value;
        return this;
    }

    public GoogleMapOptions e(boolean value) {
        rotateGesturesEnabled = value;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] {zOrderOnTop, compassEnabled, zoomControlsEnabled,
                tiltGesturesEnabled, rotateGesturesEnabled});
    }

    public static final Parcelable.Creator<GoogleMapOptions> CREATOR = new Parcelable.Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel source) {
            boolean[] v = new boolean[5];
            source.readBooleanArray(v);
            return new GoogleMapOptions().a(v[0]).b(v[1]).c(v[2]).d(v[3]).e(v[4]);
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
