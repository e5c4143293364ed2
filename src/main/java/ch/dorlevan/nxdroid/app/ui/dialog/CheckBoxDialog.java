/*
 * Builds a cancelable DialogFragment with a title, a positive button and an optional checkbox
 * whose label and tap listener come from the caller. Fields set by the factory are bound into the
 * layout in onCreateView and saved to the bundle in onSaveInstanceState, and missing optional
 * texts are restored as null using a -1 default. Canceling the dialog finishes the hosting
 * activity as well.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import it.wind.windnet.R;

public final class CheckBoxDialog extends DialogFragment {
	
	private Integer titleRes;
	private Integer positiveTextRes;
	/**
	 * newInstance always sets this to null, so with this factory the negative button stays hidden.
	 */
	private Integer negativeTextRes;
	private Integer checkBoxTextRes;

	private int gravity;
	
	View.OnClickListener positiveListener;
	View.OnClickListener negativeListener;
	/**
	 * Read by CheckBoxChoiceClickListener at tap time, so it can be set after the view is built.
	 */
	View.OnClickListener checkBoxListener;
	
	public static CheckBoxDialog newInstance(int titleRes, Integer positiveTextRes, Integer checkBoxTextRes) {
		CheckBoxDialog dialog = new CheckBoxDialog();
		dialog.titleRes = titleRes;
		dialog.positiveTextRes = positiveTextRes;
		dialog.negativeTextRes = null;
		dialog.checkBoxTextRes = checkBoxTextRes;
		
		dialog.gravity = Gravity.CENTER;
		// Cancelable, so a user cancel reaches onCancel below.
		dialog.setCancelable(true);
		return dialog;
	}
	
	public final void setPositiveListener(View.OnClickListener listener) {
		positiveListener = listener;
	}
	
	public final void setCheckBoxListener(View.OnClickListener listener) {
		checkBoxListener = listener;
	}
	
	/**
	 * A cancel closes the whole hosting activity, not only the dialog.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		getActivity().finish();
		dialog.dismiss();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View response = inflater.inflate(R.layout.dialog_checkbox_buttons, container, false);
		
		if(savedInstanceState != null) {
			titleRes = savedInstanceState.getInt("title_key");
			positiveTextRes = savedInstanceState.getInt("positive_text_key");
			gravity = savedInstanceState.getInt("align_key");
			int negativeText = savedInstanceState.getInt("negative_text_key", -1);
			if(negativeText == -1)
				negativeTextRes = null;
			else
				negativeTextRes = negativeText;
			
			// With no saved checkbox text, getInt returns -1 and the field becomes null, so the
			// checkbox is hidden below.
			int multiChoiceText = savedInstanceState.getInt("multiple_text_key", -1);
			if(multiChoiceText == -1) {
				checkBoxTextRes = null;
			} else {
				checkBoxTextRes = multiChoiceText;
			}
		}
		
		TextView title = (TextView)response.findViewById(R.id.DialogTitle);
		title.setText(getActivity().getResources().getString(titleRes));
		title.setGravity(gravity);
		
		((TextView)response.findViewById(R.id.DialogButtonPositiveText)).setText(getActivity().getResources().getString(positiveTextRes));
		if(negativeTextRes != null)
			((TextView)response.findViewById(R.id.DialogButtonNegativeText)).setText(getActivity().getResources().getString(negativeTextRes));
		// The checkbox is also the label view, so its text is set directly on it.
		if(checkBoxTextRes != null)
			((TextView)response.findViewById(R.id.CheckBoxChoice)).setText(getActivity().getResources().getString(checkBoxTextRes));
		
		((ViewGroup)response.findViewById(R.id.DialogButtonPositive)).setOnClickListener(new CheckBoxPositiveClickListener(this));
		
		if(negativeTextRes == null) {
			((ViewGroup)response.findViewById(R.id.DialogButtonNegative)).setVisibility(View.GONE);
		} else {
			((ViewGroup)response.findViewById(R.id.DialogButtonNegative)).setOnClickListener(new CheckBoxNegativeClickListener(this));
		}
		
		// A null checkbox text hides the checkbox and leaves it without a click listener.
		if(checkBoxTextRes == null) {
			((CheckBox)response.findViewById(R.id.CheckBoxChoice)).setVisibility(View.GONE);
		} else {
			((CheckBox)response.findViewById(R.id.CheckBoxChoice)).setOnClickListener(new CheckBoxChoiceClickListener(this));
		}

		return response;
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("title_key", titleRes);
		outState.putInt("positive_text_key", positiveTextRes);
		outState.putInt("align_key", gravity);
		
		if(negativeTextRes != null) outState.putInt("negative_text_key", negativeTextRes);
		// Optional texts are written only when present, which the -1 defaults in onCreateView
		// depend on.
		if(checkBoxTextRes != null) outState.putInt("multiple_text_key", checkBoxTextRes);
	}
}
