/*
 * Shows one feedback category as a header, titled from the data or telephony string, followed by
 * one FeedbackRowFragment for each feedback type, with only the last row flagged to show its
 * bottom border. The category and types come from newInstance as plain fields. After recreation
 * they are rebuilt from the ordinals that onSaveInstanceState stored. Rows are added only while
 * the item container is empty, so restored child rows are reused.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorlevan.nxdroid.lib.Types.UserFeedbackCategory;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackType;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.List;

public final class FeedbackCategoryFragment extends Fragment {
	private UserFeedbackCategory category;
	private List<UserFeedbackType>types;
	
	/**
	 * The values are held in plain fields, not arguments, so after recreation they come back only
	 * through the state saved by onSaveInstanceState.
	 */
	public static FeedbackCategoryFragment newInstance(UserFeedbackCategory cat, List<UserFeedbackType>types) {
		FeedbackCategoryFragment f = new FeedbackCategoryFragment();

		f.category = cat;
		f.types = types;
		
		return f;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		if (savedInstanceState != null){
			int categoryCode = savedInstanceState.getInt("category_key");
			// Ordinals map back through values(), so the enum order must be the same when the
			// state is read as when it was written.
			category = UserFeedbackCategory.values()[categoryCode];

			types = new ArrayList<UserFeedbackType>();

			ArrayList<Integer> li = savedInstanceState
					.getIntegerArrayList("event_list_key");
			// A missing list leaves types empty, so no rows are added below.
			if (li != null) {
				for (Integer code : li) {
					types.add(UserFeedbackType.values()[code]);
				}
			}
		}
		
		//////
		// Infla
		/////

		View contentView = inflater.inflate(R.layout.feedback_list_header_fragment, container, false);

		//////
		// Riporta vista
		//////
		
		String categoryName = "";
		// A category other than Data or Voice keeps the empty title.
		if (category == UserFeedbackCategory.Data){
			categoryName = getString(R.string.data); //Data
		} else if (category == UserFeedbackCategory.Voice){
			categoryName = getString(R.string.telephony);
		}
		
		TextView tv = (TextView)contentView.findViewById(R.id.Title);
		tv.setText(categoryName);
		
		// After recreation the child fragment manager has already restored the rows, and adding
		// them again would show each row twice.
		if (getChildFragmentManager().findFragmentById(R.id.FeedbackItemContainer) == null){
			int eventCount = types != null ? types.size() : 0;
			FragmentTransaction t = getChildFragmentManager().beginTransaction();
			
			// Example: with four types, indices 0 to 2 pass false and index 3 passes true, so only
			// the fourth row shows its border; a single type gives one row that has the border.
			for (int i = 0; i < eventCount; i++) {
				if (i == eventCount - 1) {
					// Last row, add the bottom border
					t.add(R.id.FeedbackItemContainer,
							FeedbackRowFragment.newInstance(category, types.get(i), true));
				} else {
					t.add(R.id.FeedbackItemContainer,
							FeedbackRowFragment.newInstance(category, types.get(i), false));
				}
			}
			
			t.commit();
		}
		
		return contentView;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The category and each type are stored as ordinals under the same keys that onCreateView
		// reads.
		outState.putInt("category_key", category.ordinal());
		
		ArrayList<Integer>li = new ArrayList<Integer>();
		for (UserFeedbackType fb : types){
			li.add(fb.ordinal());
		}
		outState.putIntegerArrayList("event_list_key", li);
	}	
	
}
