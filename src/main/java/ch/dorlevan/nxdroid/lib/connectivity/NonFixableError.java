package ch.dorlevan.nxdroid.lib.connectivity;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestError;

/**
 * Represents a {@link ConnectivityTestError} which is not fixable. Non-fixable errors can only be obtained
 * by using the {@link ConnectivityIssueFactory} class.
 */
public class NonFixableError implements Parcelable, Comparable<NonFixableError> {

    private ConnectivityTestError type;

    /**
     * Package-private, so only ConnectivityIssueFactory creates these from outside the package. A
     * null type makes compareTo and writeToParcel throw.
     */
    NonFixableError(ConnectivityTestError cte) {
        type = cte;
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the actual connectivity error type.
     */
    public ConnectivityTestError getType() {
        return type;
    }

    // compare based on the type's ordinal
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(NonFixableError another) {
        // Ordering follows enum declaration order. The subtraction of small non-negative ordinals
        // cannot overflow.
        return this.type.ordinal() - another.type.ordinal();
    }

    // Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written; both sides must agree on the enum order.
        dest.writeInt(this.type.ordinal());
    }

    // Parcelable implementation
    public static final Parcelable.Creator<NonFixableError> CREATOR = new Parcelable.Creator<NonFixableError>() {
        @Override
        public NonFixableError createFromParcel(Parcel in) {
            return new NonFixableError(ConnectivityTestError.values()[in.readInt()]);
        }

        @Override
        public NonFixableError[] newArray(int size) {
            return new NonFixableError[size];
        }
    };

}
