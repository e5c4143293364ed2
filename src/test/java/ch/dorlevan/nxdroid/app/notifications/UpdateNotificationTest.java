package ch.dorlevan.nxdroid.app.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ch.dorlevan.nxdroid.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Statics;

/** An update broadcast reaches the manifest's receiver and becomes notification 2003 that opens the splash. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationTest {

	@Test
	public void updateAvailableBroadcastShowsNotificationThatOpensSplash() {
		Statics.clear(NxDroidNotifier.class, "instance");
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("NxService.NXDROID_UPDATE_AVAILABLE").setPackage(app.getPackageName())
				.putExtra("VERSION_NAME", "2.0").putExtra("UPDATE_URL", "http://127.0.0.1/u.apk").putExtra("UPDATE_SIZE", 4096));
		ShadowLooper.idleMainLooper();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(2003);
		assertNotNull(shown);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("ACTION_UPDATE_AVAILABLE", tap.getAction());
		assertEquals("2.0", tap.getStringExtra("VERSION_NAME"));
		assertEquals("http://127.0.0.1/u.apk", tap.getStringExtra("UPDATE_URL"));
		assertEquals(4096, tap.getIntExtra("UPDATE_SIZE", 0));
	}
}
