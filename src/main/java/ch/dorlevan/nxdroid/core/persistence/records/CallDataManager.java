/*
 * Stores and queries per-day call records for the current client in the dayCallResults table.
 * recordCall adds one row per finished call, and countCallsBetween sums the usage duration of
 * outgoing calls over a day range. resetCallCounts zeroes that usage so earlier calls stop
 * counting, and deleteOldCallData prunes rows older than three months. Days are keyed as year *
 * 1000 + day of year, so keys sort in calendar order across year ends. The shared calendar is only
 * touched while the dayCallResults lock is held. Each method does nothing, or returns 0, when
 * there is no current client.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.DayCallResults;
import ch.dorlevan.nxdroid.core.service.call.CallSnapshots;
import ch.dorlevan.nxdroid.core.service.call.CallSnapshot;
import ch.dorlevan.nxdroid.core.service.call.CallState;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.DayCallSummary;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public final class CallDataManager {

	private NxCore core = NxCore.getInstance();

	/**
	 * Reused by every method to turn times into a year and a day of year. GregorianCalendar is
	 * mutable and not thread-safe, so each use below sits inside the dayCallResults lock.
	 */
	private GregorianCalendar calendar;
	private SimpleDateFormat dateFormat;

	public CallDataManager() {
		this.calendar = new GregorianCalendar();
		this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	}

	/**
	 * Sums the retDuration of the DayCallSummary built from each matching row and returns that sum
	 * divided by 1000. A row counts only if it is an outgoing (Moc) row of this install, has the
	 * given roaming state, falls in the inclusive day range and has a positive usage duration.
	 * Both dates are reduced to whole days, so the time of day is ignored.
	 */
	public final int countCallsBetween(Date startDate, Date endDate,
			boolean roaming) {
		int total = 0;

		int startDayId, startYear, endDayId, endYear;
		// The lock only guards the shared calendar; the query further down runs outside it.
		synchronized (core.runtime.userReportsDatabase.dayCallResults) {
			calendar.setTime(startDate);
			startDayId = calendar.get(Calendar.DAY_OF_YEAR);
			startYear = calendar.get(Calendar.YEAR);
			calendar.setTime(endDate);
			endDayId = calendar.get(Calendar.DAY_OF_YEAR);
			endYear = calendar.get(Calendar.YEAR);
		}

		Client client = core.persistence.persistenceDao.getCurrentClient();
		if (client != null) {
			Criterion criterion = core.runtime.userReportsDatabase.dayCallResults.createCriterion();
			// Day 45 of year Y becomes the key Y * 1000 + 45. A day of year never exceeds 366, so
			// a range from day 360 of Y to day 5 of Y + 1 still compares correctly as integers.
			WhereClause where = new WhereClause();
			
			where.addAnd(criterion.equalTo(DayCallResults.INSTALL_ID, client.getInstallId()));
			where.addAnd(criterion.greaterOrEqual(DayCallResults.DAY_ID, startYear * 1000 + startDayId));
			where.addAnd(criterion.lessOrEqual(DayCallResults.DAY_ID, endYear * 1000 + endDayId));
			where.addAnd(criterion.equalTo(DayCallResults.ROAMING, roaming));
			where.addAnd(criterion.greaterThan(DayCallResults.RET_DURATION_FOR_MY_USAGE, 0));

			where.addAnd(criterion.equalTo(DayCallResults.DIRECTION, CallDirection.toCode(CallDirection.Moc)));

			// Rows whose usage duration was zeroed by resetCallCounts fail the greater-than-zero
			// test and drop out of the sum, although they are not deleted.
			List<DayCallResults> dayCalls = core.runtime.userReportsDatabase.dayCallResults.findAll(where);

			for (DayCallResults dayCallResults : dayCalls) {
				DayCallSummary summary = new DayCallSummary(dayCallResults);
				total += summary.retDuration;
			}
		}

		// Integer division truncates, so a sum of 2999 gives 2.
		return (total / 1000);
	}

	/**
	 * Zeroes retDurationForMyUsage on every row of the current install and leaves retDuration and
	 * the rows themselves in place. countCallsBetween then starts again from zero. Changes go
	 * through cacheEntry only and are not flushed here.
	 */
	public final void resetCallCounts() {
		synchronized (core.runtime.userReportsDatabase.dayCallResults) {
			Client client = core.persistence.persistenceDao.getCurrentClient();
			if (client != null) {
				DayCallResults template = (DayCallResults) core.runtime.userReportsDatabase.dayCallResults.createEntity();
				template.setInstallId(client.getInstallId());

				List<DayCallResults> records = core.runtime.userReportsDatabase.dayCallResults.findRelated(template);
				for (DayCallResults records1 : records) {
					records1.setRetDurationForMyUsage(0);
					core.runtime.userReportsDatabase.dayCallResults.cacheEntry(records1);
				}
			}
		}
	}

	public final void deleteOldCallData(int currentDayId, int currentYear) {
		synchronized (core.runtime.userReportsDatabase.dayCallResults) {
			Client client = core.persistence.persistenceDao.getCurrentClient();
			if (client != null) {
				// Starts from the current time, so every field other than year and day of year
				// comes from now, then pins the given year and day.
				calendar.setTime(new Date(System.currentTimeMillis()));
				calendar.set(Calendar.YEAR, currentYear);
				calendar.set(Calendar.DAY_OF_YEAR, currentDayId);
				// Going back three months from day 100 of a non-leap year lands on day 10, giving
				// the key Y * 1000 + 10. Day 45 rolls back into year Y - 1, giving a key below Y *
				// 1000.
				calendar.add(Calendar.MONTH, -3);

				int oldDate = calendar.get(Calendar.YEAR) * 1000
						+ calendar.get(Calendar.DAY_OF_YEAR);

				core.config.logger.log(
						"Delete old call data until: "
								+ dateFormat.format(calendar.getTime()));

				Criterion criterion = core.runtime.userReportsDatabase.dayCallResults.createCriterion();
				WhereClause where = new WhereClause();
				where.addAnd(criterion.equalTo(DayCallResults.INSTALL_ID, client.getInstallId()));
				where.addAnd(criterion.lessThan(DayCallResults.DAY_ID, oldDate));

				// Only rows strictly older than the cutoff day are removed; the cutoff day itself
				// is kept.
				List<DayCallResults> dayCalls = core.runtime.userReportsDatabase.dayCallResults.findAll(where);

				for (DayCallResults dayCallResults : dayCalls) {
					core.runtime.userReportsDatabase.dayCallResults.remove(dayCallResults);
				}

			}
		}
	}

	/**
	 * Builds one row from a finished call's snapshots and caches it. The row's day comes from the
	 * call's start time, not from the time this method runs.
	 */
	public final void recordCall(CallSnapshots snapshots) {
		synchronized (core.runtime.userReportsDatabase.dayCallResults) {
			Client client = core.persistence.persistenceDao.getCurrentClient();
			if (client != null) {
				CallSnapshot sessionSnapshot;
				// Outgoing calls use the Dialing snapshot and every other direction uses the
				// Incoming one; either lookup may return null.
				if (snapshots.direction == CallDirection.Moc) {
					sessionSnapshot = snapshots.snapshotFor(CallState.Dialing);
				} else {
					sessionSnapshot = snapshots.snapshotFor(CallState.Incoming);
				}

				calendar.setTimeInMillis(snapshots.startTime);
				int year = calendar.get(Calendar.YEAR);
				// Same key scheme as countCallsBetween: year * 1000 + day of year.
				int dayId = calendar.get(Calendar.DAY_OF_YEAR) + year * 1000;

				DayCallResults record = (DayCallResults) core.runtime.userReportsDatabase.dayCallResults.createEntity();

				record.setInstallId(client.getInstallId());
				record.setInitTimestamp(snapshots.startTime);
				record.setDayId(dayId);

				// When there is no snapshot for that state, latitude and longitude are left at the
				// entity's defaults.
				if (sessionSnapshot != null) {
					record.setLatitude(sessionSnapshot.signalLevel);
					record.setLongitude(sessionSnapshot.errorRate);
				}

				record.setDirection(snapshots.direction);

				record.setAccessStatus(snapshots.accessStatus);
				record.setAccessTime(snapshots.accessDuration);

				if (snapshots.connectTime != null) {
					record.setActiveTime(snapshots.connectTime.intValue());
				}

				// Retainability status and both durations are only set for calls whose access
				// succeeded; for failed accesses they keep the entity's defaults.
				if (snapshots.accessStatus == AccessStatus.Ok) {
					record.setRetStatus(snapshots.retainabilityStatus);
					record.setRetDuration(snapshots.retainDuration);
					record.setRetDurationForMyUsage(snapshots.retainDuration);
				}
				// Roaming is read from the connectivity monitor at recording time, not taken from
				// the call's own state.
				record.setRoaming(core.utilities.connectivityMonitor.isRoaming());

				core.runtime.userReportsDatabase.dayCallResults.cacheEntry(record);
			}
		}
	}
}
