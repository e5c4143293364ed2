package ch.dorlevan.nxdroid.app.ui.feedback.fragments.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;
import android.support.v4.app.FragmentActivity;

import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import com.google.android.gms.maps.model.Marker;

import it.wind.windnet.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PositionDialogFragmentTest {

	/** The dialog shows the report's pin (type as snippet), centred at zoom 15; Ok closes it. */
	@Test
	public void showsReportPositionAndClosesOnOk() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PositionDialogFragment dialog = PositionDialogFragment.newInstance(report());
		dialog.show(activity.getSupportFragmentManager(), "position");
		ShadowLooper.idleMainLooper();

		PositionMapFragment map = (PositionMapFragment) dialog.getChildFragmentManager().findFragmentById(R.id.MapContainer);
		List<Marker> markers = map.getMap().getMarkers();
		assertEquals(1, markers.size());
		assertEquals(45.5, markers.get(0).getPosition().latitude, 0);
		assertEquals(9.25, markers.get(0).getPosition().longitude, 0);
		assertEquals(activity.getString(R.string.slow_connection), markers.get(0).getSnippet());
		assertEquals(15f, map.getMap().getCameraPosition().zoom, 0);
		assertEquals(45.5, map.getMap().getCameraPosition().target.latitude, 0);

		dialog.getView().findViewById(R.id.Ok).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isAdded());
	}

	/** After a rotation the dialog still shows the report's pin. */
	@Test
	public void keepsReportPositionAfterRotation() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		PositionDialogFragment.newInstance(report()).show(controller.get().getSupportFragmentManager(), "position");
		ShadowLooper.idleMainLooper();

		controller.recreate();
		ShadowLooper.idleMainLooper();
		PositionDialogFragment dialog = (PositionDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("position");
		PositionMapFragment map = (PositionMapFragment) dialog.getChildFragmentManager().findFragmentById(R.id.MapContainer);
		assertEquals(1, map.getMap().getMarkers().size());
		assertEquals(45.5, map.getMap().getMarkers().get(0).getPosition().latitude, 0);
	}

	/** A map fragment that the system makes anew still shows the report's pin. */
	@Test
	public void mapKeepsReportPositionAfterRotation() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, PositionMapFragment.newInstance(report()), "map").commit();
		ShadowLooper.idleMainLooper();

		controller.recreate();
		ShadowLooper.idleMainLooper();
		PositionMapFragment map = (PositionMapFragment) controller.get().getSupportFragmentManager().findFragmentByTag("map");
		assertEquals(1, map.getMap().getMarkers().size());
		assertEquals(9.25, map.getMap().getMarkers().get(0).getPosition().longitude, 0);
	}

	private static UserFeedbackReport report() {
		Parcel parcel = Parcel.obtain();
		parcel.writeValue(Types.UserFeedbackType.SlowConnection.ordinal());
		parcel.writeValue(0);
		parcel.writeValue(45.5);
		parcel.writeValue(9.25);
		parcel.writeValue(12.0);
		parcel.writeValue(1700000000000L);
		parcel.setDataPosition(0);
		return UserFeedbackReport.CREATOR.createFromParcel(parcel);
	}
}
