/*
 * Builds and shows an AlertDialog titled with the privacy statement string, whose body is a
 * WebView showing the given HTML string. A negative button appears only when a negative listener
 * is given; a positive button always appears, with the caller's text and listener or, when no
 * listener is given, the OK string and a plain dismiss.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import it.wind.windnet.R;

public final class EulaDialog {
	public static void show(Context context, String eula, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.eula_dialog, null);
		WebView web = (WebView)view.findViewById(R.id.EulaWebView);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.privacy_statement))
			.setView(view)
			.setIcon(R.drawable.ic_launcher)
			.setCancelable(true);
		
		if(negativeListener != null)
			builder.setNegativeButton(negativeText, negativeListener);
		
		// With no listener, positiveText is ignored and the OK string is used.
		if(positiveListener != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		} else {
			builder.setPositiveButton(context.getString(R.string.ok), new DismissClickListener());
		}
		
		AlertDialog dialog = builder.create();
		if(dismissListener != null)
			dialog.setOnDismissListener(dismissListener);
		// The null base URL treats the string as inline HTML; the WebView is then made
		// non-clickable and non-focusable.
		web.loadDataWithBaseURL(null, eula, "text/html", null, null);
		web.setClickable(false);
		web.setFocusable(false);
		dialog.show();
	}
}
