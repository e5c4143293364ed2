/*
 * Lets Android rebuild Job objects from a Parcel through Job's package-level parcel constructor,
 * and makes typed Job arrays.
 */
package ch.dorlevan.nxdroid.lib.test;

import android.os.Parcel;
import android.os.Parcelable;

final class JobCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel source) {
		 return new Job(source, (byte) 0);
	}	

	public final Object[] newArray(int size) {
		return new Job[size];
	}
}
