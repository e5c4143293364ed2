package ch.dorlevan.nxdroid.lib.connectivity;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestError;
import ch.dorlevan.nxdroid.lib.connectivity.impl.Fix;
import ch.dorlevan.nxdroid.lib.connectivity.impl.FixFactory;

/**
 * Represents a {@link ConnectivityTestError} which is user-fixable.
 * Can only be obtained by using the {@link ConnectivityIssueFactory} class.
 */
public class UserFixableError implements Parcelable, Comparable<UserFixableError> {

    private ConnectivityTestError type;

    /**
     * Package-private, so outside callers use ConnectivityIssueFactory. A null type is kept and
     * later makes compareTo and writeToParcel throw.
     */
    UserFixableError(ConnectivityTestError cte) {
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
    public int compareTo(UserFixableError another) {
        // Sorting follows enum declaration order. Ordinals are small and non-negative, so the
        // subtraction cannot overflow.
        return this.type.ordinal() - another.type.ordinal();
    }

    /**
     * Get the associated {@link Fix} implementation. The returned fix can be used for fixing the connectivity issue
     * through the user interface.
     * 
     * @param uiHandler
     *            the android {@link Handler} which is used to interact with the UI thread.
     * @return the associated {@link Fix} implementation
     */
    public Fix obtainFix(FixListener fixExecutionListener, Handler uiHandler) {
        // The fix receives the UI handler to post its settings task on. The result is null for
        // error types FixFactory does not map.
        return FixFactory.create(type, fixExecutionListener, uiHandler);
    }

    // Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so both sides must share the enum declaration order.
        dest.writeInt(this.type.ordinal());
    }

    // Parcelable implementation
    public static final Parcelable.Creator<UserFixableError> CREATOR = new Parcelable.Creator<UserFixableError>() {
        @Override
        public UserFixableError createFromParcel(Parcel in) {
            return new UserFixableError(ConnectivityTestError.values()[in.readInt()]);
        }

        @Override
        public UserFixableError[] newArray(int size) {
            return new UserFixableError[size];
        }
    };

}
