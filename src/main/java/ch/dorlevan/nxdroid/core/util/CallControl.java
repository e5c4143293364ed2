package ch.dorlevan.nxdroid.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * Places, answers and ends voice calls for the call test tasks, through the dialer intent and
 * the telecom service. answerCall and endCall report false when the platform or the granted
 * permissions do not allow it.
 */
public final class CallControl {
	private final Context context;

	public CallControl(Context context) {
		this.context = context;
	}

	/**
	 * Starts a call to the given number (needs CALL_PHONE).
	 */
	public final void dial(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Answers the ringing call (needs ANSWER_PHONE_CALLS).
	 */
	public final boolean answerCall() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return false;
		}
		try {
			TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			if (telecom == null) {
				return false;
			}
			telecom.acceptRingingCall();
			return true;
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * Ends the current call (needs ANSWER_PHONE_CALLS).
	 *
	 * @return false when no call could be ended
	 */
	public final boolean endCall() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		try {
			TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			return telecom != null && telecom.endCall();
		} catch (SecurityException e) {
			return false;
		}
	}
}
