/*
 * Supplies heat-map points for map tiles of one network type from three coverage DAOs, one per
 * resolution level, and refreshes them by downloading server data in the background. fetchTiles
 * looks up a stored record for the normalized tile. If the record is current, it precaches a wider
 * region and returns the tile's points at once. If the record is missing or expired, it deletes
 * stale rows, queues a TileLoadTask and returns null; the task later delivers the points through
 * the callback. pendingTiles, shared with the task, keeps one queued download per normalized tile,
 * and reset shuts down the two-thread executor so that no further downloads are queued.
 */
package ch.dorlevan.nxdroid.core.heatmap.source.server;

import android.database.SQLException;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.heatmap.HeatMapOverlayOptions;
import ch.dorlevan.nxdroid.core.heatmap.NetworkType;
import ch.dorlevan.nxdroid.core.heatmap.TileCallback;
import ch.dorlevan.nxdroid.core.heatmap.TileSource;
import ch.dorlevan.nxdroid.core.geo.BoundedStack;
import ch.dorlevan.nxdroid.core.geo.LatLonKey;
import ch.dorlevan.nxdroid.core.geo.TileMath;
import ch.dorlevan.nxdroid.core.persistence.CoverageGlobalDatabase;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.HeatMapTileEntity;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.IndexedDao;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HeatMapTileProvider implements TileSource {
  private final int tileSizeRadiusLow = 2;
  private final int tileSizeRadiusHigh = 2;

  private final int maxPointsPerQuery = 50;

  private final int zoomLevelHigh = 7;
  private final int zoomLevelMid = 4;

  private final int zoomLevelLow = 1;

  /**
   * The three coverage DAOs chosen by level: level 1 reads lowLevelDao, level 4 midLevelDao and
   * level 7 highLevelDao. All three stay null when the constructor's switch reaches its default,
   * and point queries then return null.
   */
  private DataAccess highLevelDao;
  private DataAccess midLevelDao;
  private DataAccess lowLevelDao;
  /**
   * Holds one download record per normalized tile, keyed by TileKey.toKey. A record's timestamp is
   * the time after which fetchTiles treats it as expired.
   */
  DataAccess tileDao;


  NxCore core = NxCore.getInstance();
  /**
   * Both calendars are read by TileLoadTask. Each task resets nowCalendar to the current time, and
   * startCalendar is the month from which month numbers are counted.
   */
  Calendar nowCalendar = new GregorianCalendar();
  Calendar startCalendar = new GregorianCalendar(2009, 0, 1);


  private ExecutorService executor;
  

  public HeatMapTileProvider(
      final NetworkType type) {
    super();
    
    CoverageGlobalDatabase coverageDb = core.runtime.coverageGlobalDatabase;
    
    switch (type) {
      case _2g:
        lowLevelDao = coverageDb.coverageGlobal2g1000;
        midLevelDao = coverageDb.coverageGlobal2g8000;
        highLevelDao = coverageDb.coverageGlobal2g64000;

        break;
      case _3g:
        lowLevelDao = coverageDb.coverageGlobal3g1000;
        midLevelDao = coverageDb.coverageGlobal3g8000;
        highLevelDao = coverageDb.coverageGlobal3g64000;
        break;
      case _4g:
        lowLevelDao = coverageDb.coverageGlobal4g1000;
        midLevelDao = coverageDb.coverageGlobal4g8000;
        highLevelDao = coverageDb.coverageGlobal4g64000;
        break;
      case Aggregated:
        lowLevelDao = coverageDb.coverageGlobalAggregated1000;
        midLevelDao = coverageDb.coverageGlobalAggregated8000;
        highLevelDao = coverageDb.coverageGlobalAggregated64000;
        break;

      default:
        lowLevelDao = midLevelDao = highLevelDao = null;
        break;
    }
    
    tileDao = coverageDb.heatMapTiles;
    
    // Two fixed threads with no idle timeout. Waiting tasks sit in a BoundedStack, and a task the
    // pool refuses raises RejectedExecutionException, which fetchTiles handles.
    executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
        new BoundedStack());

    serverFetcher = new HeatMapClient();
  }



  /**
   * Convert a map zoom level into one of the internal resolution levels
   * (1, 4 or 7) of the coverage data.
   */
  static int levelForZoom(int zoom) {
    // zoom + 1 is capped at 17 and raised to at least 8, and 17 minus that value decides the
    // level: 7 or more gives 7, 4 to 6 gives 4, and below 4 gives 1. Worked through, zoom 9 or
    // less maps to 7, zoom 10 to 12 maps to 4, and zoom 13 and up maps to 1. For example, zoom 11
    // gives 12, and 17 - 12 = 5, so the level is 4.
    int zoomNoMin = (zoom + 1 <= 17) ? (zoom + 1) : 17;
    return ((17 - ((zoomNoMin >= 8) ? zoomNoMin : 8)) < 7) ? ((17 - ((zoomNoMin >= 8) ? zoomNoMin
        : 8)) >= 4) ? 4 : 1 : 7;


  }

  /**
   * Fetch all points within the bounding box of tile (x, y, zoom), extended
   * by a border.
   */
  
  List loadPointsForTile(final int x, final int y, final int zoom) {
    // tileBounds is read as left, bottom, right, top in degrees. Multiplying by 1E6 and truncating
    // gives the integer microdegrees that the coverage rows are compared in.
    double[] bounds = TileMath.tileBounds(x, y, zoom);

    int left = (int) (bounds[0] * 1E6);
    int bottom = (int) (bounds[1] * 1E6);
    int right = (int) (bounds[2] * 1E6);
    int top = (int) (bounds[3] * 1E6);

    // The border is 2^level * 500: 64000 at level 7, 8000 at level 4, and 2 * 500 = 1000 at level
    // 1, so the minimum of 1000 only matters at level 1.
    int level = levelForZoom(zoom);

    // border around the tile in microdegrees, at least 1000

    int border = (int) Math.max(Math.pow(2, level) * 500, 1000);

    LatLonKey min = new LatLonKey(left + border * -1,
        bottom + border * -1);
    LatLonKey max = new LatLonKey(right + border * 1,
        top + border * 1);


    // Null when the level's DAO is null.
    return queryPoints(min, max, level);
    

  }
  
  /**
   * Returns null for a level other than 1, 4 or 7, or when that level's DAO is null. Otherwise it
   * returns a list of HeatMapOverlayOptions, which may be partial or empty when a reflective step
   * throws, because each such exception is only logged.
   */
  private List queryPoints(LatLonKey min, LatLonKey max, int level) {
    List points = new LinkedList();
    
    IndexedDao dao;
    switch (level) {
      case 7:
        dao = (IndexedDao) highLevelDao;
        break;
      case 4:
        dao = (IndexedDao) midLevelDao;
        break;
      case 1:
        dao = (IndexedDao) lowLevelDao;
        break;

      default:
        return null;
    }
    
    if(dao == null){
      points = null;
    }
    else{
      WhereClause clause = new WhereClause();
      Criterion criterion = dao.createCriterion();
     
      try {
        Class daoClass = dao.getEntityClass();
        
        // The column identifiers come from the public fields LEFT, RIGHT, TOP and BOTTOM of a
        // freshly built entity, so the entity class needs an accessible no-argument constructor as
        // well as those fields.
        Object entity = daoClass.newInstance();

        // The four criteria keep rows whose rectangle overlaps the query box: the row's left edge
        // is below the box's right longitude, its right edge is above the box's left longitude,
        // and the same holds for top and bottom in latitude.
        clause.addAnd(criterion.lessThan(daoClass.getField("LEFT").get(entity), Integer
            .valueOf(max.getLongitude())));
        clause.addAnd(criterion.greaterThan(daoClass.getField("RIGHT").get(entity), Integer
            .valueOf(min.getLongitude())));
        clause.addAnd(criterion.greaterThan(daoClass.getField("TOP").get(entity), Integer.valueOf(min
            .getLatitude())));
        clause.addAnd(criterion.lessThan(daoClass.getField("BOTTOM").get(entity), Integer.valueOf(max
            .getLatitude())));

        List dbList = dao.queryIndexed(clause);
        
        
        // The accessors are looked up once per query and invoked on each row. getLeft and
        // getBottom must return Integer and getDbValue a Double to match the casts below.
        Method getLeft = daoClass.getMethod("getLeft");
        Method getBottom = daoClass.getMethod("getBottom");
        Method getDbValue = daoClass.getMethod("getDbValue");
        Method getRGBValue = daoClass.getMethod("getRGBValue");
        
        for (Object obj : dbList) {
         double latitude  = (Integer)getLeft.invoke(obj);;
         double longitude  = (Integer)getBottom.invoke(obj);
         
         
         Double dbm = (Double)getDbValue.invoke(obj);
          // The value is clamped into 0..1, so 1.4 becomes 1 and -0.3 becomes 0. A null value is
          // passed on unchanged.
          if(dbm != null){
            dbm = (dbm > 1) ? 1 : dbm;
            dbm = (dbm < 0) ? 0 : dbm;
          }
          Integer rgbValue = (Integer)getRGBValue.invoke(obj);
          LatLonKey latLong =     new LatLonKey((int)longitude, (int)latitude);
          // Each point's radius equals the query border at the same level, for example 8000
          // microdegrees at level 4.
          HeatMapOverlayOptions options = new HeatMapOverlayOptions(latLong,dbm,(int)Math.pow(2, level)*500,rgbValue);          
          points.add(options);
        }

      } 
      catch (SecurityException e) {
        // Every reflective failure is only logged, and the method still returns the points added
        // before it.
        core.config.errorLog.log(e);
      } catch (NoSuchFieldException e) {
        core.config.errorLog.log(e);
      }
      catch (IllegalArgumentException e) {
        core.config.errorLog.log(e);
      }
      catch (IllegalAccessException e) {
        core.config.errorLog.log(e);
      }
      catch (InvocationTargetException e) {
        core.config.errorLog.log(e);
      }
      catch (NoSuchMethodException e) {
        core.config.errorLog.log(e);
      }
      catch (InstantiationException e) {
        core.config.errorLog.log(e);
      }
      
    }
          
    return points;

  }

  /**
   * The bordered region last precached by fetchTiles, in microdegrees as left, bottom, right, top.
   * It is null until the first precache, and cachedLevel records the level it was queried at. Both
   * are read and written only while holding this object's lock.
   */
  private int[] cachedBounds = null;

  private int cachedLevel = -1;

  /**
   * Returns false only when the tile's bordered box at its level lies fully inside cachedBounds
   * and that level equals cachedLevel. It returns true in every other case, including before any
   * precache.
   */
  private synchronized boolean needsRefresh(final int x, final int y,
      final int zoom) {

    if (cachedBounds == null) {
      return true;
    }

    // cached tile not available

    else {
      double[] bounds = TileMath.tileBounds(x, y, zoom);

      int left = (int) (bounds[0] * 1E6);
      int bottom = (int) (bounds[1] * 1E6);
      int right = (int) (bounds[2] * 1E6);
      int top = (int) (bounds[3] * 1E6);

      int level = levelForZoom(zoom);

      // border around the tile in microdegrees, at least 1000

      int border = (int) Math.max(Math.pow(2, level) * 500, 1000);

      if (cachedLevel == level
              && left + border * -1 >= cachedBounds[0]
              && bottom + border * -1 >= cachedBounds[1]
              && right + border * 1 <= cachedBounds[2] && top + border * 1 <= cachedBounds[3]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Grows the tile into a block of up to 7 by 7 tiles one zoom level up and stores that block's
   * bordered box. The loop runs once, so for zoom above 1 x and y are halved and zoom drops by
   * one. For example, (10, 20, 12) becomes (5, 10, 11), the block spans x 2..8 and y 7..13, and
   * every index is clamped to between 0 and 2^zoom.
   */
  private synchronized void updateCachedBounds(int x, int y, int zoom) {
    int tmpZoom = zoom;
    int tmpX = x;
    int tmpY = y;
    for (int i = 0; i <= 0; i++) {
      if (tmpZoom > 1) {
        tmpX = tmpX / 2;
        tmpY = tmpY / 2;
        tmpZoom = tmpZoom - 1;
      }
    }

    int tmpX_9 = tmpX - 3;
    int tmpX_11 = tmpX + 3;
    int tmpY_9 = tmpY - 3;
    int tmpY_11 = tmpY + 3;

    tmpX_9 = Math.max(tmpX_9, 0);
    tmpX_11 = (int) Math.min(tmpX_11, Math.pow(2, tmpZoom));
    tmpY_9 = Math.max(tmpY_9, 0);
    tmpY_11 = (int) Math.min(tmpY_11, Math.pow(2, tmpZoom));

    // Left and bottom are taken from the tile at the smallest x and largest y, and right and top
    // from the tile at the largest x and smallest y.
    double[] bounds1 = TileMath.tileBounds(tmpX_9, tmpY_11, tmpZoom);
    double[] bounds2 = TileMath.tileBounds(tmpX_11, tmpY_9, tmpZoom);
    int left = (int) (bounds1[0] * 1E6);
    int bottom = (int) (bounds1[1] * 1E6);
    int right = (int) (bounds2[2] * 1E6);
    int top = (int) (bounds2[3] * 1E6);

    // The level comes from the zoom passed in, not from the reduced one; fetchTiles passes the
    // normalized zoom here.
    int level = levelForZoom(zoom);
    core.config.debugLog.log("cache server tile x:" + x + " y:" + y + " z:" + zoom + " "
        + level);

    int border = (int) Math.max(Math.pow(2, level) * 500, 1000);
    cachedBounds = new int[] { left + border * -1,
        bottom + border * -1, right + border * 1,
        top + border * 1 };
    cachedLevel = level;
  }
  
  HeatMapClient serverFetcher;
  
  /**
   * Keys of normalized tiles whose download is queued or running. fetchTiles adds a key, and
   * TileLoadTask removes it when it finishes. The check and the add in fetchTiles happen together
   * while holding the list's own lock, so two callers cannot both queue the same tile.
   */
  List pendingTiles = Collections.synchronizedList(new ArrayList());
  
  /**
   * Maps a tile to a coarser target zoom: 8 for zoom 9 and below, 10 for zoom 10 to 12, and 13
   * above that. Each zoom step above the target halves x and y, so (1000, 600, 12) becomes (250,
   * 150, 10). A zoom below 8 is left unchanged.
   */
  final TileKey normalizeTile(final int aX, final int aY, final int aZoom){
    
    int level = 8;
    if (aZoom > 9 && aZoom <= 12) {
      level = 10;
    } else if (aZoom > 12) {
      level = 13;
    }
    int zoomDiff = aZoom - level;
    
    int x = aX;
    int y = aY;
    int z = aZoom;
    
    if (zoomDiff > 0) {
      for (int i = 0; i < zoomDiff; i++) {
        x = x / 2;
        y = y / 2;
        z = z - 1;
      }
    }
    
    return new TileKey(this, x, y, z);
  }
    
  /**
   * Returns the tile's points directly when its stored record exists and has not expired.
   * Otherwise it returns null and, unless a download for the normalized tile is already pending,
   * queues a TileLoadTask that later hands points to callback along with the given timestamp.
   */
  @Override
  public final List fetchTiles(final int x, final int y, final int zoom,
      final long timestamp, final TileCallback callback) {
  
    // normalize tile
    
    final TileKey tile = normalizeTile(x, y, zoom);
    
    HeatMapTileEntity e = null;
    
    e = (HeatMapTileEntity)tileDao.findById(tile.toKey());
    
    boolean refresh = true;
 
    // The record's timestamp is its expiry, which TileLoadTask sets to one week after a successful
    // download. A missing record or a passed expiry therefore leads to a download.
    if (e == null || e.getTimestamp() < System.currentTimeMillis()) {
 
      // download if no entity is available or the entity is outdated
      
      refresh = true;

    }
    else{
      refresh = false;
    }
    
    if (refresh == false) {

      // precache the points around the tile if the cached region does not cover it

      synchronized (this) {
        // needsRefresh is checked against the requested tile, but the cache is rebuilt around the
        // normalized tile. This block holds this object's lock, which also guards cachedBounds and
        // cachedLevel.
        if (needsRefresh(x, y, zoom)) {
          updateCachedBounds(tile.tileX, tile.tileY, tile.zoom);

          LatLonKey min = new LatLonKey(cachedBounds[0], cachedBounds[1]);
          LatLonKey max = new LatLonKey(cachedBounds[2], cachedBounds[3]);

          int level = cachedLevel;

          DataAccess dao = null;
          switch (level) {
            case 7:
              dao = highLevelDao;
              break;
            case 4:
              dao = midLevelDao;
              break;
            case 1:
              dao = lowLevelDao;
              break;
            default:
              break;
          }

          if (dao != null) {
            WhereClause clause = new WhereClause();
            Criterion criterion = dao.createCriterion();

            try {
              Class daoClass = dao.getEntityClass();

              Object objectEntity = daoClass.newInstance();

              clause.addAnd(criterion.lessThan(daoClass.getField("LEFT").get(objectEntity), Integer
                  .valueOf(max.getLongitude())));
              clause.addAnd(criterion.greaterThan(daoClass.getField("RIGHT").get(objectEntity), Integer
                  .valueOf(min.getLongitude())));
              clause.addAnd(criterion.greaterThan(daoClass.getField("TOP").get(objectEntity), Integer.valueOf(min
                  .getLatitude())));
              clause.addAnd(criterion.lessThan(daoClass.getField("BOTTOM").get(objectEntity), Integer.valueOf(max
                  .getLatitude())));

              // The rows found here are not returned; only their count is logged. The tile's own
              // points come from loadPointsForTile below.
              List points = dao.findAll(clause);
              core.config.debugLog.log("*** Precache:" + points.size() + " points, level: " + level + " " + min
                  + " " + max);
            }
            catch (SecurityException ex) {
              core.config.errorLog.log(ex);
            } catch (NoSuchFieldException ex) {
              core.config.errorLog.log(ex);
            }
            catch (IllegalArgumentException ex) {
              core.config.errorLog.log(ex);
            }
            catch (IllegalAccessException ex) {
              core.config.errorLog.log(ex);
            }
            catch (InstantiationException ex) {
              core.config.errorLog.log(ex);
            }
          }
        }
      }

      // Points are loaded for the requested tile, not the normalized one, inside its own bordered
      // box.
      return loadPointsForTile(x, y, zoom);
    }
    
    // Runs only for an expired record. The record is re-read and removed, and then rows
    // overlapping the normalized tile's bounds, without a border, are deleted from the matching
    // level's DAO. When no record exists, this step is skipped and only the download is queued.
    if(e != null && refresh == true){
      try{
        e = (HeatMapTileEntity)tileDao.findById(tile.toKey());
        if(e != null)
          tileDao.remove(e);
      }
      catch(SQLException ex){
        // android.database.SQLException is unchecked. Here it is only logged, and the row deletion
        // below still runs.
        core.config.errorLog.log(ex);
      }
      
      int tx = tile.tileX;
      int ty = tile.tileY;
      int tileZoom = tile.zoom;
    
      double[] bounds = TileMath.tileBounds(tx, ty, tileZoom);
    
      int left = (int) (bounds[0] * 1E6);
      int bottom = (int) (bounds[1] * 1E6);
      int right = (int) (bounds[2] * 1E6);
      int top = (int) (bounds[3] * 1E6);
    
      // The level comes from the normalized zoom, so a tile normalized to zoom 10 selects level 4
      // and midLevelDao.
      final int level = HeatMapTileProvider.levelForZoom(tileZoom);
  
      LatLonKey min = new LatLonKey(left, bottom);
      LatLonKey max = new LatLonKey(right, top);
      
      DataAccess dao = null;
      switch (level) {
        case 7:
          dao = highLevelDao;
          break;
        case 4:
          dao = midLevelDao;
          break;
        case 1:
          dao = lowLevelDao;
          break;
        default:
          break;
      }
      
      if(dao == null){
        ;
      }
      else{
        WhereClause clause = new WhereClause();
        Criterion criterion = dao.createCriterion();
       
        try {
          Class daoClass = dao.getEntityClass();
          
          Object objectEntity = daoClass.newInstance();
  
          clause.addAnd(criterion.lessThan(daoClass.getField("LEFT").get(objectEntity), Integer
              .valueOf(max.getLongitude())));
          clause.addAnd(criterion.greaterThan(daoClass.getField("RIGHT").get(objectEntity), Integer
              .valueOf(min.getLongitude())));
          clause.addAnd(criterion.greaterThan(daoClass.getField("TOP").get(objectEntity), Integer.valueOf(min
              .getLatitude())));
          clause.addAnd(criterion.lessThan(daoClass.getField("BOTTOM").get(objectEntity), Integer.valueOf(max
              .getLatitude())));
  
          dao.delete(clause);
          
        } 
        catch (SecurityException ex) {
          core.config.errorLog.log(ex);
        } catch (NoSuchFieldException ex) {
          core.config.errorLog.log(ex);
        }
        catch (InstantiationException ex) {
          core.config.errorLog.log(ex);
        }
        catch (IllegalAccessException ex) {
          core.config.errorLog.log(ex);
        }

      }
    
    }
    
    // schedule a background download unless one is already pending for this tile
    
    synchronized (pendingTiles) {
    if(pendingTiles.contains(tile.toKey())){
      
      // do nothing
      
    }
    else{

      pendingTiles.add(tile.toKey());
      
      synchronized (executor) {
        
        // If reset has shut the executor down, or the pool refuses the task, the key is removed
        // again so that a later fetchTiles can retry the tile.
        if (!executor.isShutdown()) {
          try {
            // The task gets the requested coordinates for delivery and the normalized TileKey for
            // clearing pendingTiles.
            executor.execute(new TileLoadTask(this, x, y, zoom, callback, timestamp, tile));
          }
          catch (RejectedExecutionException e1) {
            pendingTiles.remove(tile.toKey());
          }
        }
        else{
          pendingTiles.remove(tile.toKey());
        }
               
      }
      
      
    }
    
    }
    // No points are available yet; any points arrive later through the callback.
    return null;

  }

  @Override
  public final boolean isReady() {
    // Always ready: stored points are returned directly and downloads arrive through the callback.
    return true;
  }

  @Override
  public final void reset() {
    // shutdownNow interrupts running tasks and removes queued ones, and from then on fetchTiles no
    // longer queues downloads. Locking on the executor keeps this from interleaving with the
    // isShutdown check and execute call in fetchTiles.
    synchronized (executor) {
      try {
        executor.shutdownNow();
      }
      catch (Exception e) {
        NxCore.getInstance().config.debugLog.log(e);
      }
    }
  }

}
