package ch.dorlevan.nxdroid.lib.connectivity;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestError;
import ch.dorlevan.nxdroid.lib.connectivity.impl.Fix;
import ch.dorlevan.nxdroid.lib.connectivity.impl.FixFactory;

/**
 * Represents an {@link ConnectivityTestError} which is automatically fixable.
 * Can only be obtained by using the {@link ConnectivityIssueFactory} class.
 */
public class AutoFixableError implements Parcelable, Comparable<AutoFixableError> {

    /**
     * Set once in the constructor and never reassigned; only its ordinal leaves the object through
     * a parcel.
     */
    private ConnectivityTestError type;

    /**
     * Package-private, so code outside this package must use ConnectivityIssueFactory. A null type
     * is stored as is and makes compareTo and writeToParcel throw.
     */
    AutoFixableError(ConnectivityTestError cte) {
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
    public int compareTo(AutoFixableError another) {
        // Sorting follows enum declaration order. The subtraction cannot overflow because ordinals
        // are small non-negative ints.
        return this.type.ordinal() - another.type.ordinal();
    }

    /**
     * Get the associated {@link Fix} implementation. The returned fix can be used for fixing the connectivity issue.
     * 
     * @param fixExecutionListener
     *            the {@link FixListener} which is informed of changes in the fix status.
     * @return the associated {@link Fix} implementation
     */
    public Fix obtainFix(FixListener fixExecutionListener) {
        // No UI handler is passed. The result is null for error types FixFactory does not map.
        return FixFactory.create(type, fixExecutionListener, null);
    }

    // Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so writer and reader must share the same enum declaration
        // order.
        dest.writeInt(this.type.ordinal());
    }

    // Parcelable implementation
    public static final Parcelable.Creator<AutoFixableError> CREATOR = new Parcelable.Creator<AutoFixableError>() {
        @Override
        public AutoFixableError createFromParcel(Parcel in) {
            return new AutoFixableError(ConnectivityTestError.values()[in.readInt()]);
        }

        @Override
        public AutoFixableError[] newArray(int size) {
            return new AutoFixableError[size];
        }
    };

}
