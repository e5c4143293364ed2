/*
 * Inflates the ping layout and waits for the first global layout, when the view's size is known,
 * to build the spinning dial image. PingLayoutListener creates that image and stores it in the
 * image field, and the rotate runnables later animate it.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import it.wind.windnet.R;

public final class PingFragment extends Fragment {
	ImageView image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.job_ping_fragment, container, false);

		ViewTreeObserver observer = view.getViewTreeObserver();
		// The listener is added only while the observer is alive. Otherwise no image is built.
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new PingLayoutListener(this, view));
		}

		return view;
	}
}
