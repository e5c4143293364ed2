package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;
import ch.dorlevan.nxdroid.app.ui.feedback.FeedbackActivity;
import ch.dorlevan.nxdroid.app.ui.feedback.FeedbackSendFormActivity;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map.PositionMapFragment;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackCategory;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackType;
import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import com.google.android.gms.maps.model.LatLng;

import it.wind.windnet.R;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.CoreRule;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitTest {
	@Rule public CoreRule rule = new CoreRule();

	/**
	 * Without a feedback licence the tab shows the warning; a report sent from the form with a
	 * picked date and map position is thanked for but not stored.
	 */
	@Test
	public void sendWithDateAndMapPositionIsRefusedByTheLicence() throws Exception {
		Sdk.home(rule);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View tab = null;
		for (Fragment f : feedback.getSupportFragmentManager().getFragments())
			if (f instanceof FeedbackSubmitFragment)
				tab = ((FeedbackSubmitFragment) f).contentView;
		assertEquals(feedback.getString(R.string.no_qoe_licences), ((TextView) tab.findViewById(R.id.WarningMsg)).getText().toString());
		assertEquals(View.GONE, tab.findViewById(R.id.FeedbackCategoryContainer).getVisibility());

		feedback.onEventItemSelected(new FeedbackEventItem(UserFeedbackType.SlowConnection, UserFeedbackCategory.Data));
		FeedbackSendFormActivity send = Robolectric.buildActivity(FeedbackSendFormActivity.class,
				shadowOf(feedback).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		FeedbackSendFormFragment form = (FeedbackSendFormFragment) send.getSupportFragmentManager().findFragmentById(R.id.MainContainer);

		form.calendarOption.performClick();
		Dialog calendar = ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) calendar.findViewById(R.id.DatePicker)).updateDate(yesterday.get(Calendar.YEAR),
				yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		calendar.findViewById(R.id.SetDateTime).performClick();
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(form.dateTime);
		assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), picked.get(Calendar.DAY_OF_YEAR));
		assertTrue(form.calendarOption.isSelected());

		form.mapOption.performClick();
		ShadowLooper.idleMainLooper();
		Fragment picker = form.getChildFragmentManager().findFragmentByTag("feedback_map_position_picker_fragment");
		PositionMapFragment map = (PositionMapFragment) picker.getChildFragmentManager().findFragmentById(R.id.MapContainer);
		map.getMap().tap(new LatLng(45.07, 7.68));
		picker.getView().findViewById(R.id.Ok).performClick();
		assertEquals(45.07, form.position.latitude, 0);
		assertEquals(7.68, form.position.longitude, 0);
		assertTrue(form.mapOption.isSelected());

		form.getView().findViewById(R.id.Send).performClick();
		ShadowLooper.idleMainLooper();
		boolean thanked = false;
		for (Fragment f : send.getSupportFragmentManager().getFragments())
			thanked |= f instanceof ButtonDialog && f.isAdded();
		assertTrue(thanked);
		assertEquals(0, UserFeedbackReport.findAll().size());
	}
}
