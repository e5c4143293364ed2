package ch.dorlevan.nxdroid.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of the licence activation: a message and at most one action button, both named by
 * string resource keys. It cannot be cancelled, so only its action or the activator closes it.
 */
final class MessageDialog {
	final LicenseActivator owner;
	private final Activity activity;
	private final LinearLayout layout;
	private final Dialog dialog;

	MessageDialog(LicenseActivator owner, Activity activity, String key) {
		this.owner = owner;
		this.activity = activity;
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(activity);
		message.setText(getText(key));
		message.setPadding(20, 20, 20, 20);
		layout.addView(message);
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
	}

	/**
	 * Adds the button labelled by labelKey; a release on it runs the action.
	 */
	final void setAction(String labelKey, Runnable action) {
		TextView button = new TextView(activity);
		button.setText(getText(labelKey));
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.BLACK);
		button.setGravity(Gravity.CENTER);
		button.setPadding(20, 20, 20, 20);
		button.setOnTouchListener(new ButtonTouchListener(owner, action));
		layout.addView(button);
	}

	final void show() {
		dialog.show();
	}

	final void dismiss() {
		dialog.dismiss();
	}

	private String getText(String key) {
		return activity.getString(activity.getResources().getIdentifier(key, "string", activity.getPackageName()));
	}
}
