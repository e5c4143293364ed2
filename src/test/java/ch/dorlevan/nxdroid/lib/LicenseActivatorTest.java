package ch.dorlevan.nxdroid.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ch.dorlevan.nxdroid.core.NxSettings;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivatorTest {

	/** With admin rights and a network, the Knox licence server refuses: the "not valid" dialog, then result 0. */
	@Test
	public void knoxActivationIsRefused() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(activity, AdminReceiver.class));
		final List<Integer> results = new ArrayList<Integer>();
		LicenseActivator activator = new LicenseActivator(activity, new StatusListener() {
			@Override
			public void onResult(int status) {
				results.add(status);
			}
		});

		activator.start(false);
		ShadowLooper.idleMainLooper();

		Dialog refused = ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) refused.findViewById(android.R.id.content);
		layout = (ViewGroup) layout.getChildAt(0);
		assertEquals(activity.getString(it.wind.windnet.R.string.eml_license_not_valid),
				((TextView) layout.getChildAt(0)).getText().toString());
		TextView ok = (TextView) layout.getChildAt(1);
		long now = SystemClock.uptimeMillis();
		ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

		assertEquals(1, results.size());
		assertEquals(0, (int) results.get(0));
		assertFalse(refused.isShowing());
		assertFalse(NxSettings.getEmlAccepted(activity));
	}
}
