/*
 * Runs on the provider's executor to download server heat-map data for one normalized tile and
 * then deliver the requested tile's stored points. With a current client, it requests the tile's
 * bordered box from the server, stores a tile record that expires in a week on success, and
 * flushes every coverage DAO and the tile records. Without a client, it goes straight to delivery.
 * The finally block clears the tile from the provider's pendingTiles and sends the load-end
 * message that pairs with the start message sent first.
 */
package ch.dorlevan.nxdroid.core.heatmap.source.server;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.heatmap.TileCallback;
import ch.dorlevan.nxdroid.core.geo.TileMath;
import ch.dorlevan.nxdroid.core.persistence.CoverageGlobalDatabase;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.HeatMapTileEntity;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.subscribers.ServerHeatMapsSubscriber;
import ch.dorlevan.persistence.cache.CachedRepository;
import ch.dorlevan.persistence.cache.IndexedDao;

import java.util.Calendar;
import java.util.List;

final class TileLoadTask implements Runnable {

  final HeatMapTileProvider owner;
  
  final int tileX;
  
  final int tileY;
  
  final int zoom;
  
  final TileCallback callback;
  
  final long timestamp;
  
  final TileKey tile;
  
  TileLoadTask(final HeatMapTileProvider provider, final int x, final int y,
      final int zoom, final TileCallback callback, final long timestamp, final TileKey tile) {
    this.owner = provider;
    this.tileX = x;
    this.tileY = y;
    this.zoom = zoom;
    this.callback = callback;
    this.timestamp = timestamp;
    this.tile = tile;
  } 

