/*
 * Builds a vertical, padded diagnostics screen with read-only rows of device, server and
 * configuration values, one row per session type showing whether it is permitted, action buttons
 * backed by sibling Runnable classes, a progress bar, a next-send time row and three checkbox
 * toggles. Every row is created once in the constructor, so the values reflect the state at
 * construction time. The constructor registers a log-writer listener and a server-communication
 * listener with the shared NxDroid instance. onDetachedFromWindow removes both of them. The
 * action, toggle and listener classes reach back into the panel through its package-visible fields
 * core, context, progressBar and the row fields.
 */
package ch.dorlevan.nxdroid.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ch.dorlevan.nxdroid.core.FtpLogUploader;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;

import java.util.Date;

final class DiagnosticsPanel extends LinearLayout {
    /**
     * Both listener instances are kept so onDetachedFromWindow can unregister exactly the objects
     * that the constructor registered.
     */
    private LogWriterUiListener logWriterListener;
    private ServerCommUiListener serverCommListener;
    Context context;

	/**
	 * The permission rows are stored as fields as well as added as children, so code outside the
	 * constructor can still reach them.
	 */
	ViewGroup picoRow;
	ViewGroup selfRow;

    ViewGroup oneButtonRow;

    ViewGroup qosRow;

	/**
	 * Starts INVISIBLE, which keeps its layout space. LogWriterUiListener posts actions that show
	 * it or hide it again.
	 */
	ProgressBar progressBar;
	ViewGroup nextSendRow;
	/**
	 * Shared core singleton. The action classes use it through this field for persistence, runtime
	 * and config access.
	 */
	NxCore core;




	/**
	 * Child order follows the addView calls: info rows, permission rows, action buttons, progress
	 * bar, next-send row, then toggles.
	 */
	DiagnosticsPanel(Context ctx, String imsi) {
        super(ctx);
        core = NxCore.getInstance();
        this.context = ctx;
        // 16 dp converted to pixels for the screen density and truncated to int, e.g. density 1.5
        // gives 24 px on every side.
        final int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics());
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(pad, pad, pad, pad);
        this.setGravity(Gravity.CENTER);

        // These values are turned into text once, e.g. the QoS flag through String.valueOf, and
        // are never refreshed by this constructor.
        this.addView(createInfoRow("IMSI:", imsi));
        this.addView(createInfoRow("IMEI:", core.monitor.device.imei));
        this.addView(createInfoRow("Server endpoint:", NxSettings.getServerEndPoint()));
        this.addView(createInfoRow("Company Id:", String.valueOf(NxSettings.getServerCompanyId())));
        this.addView(createInfoRow("QoS allowed:", String.valueOf(NxConfig.QoS_Allowed)));
        this.addView(createInfoRow("QoE allowed:", String.valueOf(NxConfig.QoE_Allowed)));
        this.addView(createInfoRow("Android version:", core.monitor.device.osVersion));
        this.addView(createInfoRow("Model:", core.monitor.device.model));
        
        
        
        // Each permission row defaults to "Not registered". It keeps that text when there is no
        // current client, or when the status is neither Registered nor Blacklisted, because the
        // switch has no default branch.
        String passiveContent = "Not registered";
        String multiContent = "Not registered";
        String oneButtonContent = "Not registered";
        String qosContent = "Not registered";
        Client client = core.persistence.persistenceDao.getCurrentClient();
        if (client != null) {
            ClientStatus clientStatus = client.getStatus();
            switch (clientStatus) {
                case Registered:
                	// The config is looked up by the client's install id. Each of its four flags
                	// then maps to "Allowed" or "Not allowed" for one row.
                	Config config = core.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
                    if(config.getPassiveSessionsAllowed()) {
                    	passiveContent = "Allowed" ;
                    } else {
                    	passiveContent = "Not allowed";
                    }
                    
                    if (config.getFeedbackSessionsAllowed()) {
                    	multiContent = "Allowed";
                    } else {
                    	multiContent = "Not allowed";
                    }
                    
                    if (config.getOneButtonTestAllowed()) {
                    	oneButtonContent = "Allowed";
                    } else {
                    	oneButtonContent = "Not allowed";
                    }
                    
                    if(config.getActiveTestAllowed()) {
                    	qosContent = "Allowed";
                    } else {
                    	qosContent = "Not allowed";
                    }
                    
                    break;
                // Blacklisted sets all four rows to the same text without reading any config.
                case Blacklisted:
                	passiveContent = "Blacklisted";
               	
             		multiContent = "Blacklisted";
               	
             		oneButtonContent = "Blacklisted";
               	
             		qosContent = "Blacklisted";

                    break;
            }
        }
		
