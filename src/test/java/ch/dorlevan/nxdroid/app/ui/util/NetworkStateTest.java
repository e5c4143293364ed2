package ch.dorlevan.nxdroid.app.ui.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.EulaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.wind.windnet.R;
import testsupport.Dialogs;

/** SIM and network state gating: what NetworkUtils reports, and what a gated screen does with it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private NetworkState withSim(String operator) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
		return NetworkUtils.getNetworkState(app);
	}

	@Test
	public void onlyTheOperatorsOwnSimPasses() {
		assertEquals(NetworkState.SIMCARD_WIND, withSim("22288"));
		assertEquals(NetworkState.SIMCARD_NO_WIND, withSim("22201"));
		assertEquals(NetworkState.SIMCARD_NO_WIND, withSim("21488"));
		assertEquals(NetworkState.SIMCARD_NO_WIND, withSim(""));
		assertEquals(NetworkState.AIRPLANE_MODE, withSim("22"));
	}

	@Test
	public void airplaneModeWinsOverTheSim() {
		Settings.Global.putInt(app.getContentResolver(), "airplane_mode_on", 1);
		assertEquals(NetworkState.AIRPLANE_MODE, withSim("22288"));
	}

	@Test
	public void gatedScreenShowsTheRefusalAndItsButtonCloses() {
		withSim("22201");
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		View dialog = Dialogs.buttonDialog(eula.getSupportFragmentManager());
		assertEquals(app.getString(R.string.sim_card_not_allowed), ((TextView) dialog.findViewById(R.id.DialogTitle)).getText().toString());
		assertFalse(eula.isFinishing());
		dialog.findViewById(R.id.DialogButtonPositive).performClick();
		assertTrue(eula.isFinishing());
	}

	@Test
	public void roamingSettingsPreferTheSystemScreenOverThePhoneApp() {
		Intent fallback = NetworkUtils.getDataRoamingIntent(app);
		assertEquals(new ComponentName("com.android.phone", "com.android.phone.Settings"), fallback.getComponent());
		ComponentName system = new ComponentName("com.android.settings", "com.android.settings.Roaming");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(system);
		IntentFilter filter = new IntentFilter("android.settings.DATA_ROAMING_SETTINGS");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(system, filter);
		Intent intent = NetworkUtils.getDataRoamingIntent(app);
		assertNull(intent.getComponent());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}
}
