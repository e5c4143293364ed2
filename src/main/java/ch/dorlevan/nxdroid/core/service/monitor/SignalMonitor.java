package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;

/**
 * Follows the serving cell's signal strength and writes it into the current measurements:
 * rxLevel (2G), rscp (3G) or rsrp and rsrq (4G), and the level in dBm as the operator's signal
 * strength. Listening starts when the service holder is built; NxCore.stop calls stop.
 */
public final class SignalMonitor {
	private final NxCore core = NxCore.getInstance();
	private final TelephonyManager telephony;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;

	public SignalMonitor() {
		telephony = (TelephonyManager) core.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		// A listener is bound to the looper of the thread that creates it, so it is made on the
		// main looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (SignalMonitor.this) {
					listener = new Listener(SignalMonitor.this);
					telephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				}
			}
		});
	}

	public final void stop() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (SignalMonitor.this) {
					if (listener != null) {
						telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
						listener = null;
					}
				}
			}
		});
	}

	final void onSignal(SignalStrength s) {
		Integer rxLevel = null;
		Integer rscp = null;
		Integer rsrp = null;
		Integer rsrq = null;
		Integer dbm = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			for (CellSignalStrength c : s.getCellSignalStrengths()) {
				if (c instanceof CellSignalStrengthLte) {
					rsrp = valid(((CellSignalStrengthLte) c).getRsrp());
					rsrq = valid(((CellSignalStrengthLte) c).getRsrq());
					dbm = rsrp;
				} else if (c instanceof CellSignalStrengthWcdma) {
					rscp = valid(c.getDbm());
					dbm = rscp;
				} else if (c instanceof CellSignalStrengthGsm) {
					rxLevel = valid(c.getDbm());
					dbm = rxLevel;
				}
			}
		} else if (s.isGsm()) {
			// ASU 0..31 stands for -113..-51 dBm, 99 for unknown.
			int asu = s.getGsmSignalStrength();
			if (asu != 99) {
				rxLevel = -113 + 2 * asu;
				dbm = rxLevel;
			}
		}

		synchronized (core.monitor) {
			CacheEntry current = core.monitor.current;
			current.rxLevel = rxLevel;
			current.rscp = rscp;
			current.rsrp = rsrp;
			current.rsrq = rsrq;
			current.network.signalStrength = dbm;
		}
	}

	private static Integer valid(int value) {
		return value == CellInfo.UNAVAILABLE ? null : Integer.valueOf(value);
	}

	private static final class Listener extends PhoneStateListener {
		private final SignalMonitor owner;

		Listener(SignalMonitor owner) {
			this.owner = owner;
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			owner.onSignal(signalStrength);
		}
	}
}
