/*
 * Hosts a WebView inside the layout's Container, FrameLayout. setWebView detaches the previous web
 * view from its parent and stores the new one. It configures and attaches the new one only while
 * this fragment's view exists, so one set before onCreateView or after onDestroyView is only
 * stored. Both the old and new web view's parents are cast to FrameLayout, so they must be one.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import it.wind.windnet.R;

public final class WebFragment extends Fragment {
	private View view;

	// Webview
	private WebView webView = null;

	@SuppressLint("NewApi")
	public void setWebView(WebView webView) {
		if (this.webView != null) {
			FrameLayout parent = (FrameLayout) this.webView.getParent();
			if (parent != null) {
				parent.removeView(this.webView);
			}
		}
		this.webView = webView;
		if (this.webView != null && this.view != null) {
			// The touch listener consumes every event, so the page cannot be tapped or scrolled by
			// the user.
			this.webView.setOnTouchListener(new WebTouchListener(this));
			this.webView.setVerticalScrollBarEnabled(false);
			this.webView.setHorizontalScrollBarEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// From KitKat on, the web view is drawn with a software layer.
				this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// A web view still attached elsewhere is removed first, since a view can have only one
			// parent.
			FrameLayout parent = (FrameLayout) this.webView.getParent();
			if (parent != null) {
				parent.removeView(this.webView);
			}
			FrameLayout layout = (FrameLayout) view.findViewById(R.id.Container);
			// The Container is emptied so it holds only this web view.
			layout.removeAllViews();
			layout.addView(this.webView);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.job_web_fragment, container, false);

		// attach a fresh web view
		setWebView(new WebView(getActivity().getApplicationContext()));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that later setWebView calls only store the view instead of touching a
		// destroyed layout.
		view = null;
	}
}
