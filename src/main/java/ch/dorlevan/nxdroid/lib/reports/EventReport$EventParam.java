/*
 * Holds one event parameter as a Types.EventParamType tag and a string value, with numbers stored
 * as text. It is parcelled as the type's ordinal followed by the string, so decoding depends on
 * the enum's constant order.
 */
package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.lib.Types;

public class EventReport$EventParam implements Parcelable {
    public static final Parcelable.Creator CREATOR = new EventParamCreator();
    private Types.EventParamType type;
    private String value;

    @SuppressWarnings("unused")
	private EventReport$EventParam(Parcel parcel) {
        this.type = Types.EventParamType.values()[parcel.readInt()];
        this.value = parcel.readString();
    }

    /**
     * The byte argument is never read; it only distinguishes this package-visible constructor from
     * the private one.
     */
    EventReport$EventParam(Parcel parcel, byte b) {
        this(parcel);
    }

    EventReport$EventParam(Types.EventParamType eventParamType, String value) {
        this.type = eventParamType;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Types.EventParamType getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type.ordinal());
        dest.writeString(this.value);
    }
}
