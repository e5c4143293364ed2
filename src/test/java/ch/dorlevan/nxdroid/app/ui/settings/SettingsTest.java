package ch.dorlevan.nxdroid.app.ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windnet.R;
import testsupport.CoreRule;
import testsupport.Dialogs;

/** The settings screen: configuration reload online and offline, and the app's version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule public CoreRule rule = new CoreRule();

	/** Home initialises the SDK; its settings action opens the settings screen. */
	private SettingsActivity openSettings() throws Exception {
		if (rule.core == null)
			rule.start();
		rule.tick(2);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		home.onOptionsItemSelected(new RoboMenuItem(10));
		Intent next = shadowOf(home).getNextStartedActivity();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return s;
	}

	private int settled() throws Exception {
		CoreRule.await(() -> !rule.core.runtime.serviceLogic.isServerCommActive());
		return rule.backend.requests().size();
	}

	@Test
	public void infoShowsTheVersion() throws Exception {
		SettingsActivity settings = openSettings();
		assertEquals("v.1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void reloadOnlineAsksTheServerAgain() throws Exception {
		SettingsActivity settings = openSettings();
		int before = settled();
		settings.findViewById(R.id.ReloadConfig).performClick();
		rule.tick(1);
		assertTrue(settled() > before);
	}

	@Test
	public void reloadOfflineOffersTheDataSettingsInstead() throws Exception {
		rule.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SettingsActivity settings = openSettings();
		int before = settled();
		settings.findViewById(R.id.ReloadConfig).performClick();
		View dialog = Dialogs.buttonDialog(settings.getSupportFragmentManager().findFragmentByTag("Settings").getChildFragmentManager());
		assertEquals(app.getString(R.string.no_internet_access_available_with_question), ((TextView) dialog.findViewById(R.id.DialogTitle)).getText().toString());
		dialog.findViewById(R.id.DialogButtonPositive).performClick();
		assertEquals("android.settings.DATA_ROAMING_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
		rule.tick(2);
		assertEquals(before, settled());
	}
}
