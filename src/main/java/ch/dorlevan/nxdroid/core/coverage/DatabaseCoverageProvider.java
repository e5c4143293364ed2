/*
 * Serves heat-map points for a map tile from coverage tables in the database. The constructor
 * picks which tables to read from the network type. fetchTiles maps the tile zoom to a ZoomLevel
 * and calls loadCoverage, then turns each averaged point into a HeatMapOverlayOptions.
 * loadCoverage queries each table for rows at that level that overlap the tile plus a margin,
 * reads each row's old and new sums through reflection, and groups rows by integer position in
 * RunningAverage objects. Database or reflection failures are logged and yield an empty list.
 */
package ch.dorlevan.nxdroid.core.coverage;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.geo.LatLonKey;
import ch.dorlevan.nxdroid.core.geo.TileMath;
import ch.dorlevan.nxdroid.core.heatmap.HeatMapOverlayOptions;
import ch.dorlevan.nxdroid.core.heatmap.NetworkType;
import ch.dorlevan.nxdroid.core.heatmap.TileCallback;
import ch.dorlevan.nxdroid.core.heatmap.TileSource;
import ch.dorlevan.nxdroid.core.persistence.CoverageDatabase;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.WhereClause;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class DatabaseCoverageProvider implements TileSource
{
	/**
	 * Holds the DataAccess objects that loadCoverage reads in order; it is filled only in the
	 * constructor.
	 */
	private List coverageTables;
	private NxCore core;
    
    @SuppressWarnings("unchecked")
	public DatabaseCoverageProvider(final NetworkType networkType) {
        super();
        this.core= NxCore.getInstance();
        final CoverageDatabase d= NxCore.getInstance().runtime.coverageDatabase;
        this.coverageTables= new ArrayList();
        if (networkType == NetworkType._2g) {
            this.coverageTables.add(d.twoG);
        }
        else if (networkType == NetworkType._3g) {
            this.coverageTables.add(d.threeG);
        }
        else if (networkType == NetworkType._4g) {
            this.coverageTables.add(d.fourG);
        }
        else {
            // Any other value, including null, reaches here and reads all three tables, whose rows
            // are then averaged together by position.
            this.coverageTables.add(d.twoG);
            this.coverageTables.add(d.threeG);
            this.coverageTables.add(d.fourG);
        }
    }
    
    @SuppressWarnings("unchecked")
	private HashMap loadCoverage(final int x, final int y, final int zoom, final int level) throws IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        final HashMap averages= new HashMap();
        for (int i= 0; i < this.coverageTables.size(); ++i) {
            final DataAccess dataAccess= (DataAccess)this.coverageTables.get(i);
            final Class entityClass= dataAccess.getEntityClass();
            // The template instance exists only to read the LEVEL, TOP, LEFT, RIGHT and BOTTOM
            // fields below, whose values become the first argument of each criterion. The entity
            // class needs an accessible no-argument constructor and public fields with these
            // names.
            final Object template= entityClass.newInstance();
            final double[] bounds= TileMath.tileBounds(x, y, zoom);
            // Degrees are scaled to integer millionths and truncated toward zero; for example 47.5
            // becomes 47500000.
            final int minLatE6= (int)(bounds[0] * 1000000.0);
            final int minLonE6= (int)(bounds[1] * 1000000.0);
            final int maxLatE6= (int)(bounds[2] * 1000000.0);
            final int maxLonE6= (int)(bounds[3] * 1000000.0);
            // The margin doubles with each level: 500 at level 1, 1000 at 2, 2000 at 3 and 4000 at
            // 4, in the same millionth units as the bounds.
            final int margin= (int)(500.0 * Math.pow(2.0, level - 1));
            final WhereClause toFindClause= new WhereClause();
            final Criterion criterion= dataAccess.createCriterion();
            toFindClause.addAnd(criterion.equalTo(entityClass.getField("LEVEL").get(template), level));
            // Each bound is widened by the margin: TOP above the tile's min latitude, LEFT below
            // its max longitude, RIGHT above its min longitude and BOTTOM below its max latitude,
            // all ANDed with the level match.
            toFindClause.addAnd(criterion.greaterThan(entityClass.getField("TOP").get(template), minLatE6 + 1 * margin * -1));
            toFindClause.addAnd(criterion.lessThan(entityClass.getField("LEFT").get(template), maxLonE6 + 1 * margin * 1));
            toFindClause.addAnd(criterion.greaterThan(entityClass.getField("RIGHT").get(template), minLonE6 + 1 * margin * -1));
            toFindClause.addAnd(criterion.lessThan(entityClass.getField("BOTTOM").get(template), maxLatE6 + 1 * margin * 1));
            final List all= dataAccess.findAll(toFindClause);
            for (final Object next: all) {
                // Getters are looked up by name on each row's class. A missing one throws
                // NoSuchMethodException, which ends the whole load and is caught in fetchTiles.
                final Method numNewGetter= next.getClass().getMethod("getNumCoverageNew", (Class<?>[])new Class[0]);
                final Method numOldGetter= next.getClass().getMethod("getNumCoverageOld", (Class<?>[])new Class[0]);
                final Method sumNewGetter= next.getClass().getMethod("getSumCoverageNew", (Class<?>[])new Class[0]);
                final Method sumOldGetter= next.getClass().getMethod("getSumCoverageOld", (Class<?>[])new Class[0]);
                final Method lonSumOldGetter= next.getClass().getMethod("getLongitudeSumOld", (Class<?>[])new Class[0]);
                final Method latSumOldGetter= next.getClass().getMethod("getLatitudeSumOld", (Class<?>[])new Class[0]);
                final Method lonSumNewGetter= next.getClass().getMethod("getLongitudeSumNew", (Class<?>[])new Class[0]);
                final Method latSumNewGetter= next.getClass().getMethod("getLatitudeSumNew", (Class<?>[])new Class[0]);
                final double sumNew= (double)sumNewGetter.invoke(next, new Object[0]);
                final double sumOld= (double)sumOldGetter.invoke(next, new Object[0]);
                final int numNew= (int)numNewGetter.invoke(next, new Object[0]);
                final int numOld= (int)numOldGetter.invoke(next, new Object[0]);
                final double lonSumOld= (double)lonSumOldGetter.invoke(next, new Object[0]);
                final double latSumOld= (double)latSumOldGetter.invoke(next, new Object[0]);
                final double lonSumNew= (double)lonSumNewGetter.invoke(next, new Object[0]);
                final double latSumNew= (double)latSumNewGetter.invoke(next, new Object[0]);
                double lat= 0.0;
                double lon= 0.0;
                double coverage= 0.0;
                // Old and new parts are added only when their counts are positive, then divided by
                // the combined count, giving a count-weighted mean. Example: numOld 2 with sumOld
                // 1.2 and numNew 3 with sumNew 1.8 gives coverage 3.0 / 5 = 0.6.
                if (numOld > 0) {
                    lon += lonSumOld;
                    lat += latSumOld;
                    coverage += sumOld;
                }
                if (numNew > 0) {
                    lon += lonSumNew;
                    lat += latSumNew;
                    coverage += sumNew;
                }
                final int total = numOld + numNew;
                // With both counts zero nothing is divided, so position and coverage stay 0 and
                // the row lands on key (0, 0).
                if (total > 0) {
                    final double avgLon= lon / total;
                    final double avgLat= lat / total;
                    lon= avgLon;
                    lat= avgLat;
                    coverage /= total;
                }
                // The mean position is truncated toward zero, so rows whose means share the same
                // integer parts fall into one key and are averaged together below, each row
                // weighing equally.
                final LatLonKey key= new LatLonKey((int)lat, (int)lon);
                // Coverage is clamped to the range 0 to 1 before averaging.
                if (coverage > 1.0) {
                    coverage = 1.0;
                }
                if (coverage < 0.0) {
                    coverage = 0.0;
                }
                // The map is shared across all tables, so with several tables one position
                // averages rows from each.
                RunningAverage average = (RunningAverage)averages.get(key);
                if (average == null) {
                    average= new RunningAverage(this);
                    averages.put(key, average);
                }
                average.add(coverage);
            }
        }
        return averages;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public final List fetchTiles(final int x, final int y, final int z, final long timestamp, final TileCallback tileCallback) {
        final LinkedList<HeatMapOverlayOptions> list= new LinkedList<HeatMapOverlayOptions>();
        int level;
        // Zoom below 14 uses LEVEL_4, 14 uses LEVEL_3, 15 uses LEVEL_2, and 16 or more uses
        // LEVEL_1. For example, z 15 gives level 2 and a margin of 1000.
        if (z < 14) {
            level= ZoomLevel.LEVEL_4.getValue();
        }
        else if (z == 14) {
            level= ZoomLevel.LEVEL_3.getValue();
        }
        else if (z == 15) {
            level= ZoomLevel.LEVEL_2.getValue();
        }
        else {
            level= ZoomLevel.LEVEL_1.getValue();
        }
        HashMap averages = null;
        try {
            averages = loadCoverage(x, y, z, level);
        }
        catch (Exception ex) {
            // Any failure leaves averages null, so results from tables already read are dropped
            // and an empty list is returned.
            String message= "Exception loading coverage values from database " + ex.getMessage();
            this.core.config.logger.log(message);
        }
        if (averages != null) {
            // HashMap order is unspecified, so the order of the returned options is too. The last
            // argument repeats the 500·2^(level−1) value used as the query margin.
            for (final Object key: averages.keySet()) {
                final RunningAverage average = (RunningAverage)averages.get(key);
                list.add(new HeatMapOverlayOptions((LatLonKey)key, average.average(), (int)Math.pow(2.0, level - 1) * 500));
            }
        }
        return list;
    }
    
    @Override
    public final boolean isReady() {
        // Data is read from the database on each fetchTiles call, so there is nothing to prepare.
        return true;
    }
    
    /**
     * No cache or per-tile state is kept, so reset has nothing to clear.
     */
    @Override
    public final void reset() {
    }
}