		picoRow = createInfoRow("Passive sessions:", passiveContent);
		addView(picoRow);
		
		selfRow = createInfoRow("Feedback sessions:", multiContent);
		addView(selfRow);

        oneButtonRow = createInfoRow("One button sessions:", oneButtonContent);
        addView(oneButtonRow);
		
		qosRow = createInfoRow("QoS sessions:", qosContent);
		addView(qosRow);
        
		// Each Runnable runs on the UI thread when its button is tapped. The dump and send actions
		// move their work into AsyncTasks.
		addView(createActionRow("Dump database to SD", new DumpDatabaseAction(this)));
        addView(createActionRow("Configure FTP log server", new FtpConfigDialogAction(this)));
        addView(createActionRow("Send debug log file", new SendLogAction(this)));

        
        addView(createActionRow("Expire random secs to upload", new ResetUploadDelayAction(this)));
        addView(createActionRow("Force passive session expire", new ForceExpirePassiveAction(this)));
        addView(createActionRow("Force passive part session", new ForceExpirePassivePartAction(this)));
        
        this.progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        addView(progressBar);

        // The stored value is taken as milliseconds; ResetUploadDelayAction stores
        // System.currentTimeMillis() in it.
        this.nextSendRow = createInfoRow("Next send scheduled at: ", core.utilities.dateTimeFormat.format(new Date(NxSettings.getRandomSendSeconds())) +" (GMT)");
        addView(nextSendRow);
        
        // Registered here and removed only in onDetachedFromWindow. A panel that is re-attached
        // after a detach therefore receives no further events.
        logWriterListener = new LogWriterUiListener(this);
        serverCommListener = new ServerCommUiListener(this);
        NxDroid droid = NxDroid.sharedInstance();
        droid.addLogWriterAgentListener(logWriterListener);
        droid.addServerCommListener(serverCommListener);
        
        // ftpConfigured is true only when all four keys are present. An empty stored string still
        // counts as present.
        SharedPreferences ftpPrefs = context.getSharedPreferences("FtpLogPrefs", 0);
        boolean ftpConfigured = ftpPrefs.getString("hostname", null) != null && ftpPrefs.getString("path", null) != null
                && ftpPrefs.getString("user", null) != null
                && ftpPrefs.getString("password", null) != null;
        if (!ftpConfigured) {
        	// No complete FTP log server configuration yet: store the defaults
        	SharedPreferences prefs = context.getSharedPreferences("FtpLogPrefs", 0);
	        // Each read falls back to its default only when the key is absent, so existing keys
	        // are passed on unchanged. With DebugLevel 0 the missing ones get the built-in
	        // non-empty defaults, and at any other level they get empty strings.
	        if (NxConfig.DebugLevel == 0) {
	        	FtpLogUploader.saveSettings(context, prefs.getString("hostname", "ftplog.example"),
	        			prefs.getString("path", "nxdroid"), prefs.getString("user", "loguser"),
	        			prefs.getString("password", "FTP_PASSWORD_PLACEHOLDER"));
	        } else {
	        	FtpLogUploader.saveSettings(context, prefs.getString("hostname", ""),
	        			prefs.getString("path", ""), prefs.getString("user", ""),
	        			prefs.getString("password", ""));
	        }
        }

        // Each toggle's initial checked state is read from NxSettings.
        addView(createToggleRow("Save radio log (use it briefly):", new RadioLogToggleListener(this), NxSettings.isSaveRadioLog()));
        addView(createToggleRow("Zip job files under Wifi:", new WifiZipToggleListener(this), NxSettings.isZipUnderWifi()));

