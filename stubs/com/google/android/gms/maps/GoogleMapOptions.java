// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMapOptions (the maps
// library does not run here): the options a map fragment finds under "MapOptions" in its
// arguments. Which option each of the app's calls set is not known for sure; the setters it calls
// are taken for zOrderOnTop, compassEnabled, zoomControlsEnabled, tiltGesturesEnabled and
// rotateGesturesEnabled.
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

    public GoogleMapOptions zOrderOnTop(boolean value) {
        zOrderOnTop = value;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean value) {
        compassEnabled = value;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean value) {
        zoomControlsEnabled = value;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean value) {
        tiltGesturesEnabled = value;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean value) {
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
            return new GoogleMapOptions().zOrderOnTop(v[0]).compassEnabled(v[1]).zoomControlsEnabled(v[2])
                    .tiltGesturesEnabled(v[3]).rotateGesturesEnabled(v[4]);
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
