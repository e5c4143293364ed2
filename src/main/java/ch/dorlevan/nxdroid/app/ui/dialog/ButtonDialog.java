/*
 * Builds a non-cancelable DialogFragment with a title, a positive button and an optional negative
 * button, all from string resource IDs. The factories fill the fields, onCreateView binds them
 * into the inflated layout, and onSaveInstanceState writes them to the bundle so a recreated
 * fragment reads them back before binding. Clicks go through PositiveClickListener or
 * NegativeClickListener, which run any listener set here and then dismiss.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.wind.windnet.R;

public final class ButtonDialog extends DialogFragment {
	/**
	 * Integer rather than int so negativeTextRes can be null, meaning no negative button; titleRes
	 * and positiveTextRes must be non-null because both are unboxed when binding and saving.
	 */
	private Integer titleRes;
	
	private Integer positiveTextRes;
	
	private Integer negativeTextRes;

	private int gravity;
	
	View.OnClickListener positiveListener;
	
	View.OnClickListener negativeListener;
	
	/**
	 * Gives an OK positive button and no negative button.
	 */
	public static ButtonDialog newInstance(int titleRes) {
		ButtonDialog dialog = new ButtonDialog();
		dialog.titleRes = titleRes;
		dialog.positiveTextRes = R.string.ok;
		dialog.negativeTextRes = null;
		
		dialog.gravity = Gravity.CENTER;
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * positiveTextRes must be non-null; a null negativeTextRes hides the negative button.
	 */
	public static ButtonDialog newInstance(int titleRes, Integer positiveTextRes, Integer negativeTextRes) {
		ButtonDialog dialog = new ButtonDialog();
		dialog.titleRes = titleRes;
		dialog.positiveTextRes = positiveTextRes;
		dialog.negativeTextRes = negativeTextRes;
		dialog.gravity = Gravity.CENTER;
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Read by PositiveClickListener at click time; if it is left null, a click only dismisses.
	 */
	public final void setPositiveListener(View.OnClickListener listener) {
		positiveListener = listener;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the framework title area, since the layout's own DialogTitle view shows the
		// title.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View response = inflater.inflate(R.layout.dialog_buttons, container, false);
		// Restoring here, before any view is bound, lets a recreated fragment show the same texts
		// and alignment.
		if(savedInstanceState != null) {
			titleRes = savedInstanceState.getInt("title_key");
			positiveTextRes = savedInstanceState.getInt("positive_text_key");
			gravity = savedInstanceState.getInt("align_key");
			// The negative text is saved only when present, so an absent key returns the -1
			// default and the field becomes null, which hides the button below.
			int negativeText = savedInstanceState.getInt("negative_text_key", -1);
			if(negativeText == -1)
				negativeTextRes = null;
			else
				negativeTextRes = negativeText;
		}
		
		TextView title = (TextView)response.findViewById(R.id.DialogTitle);
		title.setText(getActivity().getResources().getString(titleRes));
		title.setGravity(gravity);
		
		((TextView)response.findViewById(R.id.DialogButtonPositiveText)).setText(getActivity().getResources().getString(positiveTextRes));
		if(negativeTextRes != null) {
			((TextView)response.findViewById(R.id.DialogButtonNegativeText)).setText(getActivity().getResources().getString(negativeTextRes));
		}
		
		((ViewGroup)response.findViewById(R.id.DialogButtonPositive)).setOnClickListener(new PositiveClickListener(this));
		// GONE also removes the button's space from the layout, and no click listener is attached
		// to it.
		if(negativeTextRes == null) {
			((ViewGroup)response.findViewById(R.id.DialogButtonNegative)).setVisibility(View.GONE);
		} else {
			((ViewGroup)response.findViewById(R.id.DialogButtonNegative)).setOnClickListener(new NegativeClickListener(this));
		}
		return response;
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("title_key", titleRes);
		outState.putInt("positive_text_key", positiveTextRes);
		outState.putInt("align_key", gravity);
		// Leaving the key out is what the -1 check in onCreateView relies on.
		if(negativeTextRes != null) outState.putInt("negative_text_key", negativeTextRes);
	}
}
