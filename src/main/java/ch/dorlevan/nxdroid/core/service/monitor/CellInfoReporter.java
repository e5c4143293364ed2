package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.Measurements.OperatorInfo;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;

import java.util.List;

/**
 * Cell information while a job runs: the strongest neighbour cell the radio reports becomes the
 * secondary cell of the current measurements, or none when no neighbour is seen.
 */
public final class CellInfoReporter {
	private final NxCore core = NxCore.getInstance();
	private final TelephonyManager telephony = (TelephonyManager) core.appContext.getSystemService(Context.TELEPHONY_SERVICE);

	/**
	 * @param time seconds since the previous tick; a tick within the same second is skipped
	 */
	public final void report(long time) {
		if (time <= 0) {
			return;
		}
		List<CellInfo> cells;
		try {
			cells = telephony.getAllCellInfo();
		} catch (SecurityException e) {
			return;
		}

		OperatorInfo best = null;
		if (cells != null) {
			for (CellInfo cell : cells) {
				if (cell.isRegistered()) {
					continue;
				}
				OperatorInfo n = describe(cell);
				if (n != null && n.signalStrength != null
						&& (best == null || n.signalStrength > best.signalStrength)) {
					best = n;
				}
			}
		}
		synchronized (core.monitor) {
			core.monitor.current.secondaryCell = best;
		}
	}

	private static OperatorInfo describe(CellInfo cell) {
		OperatorInfo o = new OperatorInfo();
		if (cell instanceof CellInfoLte) {
			CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
			o.generation = MobileGeneration._4g;
			o.lac = valid(id.getTac());
			o.cellId = valid(id.getCi());
			o.psc = valid(id.getPci());
			o.signalStrength = valid(((CellInfoLte) cell).getCellSignalStrength().getDbm());
		} else if (cell instanceof CellInfoWcdma) {
			CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
			o.generation = MobileGeneration._3g;
			o.lac = valid(id.getLac());
			o.cellId = valid(id.getCid());
			o.psc = valid(id.getPsc());
			o.signalStrength = valid(((CellInfoWcdma) cell).getCellSignalStrength().getDbm());
		} else if (cell instanceof CellInfoGsm) {
			CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
			o.generation = MobileGeneration._2g;
			o.lac = valid(id.getLac());
			o.cellId = valid(id.getCid());
			o.signalStrength = valid(((CellInfoGsm) cell).getCellSignalStrength().getDbm());
		} else {
			return null;
		}
		return o;
	}

	private static Integer valid(int value) {
		return value == CellInfo.UNAVAILABLE || value == Integer.MIN_VALUE ? null : Integer.valueOf(value);
	}
}
