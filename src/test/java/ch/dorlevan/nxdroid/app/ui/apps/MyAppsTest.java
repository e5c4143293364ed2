package ch.dorlevan.nxdroid.app.ui.apps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.util.ByteFormatter;
import ch.dorlevan.nxdroid.core.types.AppTrafficStats;

import it.wind.windnet.R;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.CoreRule;
import testsupport.Sdk;

/** Both My apps tabs list today's per-app traffic stored in the traffic database, largest first. */
@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {
	@Rule public CoreRule rule = new CoreRule();

	@Before
	public void storedTraffic() throws Exception {
		Sdk.home(rule);
		AppTrafficStats mail = new AppTrafficStats();
		mail.uid = 10100;
		mail.packageName = "com.example.mail";
		mail.down4gBytes = mail.foregroundCellDownBytes = 3000;
		mail.wifiDownBytes = mail.backgroundWifiDownBytes = 1000;
		AppTrafficStats video = new AppTrafficStats();
		video.uid = 10200;
		video.packageName = "com.example.video";
		video.down4gBytes = video.foregroundCellDownBytes = 8000;
		Calendar today = Calendar.getInstance();
		rule.core.persistence.trafficRepository.saveTraffic(today.get(Calendar.DAY_OF_YEAR), today.get(Calendar.YEAR), mail, false);
		rule.core.persistence.trafficRepository.saveTraffic(today.get(Calendar.DAY_OF_YEAR), today.get(Calendar.YEAR), video, false);
	}

	private static ListView list(MyAppsActivity screen, final Class<? extends ListFragment> tab) throws Exception {
		final ListFragment[] found = new ListFragment[1];
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				for (Object f : screen.getSupportFragmentManager().getFragments())
					if (tab.isInstance(f))
						found[0] = (ListFragment) f;
				return found[0] != null && found[0].getListAdapter().getCount() == 2;
			}
		});
		return found[0].getListView();
	}

	private static void assertRow(ListView list, int i, String name, long bytes, String share) {
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.ProcessName)).getText().toString());
		assertEquals(ByteFormatter.formatBytes(bytes, list.getContext()) + " - " + share + "%",
				((TextView) row.findViewById(R.id.UsageDetail)).getText().toString());
	}

	@Test
	public void dataUsageTabListsAppsByTraffic() throws Exception {
		MyAppsActivity screen = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
		ListView list = list(screen, ch.dorlevan.nxdroid.app.ui.apps.datausage.DataUsageFragment.class);
		assertRow(list, 0, "com.example.video", 8000, String.format("%.1f", 66.7f));
		assertRow(list, 1, "com.example.mail", 4000, String.format("%.1f", 33.3f));
	}

	@Test
	public void techUsageTabSplitsWifiAndMobile() throws Exception {
		MyAppsActivity screen = Robolectric.buildActivity(MyAppsActivity.class, new Intent().putExtra("PageViewPosition", 1)).setup().get();
		ListView list = list(screen, ch.dorlevan.nxdroid.app.ui.apps.techusage.TechUsageFragment.class);
		assertRow(list, 0, "com.example.video", 8000, String.format("%.1f", 66.7f));
		View tab = (View) list.getParent();
		while (tab.findViewById(R.id.totalTrafficWifi) == null)
			tab = (View) tab.getParent();
		assertEquals(String.format("%.1f", 8.3f) + "%", ((TextView) tab.findViewById(R.id.totalTrafficWifi)).getText().toString());
		assertEquals(String.format("%.1f", 91.7f) + "%", ((TextView) tab.findViewById(R.id.totalTrafficMobile)).getText().toString());
	}
}
