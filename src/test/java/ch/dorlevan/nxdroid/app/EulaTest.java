package ch.dorlevan.nxdroid.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Statics;

/** The EULA screen, reached with a SIM the app accepts: accept and decline. */
@RunWith(RobolectricTestRunner.class)
public class EulaTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void allowedSim() {
		Statics.clear(SettingsHolder.instance, "prefs");
		Statics.clear(NxSettings.class, "prefs");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("22288");
	}

	private static EulaActivity showEula() {
		return Robolectric.buildActivity(EulaActivity.class).setup().get();
	}

	private static void press(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void acceptStoresItSwitchesMonitoringOnAndOpensHome() {
		EulaActivity eula = showEula();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppSettings.getInstance(app).isEulaAccepted());
		assertTrue(app.getSharedPreferences("NxSettingsPrefs", 0).getBoolean("passive_module", false));
		Intent next = shadowOf(eula).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(eula.isFinishing());
	}

	@Test
	public void declineFinishesWithoutAccepting() {
		EulaActivity eula = showEula();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(eula.isFinishing());
		assertNull(shadowOf(eula).getNextStartedActivity());
		assertFalse(AppSettings.getInstance(app).isEulaAccepted());
	}
}
