package ch.dorlevan.nxdroid.lib.connectivity;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestWarning;

/**
 * Represents a {@link ConnectivityTestWarning} which is not fixable.
 * Can only be obtained by using the {@link ConnectivityIssueFactory} class.
 */
public class NonFixableWarning implements Parcelable, Comparable<NonFixableWarning> {

    private ConnectivityTestWarning type;

    /**
     * Package-private, so instances come from ConnectivityIssueFactory. A null type is stored and
     * later makes compareTo and writeToParcel throw.
     */
    NonFixableWarning(ConnectivityTestWarning ctw) {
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
    public int compareTo(NonFixableWarning another) {
        // Order follows warning declaration order. The subtraction of small non-negative ordinals
        // cannot overflow.
        return this.type.ordinal() - another.type.ordinal();
    }
    
    // Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written; writer and reader need the same enum order.
        dest.writeInt(this.type.ordinal());
    }

    // Parcelable implementation
    public static final Parcelable.Creator<NonFixableWarning> CREATOR = new Parcelable.Creator<NonFixableWarning>() {
        @Override
        public NonFixableWarning createFromParcel(Parcel in) {
            return new NonFixableWarning(ConnectivityTestWarning.values()[in.readInt()]);
        }

        @Override
        public NonFixableWarning[] newArray(int size) {
            return new NonFixableWarning[size];
        }
    };

}
