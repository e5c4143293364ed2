/*
 * Opens the map position picker as a child dialog of the form, passing the fragment as target so
 * the picked point comes back through onPositionPicked, and the item's description for screen
 * tracking.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.view.View;

import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map.PositionPickerDialogFragment;

final class MapOptionListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	MapOptionListener(FeedbackSendFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		String type = fragment.item.getDescription();
		PositionPickerDialogFragment dialog = PositionPickerDialogFragment
				.newInstance(fragment, type);
		dialog.show(fragment.getChildFragmentManager(),
				"feedback_map_position_picker_fragment");
	}

}
