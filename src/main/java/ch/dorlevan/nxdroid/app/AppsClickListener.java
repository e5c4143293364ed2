/*
 * Opens the apps screen when the top menu's apps panel is clicked, by asking the hosting activity
 * to navigate there.
 */
package ch.dorlevan.nxdroid.app;

import android.view.View;

import ch.dorlevan.nxdroid.app.ui.apps.MyAppsActivity;

final class AppsClickListener implements View.OnClickListener {
	final TopMenuFragment fragment;
	
	AppsClickListener(final TopMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick( final View v ) {
		// A detached fragment or a host that is not a Navigator fails this test, and the click
		// does nothing.
		if (fragment.getActivity() instanceof Navigator) {
			((Navigator)fragment.getActivity()).navigateTo(MyAppsActivity.class);
		}
	}
}
