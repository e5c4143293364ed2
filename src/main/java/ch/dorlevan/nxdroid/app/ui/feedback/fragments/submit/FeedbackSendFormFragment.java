/*
 * Shows the feedback form for one event item and holds the user's choices in package-private
 * fields: dateTime (null for Now), position (null unless a map point was picked) and indoor. The
 * listener classes of this package write these fields and SendButtonListener reads them. onAttach
 * must succeed so that listener is set, and item must come from newInstance or the saved state
 * before onCreateView reads its title. The option views exist only after onCreateView, and every
 * listener relies on them. The form starts as Now, Here and Outdoor.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map.PositionListener;

import com.google.android.gms.maps.model.LatLng;

import it.wind.windnet.R;

public final class FeedbackSendFormFragment extends Fragment implements
		PositionListener {

	FeedbackEventItem item;

	/**
	 * Time chosen in the calendar dialog, in milliseconds; null means the Now option.
	 */
	Long dateTime;

	LatLng position;

	FeedbackSendFormListener listener;

	ViewGroup nowOption;

	ViewGroup calendarOption;

	ViewGroup hereOption;

	ViewGroup mapOption;

	ViewGroup indoorOption;

	ViewGroup outdoorOption;

	boolean indoor = false;

	public static FeedbackSendFormFragment newInstance(FeedbackEventItem item) {
		FeedbackSendFormFragment fragment = new FeedbackSendFormFragment();

		fragment.item = item;

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Rethrows with the original message extended when the host activity does not
			// implement FeedbackSendFormListener.
			listener = (FeedbackSendFormListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(e.getMessage()
					+ " Listener must be a FeedbackSendFormListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.feedback_send_form_fragment,
				container, false);

		// A recreated fragment loses the item set by newInstance, so it is read back under the key
		// written in onSaveInstanceState.
		if (savedInstanceState != null) {
			this.item = savedInstanceState.getParcelable("item_key");
		}

		((TextView) v.findViewById(R.id.Title)).setText(item
				.getTitle(getActivity()));

		// If Google Play Services is not available
		if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != 0) {
			// A non-zero result means Play Services can't be used, so Here and Map are hidden and
			// the map picker can't be opened.
			v.findViewById(R.id.PositionViewGroup).setVisibility(View.GONE);
		}

		v.findViewById(R.id.Send).setOnClickListener(
				new SendButtonListener(this));
		nowOption = ((ViewGroup) v.findViewById(R.id.Now));
		calendarOption = ((ViewGroup) v.findViewById(R.id.Calendar));
		indoorOption = ((ViewGroup) v.findViewById(R.id.Indoor));
		outdoorOption = ((ViewGroup) v.findViewById(R.id.Outdoor));
		hereOption = ((ViewGroup) v.findViewById(R.id.Here));
		mapOption = ((ViewGroup) v.findViewById(R.id.Map));

		nowOption.setOnClickListener(new NowOptionListener(this));
		calendarOption.setOnClickListener(new CalendarOptionListener(this));
		indoorOption.setOnClickListener(new IndoorOptionListener(this));
		outdoorOption.setOnClickListener(new OutdoorOptionListener(this));
		hereOption.setOnClickListener(new HereOptionListener(this));
		mapOption.setOnClickListener(new MapOptionListener(this));

		hereOption.setSelected(true);
		nowOption.setSelected(true);
		// Selected "Outdoor" means indoor is false
		outdoorOption.setSelected(true);
		indoor = false;

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("item_key", item);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Tracking
		NxDroidApp.trackScreen("Segnalazioni_Invia _tipo: "
				+ item.getDescription(), getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();

		getActivity();
		// End Tracking Session
		NxDroidApp.endSession();
	}

	@Override
	public void onPositionPicked(LatLng position) {
		// A null position, from Cancel or from OK without a tap, leaves the selection and the
		// earlier position unchanged.
		if (position != null) {
			mapOption.setSelected(true);
			hereOption.setSelected(false);
			this.position = position;
		}
	}

}
