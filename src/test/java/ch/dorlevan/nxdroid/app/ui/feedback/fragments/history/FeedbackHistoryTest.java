package ch.dorlevan.nxdroid.app.ui.feedback.fragments.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.feedback.FeedbackActivity;
import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.FeedbackType;

import it.wind.windnet.R;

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
public class FeedbackHistoryTest {
	@Rule public CoreRule rule = new CoreRule();

	/** The history tab lists the stored reports newest first; a row opens the report's position dialog. */
	@Test
	public void listsStoredReportsNewestFirstAndOpensPosition() throws Exception {
		Sdk.home(rule);
		Sdk.storeFeedback(rule.core, FeedbackType.DropCall, EventCategory.Voice, 1700000000000L, 45.0, 9.0);
		Sdk.storeFeedback(rule.core, FeedbackType.SlowConnection, EventCategory.Data, 1700000600000L, 45.5, 9.5);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		HistoryFragment history = null;
		for (Fragment f : feedback.getSupportFragmentManager().getFragments())
			if (f instanceof HistoryFragment)
				history = (HistoryFragment) f;
		final HistoryFragment tab = history;
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				Fragment list = tab.getChildFragmentManager().findFragmentById(R.id.FeedbackSummaryContainer);
				return list != null && list.getView() != null && ((ListView) list.getView().findViewById(android.R.id.list)).getCount() == 2;
			}
		});
		ListView list = (ListView) tab.getChildFragmentManager().findFragmentById(R.id.FeedbackSummaryContainer).getView()
				.findViewById(android.R.id.list);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals(feedback.getString(R.string.slow_connection), ((TextView) newest.findViewById(R.id.Feedback)).getText().toString());
		assertEquals(feedback.getString(R.string.data), ((TextView) newest.findViewById(R.id.Type)).getText().toString());
		assertEquals(feedback.getString(R.string.drop_call),
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Feedback)).getText().toString());

		newest.findViewById(R.id.MainRowContainer).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(feedback.getSupportFragmentManager().findFragmentByTag("feedback_map_position_fragment").isAdded());
	}
}
