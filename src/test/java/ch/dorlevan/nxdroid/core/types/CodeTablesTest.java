package ch.dorlevan.nxdroid.core.types;

import static org.junit.Assert.assertEquals;

import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.FeedbackType;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationProvider;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationSource;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.Test;

/**
 * The databases store these enums as integer codes: each value must come back from its own code.
 */
public class CodeTablesTest {

	@SafeVarargs
	private static <E extends Enum<E>> void roundTrip(E[] values, Function<E, Integer> to, Function<Integer, E> from, E... lossy) {
		List<E> skip = Arrays.asList(lossy);
		for (E value : values)
			if (!skip.contains(value))
				assertEquals(value, from.apply(to.apply(value)));
	}

	@Test public void callDirection() { roundTrip(CallDirection.values(), CallDirection::toCode, CallDirection::fromCode); }
	@Test public void status() { roundTrip(Status.values(), Status::toCode, Status::fromCode); }
	@Test public void license() { roundTrip(License2.values(), License2::toCode, License2::fromCode); }
	@Test public void jobStatus() { roundTrip(JobStatus.values(), JobStatus::toCode, JobStatus::fromCode); }
	@Test public void taskStatus() { roundTrip(TaskStatus.values(), TaskStatus::toCode, TaskStatus::fromCode); }
	@Test public void testType() { roundTrip(TestType.values(), TestType::toCode, TestType::fromCode); }
	@Test public void sessionEvent() { roundTrip(SessionEvent.values(), SessionEvent::toCode, SessionEvent::fromCode); }
	@Test public void issue() { roundTrip(Issue.values(), Issue::toCode, Issue::fromCode); }
	@Test public void notificationReason() { roundTrip(NotificationReason.values(), NotificationReason::toId, NotificationReason::fromId); }
	@Test public void netDirection() { roundTrip(NetDirection.values(), NetDirection::toParcelValue, NetDirection::fromParcelValue); }
	@Test public void connectionType() { roundTrip(ConnectionType.values(), ConnectionType::toParcel, ConnectionType::fromParcel); }
	@Test public void connectivityType() { roundTrip(ConnectivityType.values(), ConnectivityType::toParcel, ConnectivityType::fromParcel); }
	@Test public void networkType() { roundTrip(NetworkType.values(), NetworkType::toBitmask, NetworkType::fromBitmask); }
	@Test public void locationSource() { roundTrip(LocationSource.values(), LocationSource::toCode, LocationSource::fromCode, LocationSource.unknown); }
	@Test public void locationProvider() { roundTrip(LocationProvider.values(), LocationProvider::toCode, LocationProvider::fromCode, LocationProvider.unknown); }
	@Test public void eventCategory() { roundTrip(EventCategory.values(), EventCategory::toCode, EventCategory::fromCode); }
	@Test public void feedbackType() { roundTrip(FeedbackType.values(), FeedbackType::toCode, FeedbackType::fromCode); }

	/** Moc and Mtc have their own tables; statuses that cannot occur in a direction are left out. */
	@Test public void accessStatusPerDirection() {
		roundTrip(AccessStatus.values(), s -> AccessStatus.toParcelValue(CallDirection.Moc, s), c -> AccessStatus.fromParcelValue(CallDirection.Moc, c),
				AccessStatus.IncomingMissed, AccessStatus.IncomingRejected);
		roundTrip(AccessStatus.values(), s -> AccessStatus.toParcelValue(CallDirection.Mtc, s), c -> AccessStatus.fromParcelValue(CallDirection.Mtc, c),
				AccessStatus.BBusy, AccessStatus.CancelAfterNoAlerting);
	}

	@Test public void retainabilityStatusPerDirection() {
		roundTrip(RetainabilityStatus.values(), s -> RetainabilityStatus.toParcelValue(CallDirection.Moc, s), c -> RetainabilityStatus.fromParcelValue(CallDirection.Moc, c));
		roundTrip(RetainabilityStatus.values(), s -> RetainabilityStatus.toParcelValue(CallDirection.Mtc, s), c -> RetainabilityStatus.fromParcelValue(CallDirection.Mtc, c),
				RetainabilityStatus.BReject, RetainabilityStatus.NoAnswer);
	}
}
