/*
 * Shows the feedback send form for one event item as a standalone screen. The item comes from the
 * intent, a FeedbackSendFormFragment built from it fills the main container, and the thank-you
 * dialog closes the activity when its positive button is pressed.
 */
package ch.dorlevan.nxdroid.app.ui.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import ch.dorlevan.nxdroid.app.SectionActivity;
import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackEventItem;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackSendFormFragment;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackSendFormListener;

import it.wind.windnet.R;

public class FeedbackSendFormActivity extends SectionActivity implements FeedbackSendFormListener {

	public static String EXTRA_FEEDBACK_ITEM = "feedback_item";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_send_view);

		final Bundle extras = getIntent().getExtras();
		// The intent must carry the item under this key, as FeedbackActivity.onEventItemSelected
		// does; if the intent has no extras, this call throws.
		FeedbackEventItem eventItem = (FeedbackEventItem) extras.getParcelable(EXTRA_FEEDBACK_ITEM);

		Fragment sendFormFragment = FeedbackSendFormFragment.newInstance(eventItem);

		this.getSupportFragmentManager().beginTransaction().replace(R.id.MainContainer, sendFormFragment).commit();

		// custom action bar
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.Toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.topbar_goback);
	}

	@Override
	public final void showThankYouDialog() {
		// Show dialog
		ButtonDialog dialogFragment = ButtonDialog.newInstance(R.string.thank_feedback);
		dialogFragment.show(getSupportFragmentManager(), null);
		// FinishOnClickListener finishes this activity, returning to the screen that started it.
		dialogFragment.setPositiveListener(new FinishOnClickListener(this));
	}

}
