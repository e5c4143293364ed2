package ch.dorlevan.nxdroid.app.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.feedback.FeedbackActivity;
import ch.dorlevan.nxdroid.app.ui.feedback.FeedbackMapPinDetailActivity;
import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.FeedbackType;
import ch.dorlevan.nxdroid.core.persistence.entities.FeedbackReport;

import com.google.android.gms.maps.model.Marker;

import it.wind.windnet.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.CoreRule;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMapTest {
	@Rule public CoreRule rule = new CoreRule();

	/** Three stored reports a few metres apart make one cluster pin; its info window opens the pin detail with the three. */
	@Test
	public void storedReportsClusterAndOpenPinDetail() throws Exception {
		Sdk.home(rule);
		for (int i = 0; i < 3; i++)
			Sdk.storeFeedback(rule.core, FeedbackType.SlowConnection, EventCategory.Data, 1700000000000L + i * 60000, 45.46 + i * 0.0001, 9.19);

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		MapFragment map = showMap(feedback);
		Marker pin = map.getMap().getMarkers().get(0);
		assertEquals(feedback.getString(R.string.multiple_events), pin.getTitle());
		assertEquals(String.format(feedback.getString(R.string.feedback_events_format), 3), pin.getSnippet());

		map.getMap().tapMarker(pin);
		assertEquals(pin.getSnippet(), ((TextView) map.getMap().getInfoWindow().findViewById(R.id.Snippet)).getText().toString());
		map.getMap().tapInfoWindow();
		Intent detail = shadowOf(feedback).getNextStartedActivity();
		assertEquals(FeedbackMapPinDetailActivity.class.getName(), detail.getComponent().getClassName());

		FeedbackMapPinDetailActivity pins = Robolectric.buildActivity(FeedbackMapPinDetailActivity.class, detail).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) pins.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
	}

	/**
	 * After MAPPA, INVIA and MAPPA again (the map tab's view destroyed and made anew), a tap on the pin still opens the
	 * pin detail; a report without a position gets no pin and the tab's warning says so.
	 */
	@Test
	public void pinOpensDetailAfterATabChange() throws Exception {
		Sdk.home(rule);
		Sdk.storeFeedback(rule.core, FeedbackType.SlowConnection, EventCategory.Data, 1700000000000L, 45.46, 9.19);
		FeedbackReport unplaced = (FeedbackReport) rule.core.runtime.userReportsDatabase.feedbackReports.createEntity();
		unplaced.setTimestamp("1700000060000");
		unplaced.setFeedbackEvent(FeedbackType.SlowConnection);
		unplaced.setFeedbackType(EventCategory.Data);
		unplaced.setInstallId(rule.core.persistence.persistenceDao.getCurrentClient().getInstallId());
		unplaced.setSessionId(1);
		rule.core.runtime.userReportsDatabase.feedbackReports.cacheEntry(unplaced);
		rule.core.runtime.userReportsDatabase.feedbackReports.prepare(unplaced);

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		showMap(feedback);
		((ViewPager) feedback.findViewById(R.id.viewpager)).setCurrentItem(0);
		ShadowLooper.idleMainLooper();
		MapFragment map = showMap(feedback);
		final TextView warning = (TextView) map.getParentFragment().getView().findViewById(R.id.WarningMsg);
		// the new view's warning shows once the reload that resuming the tab starts has ended
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return warning.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(feedback.getString(R.string.missing_locations), warning.getText().toString());

		map.getMap().tapMarker(map.getMap().getMarkers().get(0));
		map.getMap().tapInfoWindow();
		Intent detail = shadowOf(feedback).getNextStartedActivity();
		assertNotNull("no pin detail opened", detail);
		assertEquals(FeedbackMapPinDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	/** Selects the MAPPA tab and waits for its one pin. */
	private static MapFragment showMap(FeedbackActivity feedback) throws Exception {
		((ViewPager) feedback.findViewById(R.id.viewpager)).setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		final MapFragment map = mapOf(feedback);
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMap().getMarkers().size() == 1;
			}
		});
		return map;
	}

	private static MapFragment mapOf(FeedbackActivity feedback) {
		for (Fragment tab : (List<Fragment>) feedback.getSupportFragmentManager().getFragments())
			if (tab != null && tab.getChildFragmentManager().getFragments() != null)
				for (Fragment child : (List<Fragment>) tab.getChildFragmentManager().getFragments())
					if (child instanceof MapFragment)
						return (MapFragment) child;
		throw new AssertionError("no map");
	}
}
