/*
 * Rebuilds FeedbackEventItem objects from parcels through the item's Parcel constructor and
 * allocates arrays of them for the Parcelable machinery.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedbackEventItemCreator implements Parcelable.Creator {

		@Override
		public final Object createFromParcel(Parcel source) {
			return new FeedbackEventItem(source);
		}
		
		@Override
		public final Object[] newArray(int size) {
			return new FeedbackEventItem[size];
		}
		
}
