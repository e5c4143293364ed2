package ch.dorlevan.nxdroid.lib.connectivity;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestWarning;
import ch.dorlevan.nxdroid.lib.connectivity.impl.Fix;
import ch.dorlevan.nxdroid.lib.connectivity.impl.WarningFixFactory;

/**
 * Represents a {@link ConnectivityTestWarning} which is automatically fixable.
 * Can only be obtained by using the {@link ConnectivityIssueFactory} class.
 */
public class AutoFixableWarning implements Parcelable, Comparable<AutoFixableWarning> {

    /**
     * Set once in the constructor and never reassigned; only its ordinal is ever parcelled.
     */
    private ConnectivityTestWarning type;

    /**
     * Package-private, so callers outside this package go through ConnectivityIssueFactory. A null
     * type is kept and later makes compareTo and writeToParcel throw.
     */
    AutoFixableWarning(ConnectivityTestWarning ctw) {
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
    public int compareTo(AutoFixableWarning another) {
        // Order follows warning enum declaration order. Ordinals are small and non-negative, so
        // the subtraction cannot overflow.
        return this.type.ordinal() - another.type.ordinal();
    }
    
    /**
     * Get the associated {@link Fix} implementation. The returned fix can be used to fix the connectivity warning.
     * 
     * @param fixExecutionListener
     *            the {@link FixListener} which is informed of changes in the fix status.
     * @return the associated {@link Fix} implementation
     */
    public Fix obtainFix(FixListener fixExecutionListener) {
        // No UI handler is passed. The result is null for warnings WarningFixFactory does not map.
        return WarningFixFactory.create(type, fixExecutionListener, null);
    }
    
    
    // Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering the warning enum changes what a reader
        // decodes.
        dest.writeInt(this.type.ordinal());
    }

    public static final Parcelable.Creator<AutoFixableWarning> CREATOR = new Parcelable.Creator<AutoFixableWarning>() {
        @Override
        public AutoFixableWarning createFromParcel(Parcel in) {
            return new AutoFixableWarning(ConnectivityTestWarning.values()[in.readInt()]);
        }

        @Override
        public AutoFixableWarning[] newArray(int size) {
            return new AutoFixableWarning[size];
        }
    };

}
