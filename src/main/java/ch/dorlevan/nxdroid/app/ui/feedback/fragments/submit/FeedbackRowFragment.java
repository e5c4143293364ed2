/*
 * Shows one clickable row titled with its feedback type and, for the last row, a visible bottom
 * border. Clicks go through RowClickListener to the host activity. Category, type and the last-row
 * flag are set by newInstance and, after recreation, are restored from the state that
 * onSaveInstanceState saves.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorlevan.nxdroid.lib.Types.UserFeedbackCategory;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackType;

import it.wind.windnet.R;

public final class FeedbackRowFragment extends Fragment {
	private UserFeedbackCategory category;
	private boolean lastItem = false;
	private UserFeedbackType type;
	
	public static FeedbackRowFragment newInstance(UserFeedbackCategory cat, UserFeedbackType type, boolean lastItem){
		FeedbackRowFragment f = new FeedbackRowFragment();
		
		f.category = cat;
		f.lastItem = lastItem;
		f.type = type;
		
		return f;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View contentView = inflater.inflate(R.layout.feedback_list_row_fragment, container, false);
	
		// Saved values replace the fields, which are unset when the framework recreates the
		// fragment through its no-argument constructor.
		if (savedInstanceState !=null){
			
			int categoryCode = savedInstanceState.getInt("category_key");
			category = UserFeedbackCategory.values()[categoryCode];
			
			int typeKey = savedInstanceState.getInt("type_key");
			type = UserFeedbackType.values()[typeKey];
			
			lastItem = savedInstanceState.getBoolean("last_item_key");
		}
		
		// A fresh item is built each time the view is created, and it is the object the click
		// later hands to the host activity.
		FeedbackEventItem feedItem = new FeedbackEventItem(type, category);
		
		TextView tv = (TextView)contentView.findViewById(R.id.Title);
		tv.setText(feedItem.getTitle(getActivity()));
		
		// The border is only ever made visible here, so for the other rows the layout's default
		// visibility decides whether it shows.
		if (lastItem) {
			contentView.findViewById(R.id.BottomBorder).setVisibility(View.VISIBLE);
		}
		

		contentView.setOnClickListener(new RowClickListener(this, feedItem));
		
		return contentView;
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("type_key", type.ordinal());
		outState.putBoolean("last_item_key", lastItem);
		
		outState.putInt("category_key", category.ordinal());
	}	
}
