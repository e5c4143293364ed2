/*
 * Hosts a three-tab pager for sending feedback, browsing report history and viewing reports on a
 * map, and routes the fragments' callbacks to other screens or dialogs. FeedbackPagerAdapter
 * creates the tab fragments and stores them in the package-private fields, which
 * FeedbackPageListener reads to track screen views. Choosing an event item opens
 * FeedbackSendFormActivity, choosing map pins opens FeedbackMapPinDetailActivity, and choosing a
 * history report with coordinates shows a position dialog. Map load starts and finishes are posted
 * to a handler and counted in pendingRequests, so the progress indicator stays up while any load
 * is outstanding.
 */
package ch.dorlevan.nxdroid.app.ui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.SectionActivity;
import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.history.HistoryFragment;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.history.ReportSelectionListener;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.position.PositionDialogFragment;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.map.FeedbackMapCallbacks;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.map.FeedbackMapFragment;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackEventItem;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackEventItemListener;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackSendFormFragment;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackSendFormListener;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackSubmitFragment;
import ch.dorlevan.nxdroid.lib.Location;
import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;
import ch.dorlevan.nxdroid.views.tabs.CustomViewPager;
import ch.dorlevan.nxdroid.views.tabs.SlidingTabLayout;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FeedbackActivity extends SectionActivity implements FeedbackMapCallbacks, ReportSelectionListener,
		FeedbackEventItemListener, FeedbackSendFormListener {

	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private FeedbackPagerAdapter pagerAdapter;
	private FeedbackSendFormFragment sendFormFragment;
	/**
	 * Set by FeedbackPagerAdapter.getItem when the pager creates the tab; stays null until then,
	 * which FeedbackPageListener checks.
	 */
	FeedbackSubmitFragment submitFragment;
	HistoryFragment historyFragment;
	FeedbackMapFragment mapFragment;
	/**
	 * Created with the activity, so posted progress tasks run one at a time, in post order, on the
	 * looper of the thread that built the activity.
	 */
	private Handler handler = new Handler();
	/**
	 * Number of map loads started but not yet finished; changed only by ShowProgressTask and
	 * HideProgressTask.
	 */
	AtomicInteger pendingRequests = new AtomicInteger(0);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("NxDroid", "Activity:onCreate. savedInstanceState -> " + savedInstanceState);

		setContentView(R.layout.feedback_view);

		// custom action bar
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.Toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.topbar_goback);

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);

		pagerAdapter = new FeedbackPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		((CustomViewPager) viewPager).init();

		tabLayout = (SlidingTabLayout) this.findViewById(R.id.sliding_tabs);
		tabLayout.distributeEvenly();
		tabLayout.hideScrollbar();
		tabLayout.setCustomTabColorizer(new FeedbackTabColorizer(this));
		tabLayout.setViewPager(viewPager);

		// Tracks the opening tab here, since the page listener reports only later page changes.
		NxDroidApp.trackScreen("Segnalazioni_Invia", this);

		tabLayout.setOnPageChangeListener(new FeedbackPageListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onEventItemSelected(FeedbackEventItem eventItem) {
		// Open feedback send form
		Intent intent = new Intent(this, FeedbackSendFormActivity.class);
		intent.putExtra(FeedbackSendFormActivity.EXTRA_FEEDBACK_ITEM, eventItem);
		startActivity(intent);
	}

	@Override
	public final void onReportSelected(UserFeedbackReport report) {
		Location loc = report.getLocation();
		// Reports without a location, or with either coordinate missing, are ignored, so the
		// dialog only opens for a full position.
		if (loc == null || loc.getLatitude() == null || loc.getLongitude() == null) {
			return;
		}

		PositionDialogFragment dialog = PositionDialogFragment.newInstance(report);
		dialog.show(getSupportFragmentManager(), "feedback_map_position_fragment");
	}

	@Override
	public final void onPinsSelected(List reportPins) {
		Intent intent = new Intent(this, FeedbackMapPinDetailActivity.class);
		intent.putParcelableArrayListExtra(FeedbackMapPinDetailActivity.EXTRA_FEEDBACK_ITEM,
				(ArrayList) reportPins);
		startActivity(intent);
	}

	@Override
	public final void showThankYouDialog() {
		// Remove sendFormfragment
		if (sendFormFragment != null) {
			this.getSupportFragmentManager().popBackStack();
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			sendFormFragment = null;
		}
		// Show dialog
		ButtonDialog dialogFragment = ButtonDialog.newInstance(R.string.thank_feedback);
		dialogFragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public final void onLoadingStarted() {
		// Posted rather than run directly, so the counter and indicator change only on the
		// handler's thread; for example, start, start, finish leaves the count at 1 and the
		// indicator visible.
		handler.post(new ShowProgressTask(this));
	}

	@Override
	public final void onLoadingFinished() {
		handler.post(new HideProgressTask(this));
	}

}
