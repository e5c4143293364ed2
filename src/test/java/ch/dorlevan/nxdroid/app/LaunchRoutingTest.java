package ch.dorlevan.nxdroid.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Statics;

/** SplashActivity sends each launch to the update screen, the EULA or the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

	@Before
	public void freshSettings() {
		Statics.clear(SettingsHolder.instance, "prefs");
	}

	private static Intent launch(Intent intent) {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).create().get();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void updateIntentOpensUpdateScreenWithActionAndExtras() {
		Intent next = launch(new Intent("ACTION_UPDATE_READY").putExtra("VERSION_NAME", "2.0"));
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ACTION_UPDATE_READY", next.getAction());
		assertEquals("2.0", next.getStringExtra("VERSION_NAME"));
	}

	@Test
	public void eulaNotAcceptedOpensEula() {
		Intent next = launch(new Intent(Intent.ACTION_MAIN));
		assertEquals(EulaActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void eulaAcceptedOpensHome() {
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).acceptEula();
		Intent next = launch(new Intent(Intent.ACTION_MAIN));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
