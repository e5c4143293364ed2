package ch.dorlevan.nxdroid.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SignalStrengthBuilder;

import it.wind.windnet.R;
import testsupport.CoreRule;

import java.util.Collections;
import java.util.concurrent.Callable;

/** The home screen's meters draw the core's cache snapshot and follow the next one. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule public CoreRule rule = new CoreRule();

	private void signal(int rsrp) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.<CellSignalStrength>singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build());
		rule.tick(2);
	}

	@Test
	public void metersShowTheSnapshotAndFollowTheNextOne() throws Exception {
		rule.start();
		signal(-82);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View network = home.findViewById(R.id.signalMeterNetwork);
		ImageView icon = (ImageView) network.findViewById(R.id.SignalTechnology);
		final View bar = network.findViewById(R.id.SignalBar);
		assertEquals(R.drawable.signalmeter_band_icon_4g, shadowOf(icon.getDrawable()).getCreatedFromResId());
		final int width = home.getResources().getDisplayMetrics().widthPixels;
		// -82 dBm lies halfway between -113 and -51
		assertEquals(width / 2, ((FrameLayout.LayoutParams) bar.getLayoutParams()).leftMargin);
		// connected over mobile: the Wi-Fi meter is hidden
		View wifi = home.findViewById(R.id.signalMeterWifi);
		assertEquals(View.GONE, ((View) wifi.findViewById(R.id.SignalBar).getParent()).getVisibility());

		// the next snapshot reaches the meter through its cache listener (published on the SDK's thread)
		signal(-51);
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((FrameLayout.LayoutParams) bar.getLayoutParams()).leftMargin == width;
			}
		});
	}
}
