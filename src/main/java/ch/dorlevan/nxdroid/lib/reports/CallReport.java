/*
 * Turns stored per-call result rows into read-only call reports that can be passed between Android
 * components as Parcelables. The static find methods look up the current client's rows and filter
 * them partly in the query and partly in memory. Each remaining row is wrapped in a CallReport
 * that converts core enums to the library's Types enums through EnumMapper. Every loaded row is
 * passed to prepare, whether it is dropped or kept. writeToParcel and the Parcel constructor must
 * keep the same field order, because values are read back by position.
 */
package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.DayCallResults;
import ch.dorlevan.nxdroid.lib.Location;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.criteria.CallReportCriteria;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.util.ArrayList;
import java.util.List;

/**
 * Report of a single call, built from the stored call results.
 */
public class CallReport implements Parcelable {

	// ===========================================================
	// Attributes
	// ===========================================================

	private boolean roaming;

	private Long timestamp;

	private Types.CallDirection callDirection;
	private Types.CallAccessStatus accessStatus;
	private Types.RetainabilityStatus imsRetainabilityStatus;

	private Double latitude;
	private Double longitude;
	private Double horizontalAccuracy;

	private Integer imsAccessTime;
	private Integer imsRetainabilityDuration;

	// ===========================================================
	// Constructors
	// ===========================================================

	private CallReport(DayCallResults callResults) {
		// Core enum values are converted to the public Types enums here, and the remaining fields
		// are copied over as stored, so missing location or duration values stay null.
		roaming = callResults.getRoaming();
		timestamp = callResults.getInitTimestamp();
		callDirection = EnumMapper.fromCoreCallDirection(callResults.getDirection());
		accessStatus = EnumMapper.fromCoreCallAccessStatus(callResults.getAccessStatus());
		imsRetainabilityStatus = EnumMapper.fromCoreRetainabilityStatus(callResults
				.getRetStatus());
		latitude = callResults.getLatitude();
		longitude = callResults.getLongitude();
		horizontalAccuracy = callResults.getHorizontalAccuracy();

		imsAccessTime = callResults.getAccessTime();
		imsRetainabilityDuration = callResults.getRetDuration();
	}

