/* Obfuscated name of support-v4's MenuItemCompat, as the app calls it: hands on to the real class. */
package android.support.v4.view;

import android.view.MenuItem;

public final class an {
	private an() {
	}

	/** setShowAsAction */
	public static void a(MenuItem item, int actionEnum) {
		MenuItemCompat.setShowAsAction(item, actionEnum);
	}
}
