/*
 * Opens a dialog for editing the FTP log server settings kept in the FtpLogPrefs shared
 * preferences. Four label and field pairs are stacked vertically and filled with the stored
 * values, and an absent key shows as an empty field. Save passes the four fields to
 * FtpTestStarter. Clear empties the fields and removes all four keys, and the dialog then closes
 * as alert buttons do. Cancel, or pressing back since the dialog is cancelable, closes it without
 * writing anything.
 */
package ch.dorlevan.nxdroid.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Creates a popup for setting the FtpLog server settings
 * 
 */
final class FtpConfigDialogAction implements Runnable {
    final DiagnosticsPanel outer;

	FtpConfigDialogAction(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
	}

	@Override
	public final void run() {
        final Context ctx = outer.context;
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);

		// Add some margins
		int dimensionSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, ctx
				.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dimensionSpacing, dimensionSpacing, dimensionSpacing, dimensionSpacing);

		ll.setLayoutParams(lp);

		// Build the content for the popup

		TextView tv_hostName = new TextView(ctx);
		tv_hostName.setText("Host name:");
		ll.addView(tv_hostName);

		final EditText et_hostName = new EditText(ctx);
		et_hostName.setLines(1);
		ll.addView(et_hostName);

		TextView tv_path = new TextView(ctx);
		tv_path.setText("Path:");
		ll.addView(tv_path);

		final EditText et_path = new EditText(ctx);
		et_path.setLines(1);
		ll.addView(et_path);

		TextView tv_username = new TextView(ctx);
		tv_username.setText("User:");
		ll.addView(tv_username);

        final EditText et_username = new EditText(ctx);
		et_username.setLines(1);
		ll.addView(et_username);

		TextView tv_password = new TextView(ctx);
		tv_password.setText("Password:");
		ll.addView(tv_password);

        final EditText et_password = new EditText(ctx);
		et_password.setLines(1);
		// The password variation only takes effect when combined with TYPE_CLASS_TEXT. Together
		// they mask the characters as they are shown.
		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ll.addView(et_password);

		// Set the current settings, so the user can edit them.
		SharedPreferences prefs = ctx.getSharedPreferences("FtpLogPrefs", 0);
		et_hostName.setText(prefs.getString("hostname", ""));
		et_path.setText(prefs.getString("path", ""));
		et_username.setText(prefs.getString("user", ""));
		et_password.setText(prefs.getString("password", ""));

		// Build and show the dialog box

		AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
		// Saving is done by FtpTestStarter from the four fields. Cancel stores nothing.
		ad.setTitle("FTP server").setView(ll).setCancelable(true)
				.setPositiveButton("Save", new FtpTestStarter(ctx, et_hostName, et_path, et_username,
						et_password))
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setNeutralButton("Clear", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						et_hostName.setText("");
						et_path.setText("");
						et_username.setText("");
						et_password.setText("");

						// All four keys are removed in one edit and written synchronously by
						// commit. The four settings are therefore always cleared together.
						SharedPreferences prefs = ctx.getSharedPreferences("FtpLogPrefs", 0);
						SharedPreferences.Editor editor = prefs.edit();
						editor.remove("hostname");
						editor.remove("path");
						editor.remove("user");
						editor.remove("password");
						editor.commit();
					}
				});
		final AlertDialog widget = ad.create();
		widget.show();
	}
}
