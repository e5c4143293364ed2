/*
 * Sorts the errors and warnings from one connectivity test into auto-fixable, user-fixable and
 * non-fixable groups. Each item becomes a library issue object through EnumMapper and
 * ConnectivityIssueFactory, and the groups travel with the task type and a context Bundle as a
 * Parcelable. Classifying and sorting happen once, in the package-private constructor. The Parcel
 * constructor restores the already sorted lists in the order writeToParcel wrote them. The getters
 * return the internal lists themselves, not copies.
 */
package ch.dorlevan.nxdroid.lib.reports;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.connectivity.ConnectivityError;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityWarning;
import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.connectivity.ConnectivityIssueFactory;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConnectivityTaskReport implements Parcelable {

	// ===========================================================
	// Attributes
	// ===========================================================

	private Types.ConnectivityTaskType connectivityTaskType;

	/**
	 * Each list holds issue objects from ConnectivityIssueFactory and is kept in natural sort
	 * order once construction finishes.
	 */
	private List autoFixableErrorList;
	private List nonFixableErrorList;
	private List userFixableErrorList;

	private List autoFixableWarningList;
	private List nonFixableWarningList;
	private List userFixableWarningList;

	private Bundle bundle;

	// ===========================================================
	// Constructors
	// ===========================================================

	ConnectivityTaskReport(TestType type, List errorReportList, List warningReportList,
			Bundle bundle) {
		connectivityTaskType = EnumMapper.fromCoreConnectivityTask(type);

		this.bundle = bundle;

		autoFixableErrorList = new LinkedList();
		nonFixableErrorList = new LinkedList();
		userFixableErrorList = new LinkedList();

		autoFixableWarningList = new LinkedList();
		nonFixableWarningList = new LinkedList();
		userFixableWarningList = new LinkedList();

		// The inputs are copied into new LinkedLists first, so the loops below run over these
		// copies rather than the caller's list objects.
		errorReportList = new LinkedList(errorReportList);
		warningReportList = new LinkedList(warningReportList);

		// The switch puts each error into exactly one of the three error lists, and any error not
		// named in a case goes to the non-fixable list.
		for (Object obj : errorReportList) {
			ConnectivityError connError = (ConnectivityError) obj;
			switch (connError) {
				case ErrorDataDisabled:
					// ErrorDataDisabled is auto-fixable only below Lollipop (API 21) and
					// user-fixable from Lollipop on: SDK_INT 19 gives an auto-fixable error, 23 a
					// user-fixable one.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						autoFixableErrorList.add(ConnectivityIssueFactory
								.autoFixableError(EnumMapper
										.fromCoreConnectivityTestError(connError)));
					} else {
						userFixableErrorList.add(ConnectivityIssueFactory
								.userFixableError(EnumMapper.fromCoreConnectivityTestError(connError)));
					}
					break;
				// These four errors fall through to the same user-fixable branch.
				case ErrorAirplaneMode:
				case ErrorNoWifiEstablish:
				case ErrorNoNetOperatorName:
				case ErrorNoWifiSSIDDetected:
					userFixableErrorList.add(ConnectivityIssueFactory.userFixableError(EnumMapper.fromCoreConnectivityTestError(connError)));
					break;
				default:
					nonFixableErrorList.add(ConnectivityIssueFactory.nonFixableError(EnumMapper
							.fromCoreConnectivityTestError(connError)));
					break;
			}
		}

		for (Object obj : warningReportList) {
			ConnectivityWarning connWarning = (ConnectivityWarning) obj;
			switch (connWarning) {
				// Tethering is the only warning classed as auto-fixable, and any warning not named
				// in these cases is non-fixable.
				case WarningTetheringEnabled:
					autoFixableWarningList.add(ConnectivityIssueFactory.autoFixableWarning(EnumMapper.fromCoreConnectivityTestWarning(connWarning)));
					break;
				case WarningDataRoamingDetected:
				case WarningNetworkSelectionManual:
				case WarningNoApnDetected:
				case WarningVpnDetected:
				case WarningWifiHotSpotDetected:
				case WarningDataRoamingDisabled:
					userFixableWarningList.add(ConnectivityIssueFactory.userFixableWarning(EnumMapper.fromCoreConnectivityTestWarning(connWarning)));
					break;
				default:
					nonFixableWarningList.add(ConnectivityIssueFactory.nonFixableWarning(EnumMapper.fromCoreConnectivityTestWarning(connWarning)));
					break;
			}
		}

		// Collections.sort uses natural ordering, so the factory's issue objects must be mutually
		// Comparable, and each list is sorted on its own.
		Collections.sort(nonFixableErrorList);
		Collections.sort(autoFixableErrorList);
		Collections.sort(userFixableErrorList);

		Collections.sort(nonFixableWarningList);
		Collections.sort(autoFixableWarningList);
		Collections.sort(userFixableWarningList);
	}

	/**
	 * Reads in the exact order writeToParcel writes: task type ordinal, the six lists, then the
	 * bundle.
	 */
	private ConnectivityTaskReport(Parcel in) {
		ClassLoader loader = ConnectivityTaskReport.class.getClassLoader();
		// The task type is decoded by ordinal, so the order of the ConnectivityTaskType constants
		// must be the same for the writer and the reader.
		connectivityTaskType = Types.ConnectivityTaskType.values()[in.readInt()];

		autoFixableErrorList = new LinkedList();
		nonFixableErrorList = new LinkedList();
		userFixableErrorList = new LinkedList();

		autoFixableWarningList = new LinkedList();
		nonFixableWarningList = new LinkedList();
		userFixableWarningList = new LinkedList();

		// Lists come back in their written order, already sorted, and are not sorted again here.
		in.readList(autoFixableErrorList, loader);
		in.readList(nonFixableErrorList, loader);
		in.readList(userFixableErrorList, loader);
		in.readList(autoFixableWarningList, loader);
		in.readList(nonFixableWarningList, loader);
		in.readList(userFixableWarningList, loader);
		bundle = in.readBundle(loader);
	}

	public static final Parcelable.Creator<ConnectivityTaskReport> CREATOR =
			new Parcelable.Creator<ConnectivityTaskReport>() {
		@Override
		public ConnectivityTaskReport createFromParcel(Parcel in) {
			return new ConnectivityTaskReport(in);
		}

		@Override
		public ConnectivityTaskReport[] newArray(int size) {
			return new ConnectivityTaskReport[size];
		}
	};

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of these writes defines the parcel layout that the Parcel constructor reads.
		out.writeInt(connectivityTaskType.ordinal());
		out.writeList(autoFixableErrorList);
		out.writeList(nonFixableErrorList);
		out.writeList(userFixableErrorList);
		out.writeList(autoFixableWarningList);
		out.writeList(nonFixableWarningList);
		out.writeList(userFixableWarningList);
		out.writeBundle(bundle);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * @return the auto-fixable errors
	 */
	public List getAutoFixableErrorList() {
		// Each getter returns the report's own list, so a caller's changes are seen by every other
		// user of this report.
		return autoFixableErrorList;
	}

	/**
	 * @return the non-fixable errors
	 */
	public List getNonFixableErrorList() {
		return nonFixableErrorList;
	}

	/**
	 * @return the user-fixable errors
	 */
	public List getUserFixableErrorList() {
		return userFixableErrorList;
	}

	/**
	 * @return the auto-fixable warnings
	 */
	public List getAutoFixableWarningList() {
		return autoFixableWarningList;
	}

	/**
	 * @return the non-fixable warnings
	 */
	public List getNonFixableWarningList() {
		return nonFixableWarningList;
	}

	/**
	 * @return the user-fixable warnings
	 */
	public List getUserFixableWarningList() {
		return userFixableWarningList;
	}

	/**
	 * @return the type of task this report belongs to (see
	 *         {@link Types.ConnectivityTaskType})
	 */
	public Types.ConnectivityTaskType getConnectivityTaskType() {
		return connectivityTaskType;
	}

	/**
	 * @return a Bundle containing the task context information
	 */
	public Bundle getBundle() {
		return bundle;
	}

}
