package ch.dorlevan.nxdroid.lib.connectivity;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestWarning;
import ch.dorlevan.nxdroid.lib.connectivity.impl.Fix;
import ch.dorlevan.nxdroid.lib.connectivity.impl.WarningFixFactory;

/**
 * Represents a {@link ConnectivityTestWarning} which is user-fixable. Can only be obtained
 * by using the {@link ConnectivityIssueFactory} class.
 */
public class UserFixableWarning implements Parcelable, Comparable<UserFixableWarning> {

    private ConnectivityTestWarning type;

    /**
     * Package-private, so outside callers obtain instances from ConnectivityIssueFactory. A null
     * type is stored and later makes compareTo and writeToParcel throw.
     */
    UserFixableWarning(ConnectivityTestWarning ctw) {
        type = ctw;
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the actual connectivity warning type.
     */
    public ConnectivityTestWarning getType() {
        return type;
    }

    // compare based on the type's ordinal
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(UserFixableWarning another) {
        // Order follows warning declaration order. The subtraction of small non-negative ordinals
        // cannot overflow.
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
        // The fix receives the UI handler that its settings task is posted to. The result is null
        // for warnings WarningFixFactory does not map.
        return WarningFixFactory.create(type, fixExecutionListener, uiHandler);
    }

    // Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written; reader and writer must agree on the warning enum order.
        dest.writeInt(this.type.ordinal());
    }

    // Parcelable implementation
    public static final Parcelable.Creator<UserFixableWarning> CREATOR = new Parcelable.Creator<UserFixableWarning>() {
        @Override
        public UserFixableWarning createFromParcel(Parcel in) {
            return new UserFixableWarning(ConnectivityTestWarning.values()[in.readInt()]);
        }

        @Override
        public UserFixableWarning[] newArray(int size) {
            return new UserFixableWarning[size];
        }
    };

}
