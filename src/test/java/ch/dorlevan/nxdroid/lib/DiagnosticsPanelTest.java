package ch.dorlevan.nxdroid.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxSettings;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.CoreRule;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsPanelTest {
	@Rule public CoreRule rule = new CoreRule();

	/** The row whose first view is the label. */
	private static ViewGroup row(ViewGroup panel, String label) {
		for (int i = 0; i < panel.getChildCount(); i++) {
			View row = panel.getChildAt(i);
			while (row instanceof ViewGroup && !(((ViewGroup) row).getChildAt(0) instanceof TextView))
				row = ((ViewGroup) row).getChildAt(0);
			if (row instanceof ViewGroup && label.equals(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString()))
				return (ViewGroup) row;
		}
		throw new AssertionError("no row " + label);
	}

	/** Upload checks the core has logged: with no QoE packet waiting, each logs its retry. */
	private static int uploadChecks() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugLogger"))
			if (item.msg.startsWith("NxService: No network, trying again"))
				n++;
		return n;
	}

	/**
	 * Only QA builds get the panel; it shows the licence refusal and its buttons and toggles act
	 * on the core's settings.
	 */
	@Test
	public void panelShowsTheLicenceAndRunsItsActions() throws Exception {
		Activity home = Sdk.home(rule);
		NxDroid sdk = NxDroid.sharedInstance();
		assertNull(sdk.obtainSettingsDebugView(home));
		int level = NxConfig.DebugLevel;
		NxConfig.DebugLevel = NxConfig.DEBUG_LEVEL_QA;
		try {
			ViewGroup panel = sdk.obtainSettingsDebugView(home);
			assertEquals("Not allowed", ((TextView) row(panel, "Passive sessions:").getChildAt(1)).getText().toString());
			assertEquals("Not allowed", ((TextView) row(panel, "QoS sessions:").getChildAt(1)).getText().toString());

			row(panel, "Force passive session expire").performClick();
			assertEquals("Enable passive module first", ShadowToast.getTextOfLatestToast());

			// The tick's upload check (every 30 minutes) has run once; a tick does not run it again
			// until the reset makes it due, and then the next idle tick does (not one 30 minutes on).
			CoreRule.await(new Callable<Boolean>() {
				public Boolean call() {
					rule.tick(1);
					return uploadChecks() > 0;
				}
			});
			final int checks = uploadChecks();
			rule.tick(1);
			assertEquals(checks, uploadChecks());
			long before = System.currentTimeMillis();
			row(panel, "Expire random secs to upload").performClick();
			assertTrue(NxSettings.getRandomSendSeconds() >= before);
			final int[] ticks = { 0 };
			CoreRule.await(new Callable<Boolean>() {
				public Boolean call() {
					rule.tick(1);
					return uploadChecks() > checks || ++ticks[0] >= 60;
				}
			});
			assertEquals(checks + 1, uploadChecks());

			boolean zip = NxSettings.isZipUnderWifi();
			((CheckBox) row(panel, "Zip job files under Wifi:").getChildAt(1)).performClick();
			assertEquals(!zip, NxSettings.isZipUnderWifi());
		} finally {
			NxConfig.DebugLevel = level;
		}
	}
}
