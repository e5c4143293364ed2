package ch.dorlevan.nxdroid.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.dorlevan.nxdroid.core.NxSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import it.wind.windnet.R;
import testsupport.CoreRule;

/** The update screen in each state it is opened in, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {
	@Rule public CoreRule rule = new CoreRule();
	private UpdateActivity screen;

	@Before
	public void core() throws Exception {
		rule.start();
	}

	private void open(String action, int size, int progress) {
		screen = Robolectric.buildActivity(UpdateActivity.class, new Intent(action).putExtra("VERSION_NAME", "2.0")
				.putExtra("UPDATE_SIZE", size).putExtra("UPDATE_PROGRESS", progress).putExtra("UPDATE_FILENAME", "u.apk")).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("2.0", text(R.id.NewVersion));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void availableOffersTheChoiceAndSkipRemembersTheVersion() {
		open("ACTION_UPDATE_AVAILABLE", 2048, 0);
		assertEquals(screen.getString(R.string.download_size_format, 2f), text(R.id.StatusText));
		assertEquals(View.VISIBLE, visibility(R.id.ChoiceLayout));
		assertEquals(View.INVISIBLE, visibility(R.id.CancelButton));
		screen.findViewById(R.id.SkipButton).performClick();
		assertEquals("2.0", NxSettings.getSkipVersion());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void downloadingShowsProgressThatBroadcastsAdvance() {
		open("ACTION_UPDATE_DOWNLOADING", 4096, 1024);
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.ProgressBar);
		assertEquals(View.INVISIBLE, visibility(R.id.ChoiceLayout));
		assertEquals(4, bar.getMax());
		assertEquals(1, bar.getProgress());
		assertEquals(screen.getString(R.string.cancel), text(R.id.CancelButton));
		screen.sendBroadcast(new Intent("NxService.NXDROID_UPDATE_PROGRESS").putExtra("UPDATE_SIZE", 4096).putExtra("UPDATE_PROGRESS", 3072));
		ShadowLooper.idleMainLooper();
		assertEquals(3, bar.getProgress());
		assertEquals(screen.getString(R.string.downloading_format, 3f, 4f), text(R.id.StatusText));
	}

	@Test
	public void readyInstallsTheDownloadedFile() {
		open("ACTION_UPDATE_READY", 0, 0);
		assertEquals(screen.getString(R.string.ready_to_install), text(R.id.StatusText));
		Button install = (Button) screen.findViewById(R.id.CancelButton);
		assertEquals(screen.getString(R.string.install), install.getText().toString());
		install.performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertTrue(view.getData().getPath().endsWith("/u.apk"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void failedOffersClose() {
		open("ACTION_UPDATE_FAIL", 0, 0);
		assertEquals(screen.getString(R.string.download_update_fail), text(R.id.StatusText));
		Button close = (Button) screen.findViewById(R.id.CancelButton);
		assertEquals(screen.getString(R.string.close), close.getText().toString());
		close.performClick();
		assertTrue(screen.isFinishing());
	}
}
