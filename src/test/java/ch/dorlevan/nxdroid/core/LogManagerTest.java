package ch.dorlevan.nxdroid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testsupport.Statics;

/** The debug level (and the debug-log setting) names the sink a line lands in. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
	public static final String DEVICE_ID = "356938035643809";

	private final Application app = RuntimeEnvironment.getApplication();
	private final int level = NxConfig.DebugLevel;

	/** A core whose file logs are named after a known device id. */
	public static void createCore(Application app) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		Statics.clear(NxCore.class, "instance");
		Statics.clear(NxSettings.class, "prefs");
		NxCore.create(app, Edition.NxDroidPassive);
	}

	/** The text of the named file log ("" while it has no file). */
	public static String fileLog(Application app, String name) throws Exception {
		File f = new File(app.getDir("logs", Context.MODE_PRIVATE), DEVICE_ID + "-" + name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Before
	public void core() {
		createCore(app);
	}

	@After
	public void restore() {
		NxConfig.DebugLevel = level;
	}

	private LogManager logManager(int debugLevel) {
		NxConfig.DebugLevel = debugLevel;
		return new LogManager(app, Edition.NxDroidPassive);
	}

	private static boolean inLogcat(String tag, String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (line.equals(item.msg))
				return true;
		return false;
	}

	@Test
	public void qaWritesInfoToTheAppFileAndDebugToTheLocationFile() throws Exception {
		LogManager logs = logManager(NxConfig.DEBUG_LEVEL_QA);
		logs.logger.log("info line");
		logs.debugLog.log("debug line");
		assertTrue(fileLog(app, "NxDroid.log").endsWith("info line\n"));
		assertTrue(inLogcat("NxDroid", "info line"));
		assertTrue(fileLog(app, "location.log.csv").endsWith("debug line\n"));
	}

	@Test
	public void noneWritesNoFileOnlyLogcat() throws Exception {
		LogManager logs = logManager(NxConfig.DEBUG_LEVEL_NONE);
		logs.logger.log("info line");
		logs.warnSink.log("warn line");
		assertEquals("", fileLog(app, "NxDroid.log"));
		assertTrue(inLogcat("DebugLogger", "info line"));
		assertTrue(inLogcat("NxDroid", "warn line"));
	}

	@Test
	public void endUserWritesTheFileOnlyWhileDebugLogsAreOnAndUnexpired() throws Exception {
		NxSettings.setDebugLogs(true, app);
		app.getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE).edit()
				.putLong("debug_logs_reset_seconds", System.currentTimeMillis() + 3600000).commit();
		logManager(NxConfig.DEBUG_LEVEL_END_USER).logger.log("while on");
		assertTrue(fileLog(app, "NxDroid.log").endsWith("while on\n"));
		assertFalse(inLogcat("NxDroid", "while on"));

		app.getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE).edit()
				.putLong("debug_logs_reset_seconds", System.currentTimeMillis() - 1000).commit();
		logManager(NxConfig.DEBUG_LEVEL_END_USER).logger.log("expired");
		assertFalse(fileLog(app, "NxDroid.log").contains("expired"));
		assertTrue(inLogcat("DebugLogger", "expired"));
		assertFalse(NxSettings.getDebugLogs(app));
	}
}