        addView(createToggleRow("Enable GPS quota usage while plugged:", new GpsQuotaToggleListener(this),
                NxSettings.isDebugGpsQuotaWhilePlugged()));
	}

	/**
	 * The label takes the remaining width (weight 1) and the checkbox keeps its natural size on
	 * the right. The listener is attached before setChecked, so an initial true fires it once and
	 * it writes the same setting back. An initial false fires nothing, which is why the background
	 * colour is also set explicitly below.
	 */
	private ViewGroup createToggleRow(String name, CompoundButton.OnCheckedChangeListener l, boolean state) {
		// 4 dp in pixels. The horizontal padding uses twice this value.
		int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		LinearLayout info = new LinearLayout(context);
        info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setPadding(2 * pad, pad, 2 * pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		TextView tv = new TextView(context);
        tv.setGravity(Gravity.LEFT);
        tv.setText(name);
        tv.setLayoutParams(lp);
        tv.setTextSize(13);
        tv.setTextColor(Color.WHITE);
        tv.setId(10);
        CheckBox cb = new CheckBox(context);
        cb.setId(30);
        cb.setOnCheckedChangeListener(l);
		cb.setChecked(state);
        cb.setGravity(Gravity.RIGHT);
		if (state) {
			cb.setBackgroundColor(Color.rgb(170, 180, 45));
		} else {
			cb.setBackgroundColor(Color.BLACK);
		}		
        info.addView(tv);
        info.addView(cb);
		return info;
	}
	
	/**
	 * Draws a button as a black inner layout inside a white wrapper. The inner layout's 1 dp
	 * margin leaves a thin white border around the black area.
	 */
	private ViewGroup createActionRow(String content, Runnable action) { 
		Resources r = getResources();
		int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, 
				r.getDisplayMetrics());
		int padSmall = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				r.getDisplayMetrics());
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				r.getDisplayMetrics());
		
		LinearLayout buttonWrapper = new LinearLayout(context);
		buttonWrapper.setOrientation(LinearLayout.HORIZONTAL);
		buttonWrapper.setBackgroundColor(Color.WHITE);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, margin, margin, margin);
		buttonWrapper.setLayoutParams(lp);
		
		LinearLayout button = new LinearLayout(context);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(pad, pad, pad, pad);
		button.setLayoutParams(buttonParams);
		button.setOrientation(LinearLayout.HORIZONTAL);
		// Inner padding is 12 dp horizontally and 8 dp vertically, built from the 4 dp unit.
		button.setPadding(3 * padSmall, 2 * padSmall, 3 * padSmall, 2 * padSmall);
		button.setBackgroundColor(Color.BLACK);
		button.setOnClickListener(new ClickRunnableListener(this, action));
		// The touch listener only recolours and returns false, so the tap still reaches the
		// ClickRunnableListener.
		button.setOnTouchListener(new HighlightTouchListener(this));

		buttonWrapper.addView(button);
		
		TextView tv = new TextView(context);
		tv.setText(content);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		button.addView(tv);
		return buttonWrapper;
	}

	/**
	 * Name and value share one layout params object with weight 1, so each gets half the row
	 * width. The value is right-aligned, smaller and tinted.
	 */
	private ViewGroup createInfoRow(String infoName, String content) {
        int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        LinearLayout info = new LinearLayout(context);
        info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        info.setOrientation(LinearLayout.VERTICAL);
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setPadding(2 * pad, pad, 2 * pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        TextView nameView = new TextView(context);
        nameView.setGravity(Gravity.LEFT);
        nameView.setText(infoName);
        nameView.setLayoutParams(lp);
        nameView.setTextSize(13);
        nameView.setTextColor(Color.WHITE);
        nameView.setId(10);
        TextView valueView = new TextView(context);
        valueView.setGravity(Gravity.RIGHT);
        valueView.setText(content);
        valueView.setLayoutParams(lp);
        valueView.setTextSize(11);
        valueView.setTextColor(Color.rgb(170, 180, 45));
        valueView.setId(20);
        info.addView(nameView);
        info.addView(valueView);
        return info;
    }

	/**
	 * Shows a short message of the panel's actions. Must be called on the UI thread.
	 */
	final void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NxDroid droid = NxDroid.sharedInstance();
        droid.removeLogWriterAgentListener(logWriterListener);
        droid.removeServerCommListener(serverCommListener);
    }
}
