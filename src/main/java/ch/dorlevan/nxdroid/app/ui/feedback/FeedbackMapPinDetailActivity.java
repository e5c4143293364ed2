/*
 * Shows the map pins chosen on the feedback map as a list, placing a FeedbackListFragment built
 * from the intent's parcelable list into the main container and setting up the back-navigating
 * toolbar.
 */
package ch.dorlevan.nxdroid.app.ui.feedback;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import ch.dorlevan.nxdroid.app.SectionActivity;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.history.FeedbackListFragment;

import it.wind.windnet.R;

import java.util.ArrayList;

public class FeedbackMapPinDetailActivity extends SectionActivity {

	public static String EXTRA_FEEDBACK_ITEM = "feedback_item";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_detail_view);

		Bundle extras = getIntent().getExtras();
		// Needs the extras that FeedbackActivity.onPinsSelected sets; if the intent carries no
		// extras at all, this call throws.
		ArrayList list = extras.getParcelableArrayList(EXTRA_FEEDBACK_ITEM);

		android.support.v4.app.Fragment detailFragment = FeedbackListFragment.newInstance(list);

		this.getSupportFragmentManager().beginTransaction().replace(R.id.MainContainer, detailFragment).commit();

		// custom action bar
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.Toolbar);
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.topbar_goback);
	}

}
