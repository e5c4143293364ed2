/*
 * Shows a loading layout with an animated logo as a plain Fragment placed inside a caller-given
 * container rather than a dialog window. show stores the fragment manager and adds this fragment
 * to the parent's id, and dismiss removes it through that manager and clears it, so a second
 * dismiss, or one before show, does nothing. Both commit with commitAllowingStateLoss, so they do
 * not throw after the activity's state is saved.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.ui.util.ImageClipView;

import it.wind.windnet.R;

public final class LoadingDialog extends Fragment {
	
	public static LoadingDialog newInstance() {
		return new LoadingDialog();
	}
	
	private FragmentManager fragmentManager;
	@SuppressWarnings("unused") private View.OnClickListener cancelListener;
	
	/**
	 * The parent must have a view id, since the fragment is added to the container with that id.
	 */
	public final void show(FragmentManager fragmentManager, ViewGroup parent) {
		this.fragmentManager = fragmentManager;
		this.fragmentManager.beginTransaction().add(parent.getId(), this).commitAllowingStateLoss();
	}
	
	public final void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	
	public final void dismiss() {
		if(fragmentManager != null) {
			fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
		}
		fragmentManager = null;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View response = inflater.inflate(R.layout.dialog_loading, container, false);
		
		((ImageClipView)response.findViewById(R.id.logo)).animateCrop();
		
		return response;
	}
}
