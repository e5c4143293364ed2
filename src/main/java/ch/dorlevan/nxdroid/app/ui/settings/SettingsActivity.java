/*
 * Settings screen that hosts ConfigurationFragment and InfoFragment and serves as the listener for
 * both. It shows the EULA from a raw resource and drives one LoadingDialog for refresh progress;
 * cancelling that dialog cancels the refresh in the SDK. The fragments and the dialog are created
 * only when the application reports the SDK as initialized. Screen tracking starts in onStart and
 * the analytics session ends in onStop.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.SectionActivity;
import ch.dorlevan.nxdroid.app.ui.dialog.EulaDialog;
import ch.dorlevan.nxdroid.app.ui.dialog.LoadingDialog;

import it.wind.windnet.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingsActivity extends SectionActivity implements EulaListener, ConfigurationListener {

	private LoadingDialog dialog;

	@Override
	public final void showEula() {
		String eulaText = null;
		InputStream eulaStream = null;
		try {
			eulaStream = getResources().openRawResource(R.raw.eula);
			BufferedReader eulaReader = new BufferedReader(new InputStreamReader(eulaStream));
			StringBuilder sb = new StringBuilder();
			String eulaLine;
			while ((eulaLine = eulaReader.readLine()) != null) {
				// readLine strips line breaks, so each line gets a newline back, and the text
				// always ends with one.
				sb.append(eulaLine).append('\n');
			}
			eulaText = sb.toString();
		} catch (IOException e) {
			// the dialog is shown without text
		} finally {
			// Closed in the finally block whether reading succeeded or threw.
			if (eulaStream != null) {
				try {
					eulaStream.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
		}
		EulaDialog.show(this, eulaText, getString(R.string.accept), null, getString(R.string.decline), null, null);
	}

	@Override
	public final void showProgress() {
		// Needs the dialog created in onCreate, which exists only when the SDK was initialized.
		// isAdded stops the dialog being shown twice when both the start event and onResume
		// request it, and isFinishing skips showing it on a closing activity.
		if (!dialog.isAdded() && !isFinishing()) {
			dialog.show(getSupportFragmentManager(), (ViewGroup)findViewById(android.R.id.content));
		}
	}

	@Override
	public final void hideProgress() {
		if (dialog.isAdded() && !isFinishing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		Toolbar toolbarFresh = (Toolbar)findViewById(R.id.Toolbar);
		toolbarFresh.setTitle("");
		setSupportActionBar(toolbarFresh);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbarFresh.setNavigationIcon(R.drawable.topbar_goback);

		// If the SDK is not initialized, neither the fragments nor the loading dialog is created.
		if (((NxDroidApp)getApplication()).sdkInitialized.get()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.SettingsContainer, ConfigurationFragment.newInstance(this), "Settings");
			transaction.commit();
			FragmentTransaction infoTransaction = getSupportFragmentManager().beginTransaction();
			infoTransaction.replace(R.id.InfoContainer, InfoFragment.newInstance(this), "Info");
			infoTransaction.commit();
	
			dialog = LoadingDialog.newInstance();
			dialog.setCancelListener(new CancelRefreshClickListener(this));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		NxDroidApp.trackScreen("Impostazioni", this);
	}

	@Override
	public void onStop() {
		super.onStop();
		NxDroidApp.endSession();
	}

}