	/**
	 * Rebuilds a report by reading values in exactly the order writeToParcel wrote them, so any
	 * change on one side must be mirrored on the other.
	 */
	private CallReport(Parcel in) {
		ClassLoader loader = CallReport.class.getClassLoader();
		// Roaming travels as a Byte, 1 for true and 0 for false, so any nonzero byte reads back as
		// true.
		roaming = ((Byte) in.readValue(loader)).byteValue() != 0;

		timestamp = (Long) in.readValue(loader);

		// Enums travel as ordinals and are decoded by indexing values(), so reordering or
		// inserting constants in these Types enums changes what an existing parcel decodes to.
		callDirection = Types.CallDirection.values()[(Integer) in.readValue(loader)];
		accessStatus = Types.CallAccessStatus.values()[(Integer) in.readValue(loader)];
		imsRetainabilityStatus = Types.RetainabilityStatus.values()[(Integer) in.readValue(loader)];

		// writeValue and readValue carry null, so absent coordinates, accuracy or durations come
		// back as null.
		latitude = (Double) in.readValue(loader);
		longitude = (Double) in.readValue(loader);
		horizontalAccuracy = (Double) in.readValue(loader);

		imsAccessTime = (Integer) in.readValue(loader);
		imsRetainabilityDuration = (Integer) in.readValue(loader);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeValue((byte) (roaming ? 1 : 0));

		dest.writeValue(timestamp);

		// Each enum field is read through ordinal(), so all three must be non-null before
		// parceling.
		dest.writeValue(callDirection.ordinal());
		dest.writeValue(accessStatus.ordinal());
		dest.writeValue(imsRetainabilityStatus.ordinal());

		dest.writeValue(latitude);
		dest.writeValue(longitude);
		dest.writeValue(horizontalAccuracy);

		dest.writeValue(imsAccessTime);
		dest.writeValue(imsRetainabilityDuration);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CallReport> CREATOR = new Parcelable.Creator<CallReport>() {
		@Override
		public CallReport createFromParcel(Parcel in) {
			return new CallReport(in);
		}

		@Override
		public CallReport[] newArray(int size) {
			return new CallReport[size];
		}
	};

	// ===========================================================
	// Methods
	// ===========================================================

	public static List findAll() {
		// No limit, newest first, no extra criteria.
		return find(null, true, null);
	}

	public static List findAll(int maxResults) {
		return find(maxResults, true, null);
	}

	public static List findAll(int maxResults, boolean latestFirst) {
		return find(maxResults, latestFirst, null);
	}

	/**
	 * Returns a raw List of CallReport, and an empty list rather than null when NxCore has no
	 * instance or no client is stored.
	 */
	public static List find(Integer maxResults, boolean latestFirst,
			CallReportCriteria criteria) {
		List res = null;

		NxCore nxCore = NxCore.getInstance();

		if (null == nxCore) {
			res = new ArrayList();
		} else {
			Client client = nxCore.persistence.persistenceDao.getClient();
			if (null == client) {
				res = new ArrayList();
			} else {
				WhereClause where = new WhereClause();
				// One criterion built on the dayCallResults table serves every equality condition
				// below, starting with the client's install id.
				Criterion clniC = nxCore.runtime.userReportsDatabase.dayCallResults.createCriterion();

				where.addAnd(clniC.equalTo(DayCallResults.INSTALL_ID,
						client.getInstallId()));
				// latestFirst only selects whether disable() or enable() is called on the where
				// clause, and WhereClause decides what that means for ordering.
				if (latestFirst) {
					where.disable();
				} else {
					where.enable();
				}

				// maxResults reaches setKey only when given, and null leaves the clause without
				// that setting.
				if (null != maxResults) {
					where.setKey(maxResults);
				}

				// Roaming and direction become query conditions ANDed with the install id, and a
				// null value in the criteria leaves that field unfiltered.
				if (null != criteria) {
					if (null != criteria.isRoaming()) {
						where.addAnd(clniC.equalTo(DayCallResults.ROAMING, criteria.isRoaming()));
					}

					if (null != criteria.getCallDirection()) {
						// Direction is converted twice: from the public enum to the core enum,
						// then from the core enum to its stored code.
						CallDirection coreCD = EnumMapper.toCoreCallDirection(criteria.getCallDirection());
						where.addAnd(clniC.equalTo(DayCallResults.DIRECTION, CallDirection.toCode(coreCD)));
					}
				}

				List calls = nxCore.runtime.userReportsDatabase.dayCallResults.findAll(where);

				// access and retainability status are filtered after loading
				if (null != criteria) {
					if (null != criteria.getCallAccessStatus()) {
						AccessStatus coreAS = EnumMapper.toCoreCallAccessStatus(criteria.getCallAccessStatus());
						// Walks backwards so a removal never shifts an element not yet visited:
						// with three rows, dropping index 1 leaves index 0 in place for the next
						// step.
						for (int i = calls.size() - 1; i >= 0; --i) {
							DayCallResults call = (DayCallResults) calls.get(i);
							if (call.getAccessStatus() != coreAS) {
								// A dropped row still goes to prepare, like the kept rows below,
								// so each loaded row reaches prepare exactly once.
								calls.remove(call);
								nxCore.runtime.userReportsDatabase.dayCallResults.prepare(call);
							}
						}
					}

					// Runs on what the access filter left, so a row survives only if it matches
					// both requested statuses.
					if (null != criteria.getRetainabilityStatus()) {
						RetainabilityStatus coreRS = EnumMapper.toCoreRetainabilityStatus(criteria.getRetainabilityStatus());
						for (int i = calls.size() - 1; i >= 0; --i) {
							DayCallResults call = (DayCallResults) calls.get(i);
							if (call.getRetStatus() != coreRS) {
								calls.remove(call);
								nxCore.runtime.userReportsDatabase.dayCallResults.prepare(call);
							}
						}
					}
				}

				res = new ArrayList<CallReport>();

				// Each surviving row is converted into a report before it is passed to prepare.
				for (Object obj : calls) {
					DayCallResults call = (DayCallResults) obj;
					CallReport report = new CallReport(call);
					res.add(report);
					nxCore.runtime.userReportsDatabase.dayCallResults.prepare(call);
				}
			}
		}

		return res;
	}

	/**
	 * @return true if the user was in roaming when the call happened.
	 */
	public boolean wasInRoaming() {
		return roaming;
	}

	/**
	 * @return the timestamp of the call.
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the direction of the call (see {@link Types.CallDirection})
	 */
	public Types.CallDirection getCallDirection() {
		return callDirection;
	}

	/**
	 * @return the access status of the call (see {@link Types.CallAccessStatus})
	 */
	public Types.CallAccessStatus getAccessStatus() {
		return accessStatus;
	}

	/**
	 * @return the retainability status of the call (see {@link Types.RetainabilityStatus})
	 */
	public Types.RetainabilityStatus getRetainabilityStatus() {
		return imsRetainabilityStatus;
	}

	/**
	 * @return the location recorded for the call; its values may be null.
	 */
	public Location getLocation() {
		// A new Location is built from the three stored values on every call.
		Location location = new Location(latitude, longitude, horizontalAccuracy);
		return location;
	}

	/**
	 * @return the access time of the call.
	 */
	public Integer getAccessTime() {
		return imsAccessTime;
	}

	/**
	 * @return the retainability duration of the call; may be null.
	 */
	public Integer getRetainatibilityDuration() {
		return imsRetainabilityDuration;
	}

}
