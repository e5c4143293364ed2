package ch.dorlevan.nxdroid.core.heatmap.source.server;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.CoverageGlobalDatabase;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.util.StringUtils;

import java.util.Map;

/**
 * Stores the rows of an XML heat map answer the way CoverageLoader stores binary ones: one entity
 * for each technology whose seconds column is not 0, and one aggregated entity, in the global
 * coverage table of the row's precision. Precisions other than 1000, 8000 and 64000 store nothing.
 */
final class CoverageXmlHandler
{
	private NxCore core = NxCore.getInstance();

	/**
	 * The row maps column aliases to values. sec2G, sec3G, sec4G, latitude, longitude and precision
	 * are required; a missing or non-numeric one throws NumberFormatException.
	 */
	final void addRow(final Map<String, String> row) throws Exception
	{
		final int sec2G = Integer.parseInt(row.get("sec2G"));
		final int sec3G = Integer.parseInt(row.get("sec3G"));
		final int sec4G = Integer.parseInt(row.get("sec4G"));
		final int bottom = Integer.parseInt(row.get("latitude"));
		final int left = Integer.parseInt(row.get("longitude"));
		final int precision = Integer.parseInt(row.get("precision"));

		// Same key as CoverageLoader: "level.left.bottom" with level = 1 + log2(precision / 500).
		final String key = StringUtils.format("%s.%s.%s", (int)(1+(Math.log(precision/500) / Math.log(2))), left, bottom);

		final int column = (precision == 1000) ? 0 : (precision == 8000) ? 1 : (precision == 64000) ? 2 : -1;
		if (column < 0) {
			return;
		}

		final CoverageGlobalDatabase db = core.runtime.coverageGlobalDatabase;
		if (sec2G != 0) {
			store(new DataAccess[] { db.coverageGlobal2g1000, db.coverageGlobal2g8000, db.coverageGlobal2g64000 }[column],
					key, left, bottom, precision, row.get("totalRxLevDB"), row.get("totalRxLevDBRGB"));
		}
		if (sec3G != 0) {
			store(new DataAccess[] { db.coverageGlobal3g1000, db.coverageGlobal3g8000, db.coverageGlobal3g64000 }[column],
					key, left, bottom, precision, row.get("totalRSCPDB"), row.get("totalRSCPDBRGB"));
		}
		if (sec4G != 0) {
			store(new DataAccess[] { db.coverageGlobal4g1000, db.coverageGlobal4g8000, db.coverageGlobal4g64000 }[column],
					key, left, bottom, precision, row.get("totalRSRPDB"), row.get("totalRSRPDBRGB"));
		}
		if ((sec2G + sec3G + sec4G) != 0) {
			store(new DataAccess[] { db.coverageGlobalAggregated1000, db.coverageGlobalAggregated8000, db.coverageGlobalAggregated64000 }[column],
					key, left, bottom, precision, row.get("totalDB"), row.get("totalDBRGB"));
		}
	}

	/**
	 * The dB reading is negated and scaled to 0 at HeatMapRedThreshold and 1 at
	 * HeatMapGreenThreshold; the colour is hexadecimal. Either one may be missing (null). A cell
	 * loaded again replaces its earlier row.
	 */
	private void store(final DataAccess dao, final String key, final int left, final int bottom, final int precision,
			final String dBm, final String rgb) throws Exception
	{
		final Double dbValue = (dBm == null) ? null
				: (((double)(Integer.parseInt(dBm)*-1) - NxConfig.HeatMapRedThreshold) / (NxConfig.HeatMapGreenThreshold - NxConfig.HeatMapRedThreshold));
		final Integer rgbValue = (rgb == null) ? null : Integer.valueOf(Integer.parseInt(rgb, 16));

		// The coverage entities share their setters but no base class.
		final Object entity = dao.createEntity();
		final Class entityClass = entity.getClass();
		entityClass.getMethod("setKey", String.class).invoke(entity, key);
		entityClass.getMethod("setBottom", Integer.class).invoke(entity, Integer.valueOf(bottom));
		entityClass.getMethod("setLeft", Integer.class).invoke(entity, Integer.valueOf(left));
		entityClass.getMethod("setTop", Integer.class).invoke(entity, Integer.valueOf(bottom + precision));
		entityClass.getMethod("setRight", Integer.class).invoke(entity, Integer.valueOf(left + precision));
		entityClass.getMethod("setDbValue", Double.class).invoke(entity, dbValue);
		entityClass.getMethod("setRGBValue", Integer.class).invoke(entity, rgbValue);
		dao.remove(entity);
		dao.cacheEntry(entity);
	}
}