  @Override
  public final void run() {
    try {

    // The matching end message is sent in finally, so every start is followed by an end, even
    // after an interrupt.
    owner.core.subscribers.serverHeatMapsSubscriber.handleLoadMessage(ServerHeatMapsSubscriber.Message.MSG_LOAD_START);

      // With no current client, nothing is downloaded, but the stored points are still delivered
      // below.
      Client myClient = owner.core.persistence.persistenceDao.getCurrentClient();
      if (myClient != null) {
  
        // The tile is normalized the same way fetchTiles does it, so the record key written below
        // matches the key fetchTiles looks up.
        TileKey tile = owner.normalizeTile(tileX, tileY, zoom);
        
        double[] bounds = TileMath.tileBounds(tile.tileX, tile.tileY, tile.zoom);
  
        int lonFrom = (int) (bounds[0] * 1E6);
        int latFrom = (int) (bounds[1] * 1E6);
        int lonTo = (int) (bounds[2] * 1E6);
        int latTo = (int) (bounds[3] * 1E6);
        
        long dateEpoch = System.currentTimeMillis();
        
        final int zoomLevel = HeatMapTileProvider.levelForZoom(tile.zoom);
        
        // nowCalendar belongs to the provider and is shared by both worker threads. It is set to
        // the current time just before its year and month are read.
        owner.nowCalendar.setTimeInMillis(dateEpoch);
        
        // Counts months since startCalendar, starting at 1: the start month gives 1, and twelve
        // months later gives 13.
        int dateFrom = (owner.nowCalendar.get(Calendar.YEAR) - owner.startCalendar.get(Calendar.YEAR)) * 12
            + (owner.nowCalendar.get(Calendar.MONTH) - owner.startCalendar.get(Calendar.MONTH)) + 1; 
         
        // border around the tile in microdegrees
        
        double pixeling = Math.pow(2, zoomLevel);
        int overlap = 500;
        // The border is 2^level * 500 with no minimum: 64000 at level 7, 8000 at level 4 and 1000
        // at level 1, matching the provider's borders.
        int border = (int) (pixeling * overlap);
        
        long expirationDateEpoch = 0l;
  
        try {
          // The request box is the normalized tile widened by the border on every side, with
          // longitudes first and then latitudes.
          FetchStatus status = owner.serverFetcher.fetchHeatMap((lonFrom + border * -1), (lonTo + border * 1),
              (latFrom + border * -1), (latTo + border * 1), dateFrom, border, myClient);
          
          boolean failed = true;
          
          // Only Ok counts as success. Any other status writes no record, so the next fetchTiles
          // for this tile schedules another download.
          switch (status) {
            case Ok:
              failed = false;
              // one week
              expirationDateEpoch = dateEpoch + (7 * 24 * 60 * 60 * 1000);
              break;
            case TemporaryError:
              failed = true;
              break;
            case PermanentError:
              failed = true;
              break;

            default:
              failed = true;
              break;
          }
          
          if(failed == false){
            
            HeatMapTileEntity myEntity = null;
            
            myEntity = (HeatMapTileEntity) owner.tileDao.createEntity();
  
            // Same format as TileKey.toKey, so findById in fetchTiles finds this record.
            myEntity.setKey(tile.tileX + "." + tile.tileY + "." + tile.zoom);
            myEntity.setTimestamp(expirationDateEpoch);
            myEntity.setFailedLoading(false);
            
            owner.tileDao.cacheEntry(myEntity);
            owner.tileDao.prepare(myEntity);
  
          }
            
          // flush coverage database
          CoverageGlobalDatabase coverageDb = owner.core.runtime.coverageGlobalDatabase;
          
          // The flush runs after every fetch attempt, whether it succeeded or not. Each network
          // type has its own try, so a failure in one is logged as lost data for that type and the
          // remaining types are still flushed.
          if(coverageDb != null && coverageDb.db != null){

            
            try {
              ((IndexedDao) coverageDb.coverageGlobal2g1000).writeCacheThrough();
              ((IndexedDao) coverageDb.coverageGlobal2g8000).writeCacheThrough();
              ((IndexedDao) coverageDb.coverageGlobal2g64000).writeCacheThrough();
            }
            catch (Exception e) {
              NxCore.getInstance().config.debugLog.log("FlushDaos failed... global coverage 2g data lost");
            }

            try {
              ((IndexedDao) coverageDb.coverageGlobal3g1000).writeCacheThrough();
              ((IndexedDao) coverageDb.coverageGlobal3g8000).writeCacheThrough();
              ((IndexedDao) coverageDb.coverageGlobal3g64000).writeCacheThrough();
            }
            catch (Exception e) {
              NxCore.getInstance().config.debugLog.log("FlushDaos failed... global coverage 3g data lost");
            }
            
            try {
              ((IndexedDao) coverageDb.coverageGlobal4g1000).writeCacheThrough();
              ((IndexedDao) coverageDb.coverageGlobal4g8000).writeCacheThrough();
              ((IndexedDao) coverageDb.coverageGlobal4g64000).writeCacheThrough();
            }
            catch (Exception e) {
              NxCore.getInstance().config.debugLog.log("FlushDaos failed... global coverage 4g data lost");
            }
            
            try {
              ((IndexedDao) coverageDb.coverageGlobalAggregated1000).writeCacheThrough();
              ((IndexedDao) coverageDb.coverageGlobalAggregated8000).writeCacheThrough();
              ((IndexedDao) coverageDb.coverageGlobalAggregated64000).writeCacheThrough();
            }
            catch (Exception e) {
              NxCore.getInstance().config.debugLog.log("FlushDaos failed... global coverage aggregated data lost");
            }
            
            // Tile records are flushed after the coverage data.
            try {
              
              ((CachedRepository) coverageDb.heatMapTiles).flushIfNeeded();

            }
            catch (Exception e) {
              NxCore.getInstance().config.debugLog.log("FlushDaos failed... global coverage tiles data lost");
            }
            
          }
  
          
        }
        catch (Exception e) {
          // Any failure while fetching or flushing is only logged, and the task still goes on to
          // deliver stored points.
          owner.core.config.debugLog.log(e);
        }
  
      }

      // Points are loaded for the requested tile and may be null when no DAO serves its level. The
      // caller's timestamp is passed back unchanged.
      List points = owner.loadPointsForTile(tileX, tileY, zoom);

      callback.deliver(points, tileX, tileY, zoom, this.timestamp);
      
      }
    catch (InterruptedException e) {
      // An interrupt, for example from reset calling shutdownNow, skips delivery.
      owner.core.config.debugLog.log("tile download interrupted");
    }
   
    finally{
      // The pending key is cleared after delivery, and also after an interrupt or a failure, so a
      // later request can fetch the tile again.
      owner.pendingTiles.remove(tile.toKey());
      owner.core.subscribers.serverHeatMapsSubscriber.handleLoadMessage(ServerHeatMapsSubscriber.Message.MSG_LOAD_END);
    }

  }
}
