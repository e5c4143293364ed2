package testsupport;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;

import org.robolectric.shadows.ShadowLooper;

/** Finds the app's ButtonDialog that a screen has shown. */
public final class Dialogs {
	private Dialogs() {}

	/** The view of the ButtonDialog shown in {@code fm}, or null when none is shown. */
	public static View buttonDialog(FragmentManager fm) {
		ShadowLooper.idleMainLooper();
		for (Fragment f : fm.getFragments())
			if (f instanceof ButtonDialog && f.isAdded())
				return f.getView();
		return null;
	}
}
