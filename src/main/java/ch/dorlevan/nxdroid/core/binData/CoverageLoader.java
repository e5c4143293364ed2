/*
 * Reads a protostuff-encoded BinData table from a stream and turns each row into square coverage
 * cells held in the shared NxCore runtime's coverageGlobalDatabase. loadCoverage decodes the
 * stream into one BinData using the calling thread's LinkedBuffer, then maps each row's non-empty
 * cells to their column names. For each of 2G, 3G and 4G whose flag is non-zero, it builds one
 * cell and caches it in the table chosen by the row's precision. It also builds an aggregated cell
 * when the three flags sum to non-zero. Each cell's key, bounds, scaled dB value and RGB colour
 * come from that row map, and the string fields below are the lookup keys into it.
 */
package ch.dorlevan.nxdroid.core.binData;

import ch.dorlevan.util.StringUtils;
import ch.dorlevan.nxdroid.core.BinData;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal2g1000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal2g64000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal2g8000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal3g1000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal3g64000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal3g8000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal4g1000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal4g64000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal4g8000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobalAggregated1000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobalAggregated64000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobalAggregated8000;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.ProtostuffIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Keeps no per-load state beyond the repository reference, so one instance can run loadCoverage
 * repeatedly; every call writes straight into the shared runtime caches.
 */
public final class CoverageLoader {

	/**
	 * One scratch LinkedBuffer per thread, shared by all loaders through this static field, so
	 * loads on different threads never share a buffer; LinkedBufferLocal allocates it on a
	 * thread's first get.
	 */
	static final ThreadLocal buffers = new LinkedBufferLocal();
	/**
	 * Captured once when the loader is built; all entity creation and caching below goes through
	 * its runtime.coverageGlobalDatabase.
	 */
	private NxCore repository = NxCore.getInstance();
	
	/**
	 * Column names as they appear in the decoded table's column ids; lookups into the per-row map
	 * must match them exactly, including case.
	 */
	final String longitudeKey = "longitude";
	final String latitudeKey = "latitude";
	
	final String mccKey = "mcc";
	final String mncKey = "mnc";
	
	final String sec2gKey = "sec2G";
	final String sec3gKey = "sec3G";
	final String sec4gKey = "sec4G";
	
	/**
	 * Cell side length, in the same integer units as latitude and longitude; only 1000, 8000 and
	 * 64000 select a table below.
	 */
	final String precisionKey = "precision";
	
	//2G
	final String totalRxLevLinearKey = "totalRxLevLinear";
	final String totalRxLevDbKey = "totalRxLevDB";
	final String totalRxLevLinearRgbKey = "totalRxLevLinearRGB";
	final String totalRxLevDbRgbKey = "totalRxLevDBRGB";
	
	//3G
	final String totalRscpLinearKey = "totalRSCPLinear";
	final String totalRscpDbKey = "totalRSCPDB";
	final String totalRscpLinearRgbKey = "totalRSCPLinearRGB";
	final String totalRscpDbRgbKey = "totalRSCPDBRGB";
	
	//4G
	final String totalRsrpLinearKey = "totalRSRPLinear";
	final String totalRsrpDbKey = "totalRSRPDB";
	final String totalRsrpLinearRgbKey = "totalRSRPLinearRGB";
	final String totalRsrpDbRgbKey = "totalRSRPDBRGB";
	
	//Aggregated
	final String totalLinearKey = "totalLinear";
	final String totalLinearRgbKey = "totalLinearRGB";
	final String totalDbKey = "totalDB";
	final String totalDbRgbKey = "totalDBRGB";
	
	/**
	 * Returns without storing anything if BinData cannot be built or the stream fails to decode.
	 * After that, a row whose sec, latitude, longitude or precision column is absent or
	 * non-numeric throws NumberFormatException out of this method, and rows before it stay cached.
	 */
	public final void loadCoverage(final InputStream inputStream) {
		
		BinData binDataObject;
		try{
			binDataObject = new BinData();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		try {
			// Fills binDataObject from the stream using BinData's schema, with this thread's
			// buffer as working space.
			ProtostuffIOUtil.mergeFrom(inputStream, binDataObject, BinData.getSchema(), (LinkedBuffer) buffers.get());
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		// A table with no blobs yields nothing to load.
		if(binDataObject.getBlobCount() > 0){
			
			// Column names come from the first blob only and are indexed in step with each row's
			// values, so row[colIdx] belongs to columns[colIdx].
			final String[] columns = binDataObject.getColIds(0);
			final int rowsCount = binDataObject.getRowCount();
			final int columnsCount = columns.length;
			
			for(int i=0; i<rowsCount; i++){
				final Object[] row = binDataObject.getRow(i);
				// Built fresh per row, so a column left out of this row never carries a value over
				// from the previous row.
				final HashMap<String, String> valuesWithColumnName = new HashMap<String, String>();
			
				for(int colIdx=0; colIdx<columnsCount; colIdx++){
					final Object value = row[colIdx];
					// Null and empty-string cells stay out of the map, so a later get returns null
					// for them and the optional dB and RGB steps are skipped.
					if(value != null){
						final String stringValue = value.toString();
						if(stringValue.length() > 0){
							valuesWithColumnName.put(columns[colIdx], stringValue);
						}
					}
				}
				
				// A zero flag skips that technology's table; any other value, negative included,
				// enables it.
				final int sec2G = Integer.parseInt(valuesWithColumnName.get(sec2gKey));
				final int sec3G = Integer.parseInt(valuesWithColumnName.get(sec3gKey));
				final int sec4G = Integer.parseInt(valuesWithColumnName.get(sec4gKey));
				
				// Start as null and are reset before each later technology, so a missing column
				// stores null rather than an earlier technology's value.
				Integer rgbValue = null;
				Double dbValue = null;
				// Latitude gives the cell's bottom edge and longitude its left edge; the opposite
				// edges add precision to them.
				final int bottom = Integer.parseInt(valuesWithColumnName.get(latitudeKey));
				final int left = Integer.parseInt(valuesWithColumnName.get(longitudeKey));
				final int precision = Integer.parseInt(valuesWithColumnName.get(precisionKey));
				
				// The first part is a level derived from precision, using integer division first
				// and then log base 2 plus one: 1000 gives 1000/500=2, log2 of 2 is 1, so level 2;
				// 8000 gives 16, so level 5; 64000 gives 128, so level 8. A row at left 7000,
				// bottom 46000 and precision 1000 gets key 2.7000.46000. A precision below 500
				// makes the quotient 0 and the log negative infinity, which the int cast turns
				// into Integer.MIN_VALUE.
				final String key = StringUtils.format("%s.%s.%s", (int)(1+(Math.log(precision/500) / Math.log(2))), left, bottom);
				
				if(sec2G != 0){					
					if(valuesWithColumnName.get(totalRxLevDbKey) != null){
						final int dBm = Integer.parseInt(valuesWithColumnName.get(totalRxLevDbKey));	
						// Negating turns a reading such as -85 into 85, which is then scaled to be
						// 0 at NxConfig.HeatMapRedThreshold and 1 at HeatMapGreenThreshold,
						// falling outside 0..1 beyond either one. For example, with a red
						// threshold of 110 and a green threshold of 70, the value is
						// (85-110)/(70-110)=0.625.
						dbValue = (((double)(dBm*-1) - NxConfig.HeatMapRedThreshold) / (NxConfig.HeatMapGreenThreshold - NxConfig.HeatMapRedThreshold));  
					}
					if(valuesWithColumnName.get(totalRxLevDbRgbKey) != null){
						// Parsed as hexadecimal, so a colour string FF8000 becomes 16744448.
						rgbValue = Integer.parseInt(valuesWithColumnName.get(totalRxLevDbRgbKey), 16);
					}
					
					// Only precisions 1000, 8000 and 64000 have tables; any other value stores no
					// 2G entity for this row and raises no error.
					switch(precision){
					case 1000:						
						// Each branch fills the same fields; createEntity supplies the table's own
						// type, which the cast must match.
						final CoverageGlobal2g1000 coverageGlobal2G1000 = (CoverageGlobal2g1000) repository.runtime.coverageGlobalDatabase.coverageGlobal2g1000.createEntity();
						coverageGlobal2G1000.setKey(key);
						coverageGlobal2G1000.setBottom(bottom);
						coverageGlobal2G1000.setLeft(left);
						// Top and right add the precision to bottom and left, so bottom 46000 with
						// precision 1000 gives top 47000.
						coverageGlobal2G1000.setTop(bottom+precision);
						coverageGlobal2G1000.setRight(left+precision);
						coverageGlobal2G1000.setDbValue(dbValue);
						coverageGlobal2G1000.setRGBValue(rgbValue);
						// remove is called with the new entity just before cacheEntry, the same
						// pair used for every table here. Whatever remove matches is dropped
						// before the new entity is cached, so keep the two calls in this order.
						repository.runtime.coverageGlobalDatabase.coverageGlobal2g1000.remove(coverageGlobal2G1000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal2g1000.cacheEntry(coverageGlobal2G1000);
						break;
					case 8000:
						final CoverageGlobal2g8000 coverageGlobal2G8000 = (CoverageGlobal2g8000) repository.runtime.coverageGlobalDatabase.coverageGlobal2g8000.createEntity();
						coverageGlobal2G8000.setKey(key);
						coverageGlobal2G8000.setBottom(bottom);
						coverageGlobal2G8000.setLeft(left);
						coverageGlobal2G8000.setTop(bottom+precision);
						coverageGlobal2G8000.setRight(left+precision);
						coverageGlobal2G8000.setDbValue(dbValue);
						coverageGlobal2G8000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobal2g8000.remove(coverageGlobal2G8000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal2g8000.cacheEntry(coverageGlobal2G8000);
						break;
					case 64000:
						final CoverageGlobal2g64000 coverageGlobal2G64000 = (CoverageGlobal2g64000) repository.runtime.coverageGlobalDatabase.coverageGlobal2g64000.createEntity();
						coverageGlobal2G64000.setKey(key);
						coverageGlobal2G64000.setBottom(bottom);
						coverageGlobal2G64000.setLeft(left);
						coverageGlobal2G64000.setTop(bottom+precision);
						coverageGlobal2G64000.setRight(left+precision);
						coverageGlobal2G64000.setDbValue(dbValue);
						coverageGlobal2G64000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobal2g64000.remove(coverageGlobal2G64000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal2g64000.cacheEntry(coverageGlobal2G64000);
						break;
					}
				}
				if(sec3G != 0){
					// Cleared so that a missing RSCP column gives null instead of the 2G value
					// just computed.
					dbValue = null;
					rgbValue = null;
					if(valuesWithColumnName.get(totalRscpDbKey) != null){
						final int dBm = Integer.parseInt(valuesWithColumnName.get(totalRscpDbKey));	
						dbValue = (((double)(dBm*-1) - NxConfig.HeatMapRedThreshold) / (NxConfig.HeatMapGreenThreshold - NxConfig.HeatMapRedThreshold));  
					}
					if(valuesWithColumnName.get(totalRscpDbRgbKey) != null){
						rgbValue = Integer.parseInt(valuesWithColumnName.get(totalRscpDbRgbKey), 16);
					}
					
					// Same precision rule and entity fill as the 2G block, against the 3G tables.
					switch(precision){
					case 1000:						
						final CoverageGlobal3g1000 coverageGlobal3G1000 = (CoverageGlobal3g1000) repository.runtime.coverageGlobalDatabase.coverageGlobal3g1000.createEntity();
						coverageGlobal3G1000.setKey(key);
						coverageGlobal3G1000.setBottom(bottom);
						coverageGlobal3G1000.setLeft(left);
						coverageGlobal3G1000.setTop(bottom+precision);
						coverageGlobal3G1000.setRight(left+precision);
						coverageGlobal3G1000.setDbValue(dbValue);
						coverageGlobal3G1000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobal3g1000.remove(coverageGlobal3G1000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal3g1000.cacheEntry(coverageGlobal3G1000);
						break;
					case 8000:
						final CoverageGlobal3g8000 coverageGlobal3G8000 = (CoverageGlobal3g8000) repository.runtime.coverageGlobalDatabase.coverageGlobal3g8000.createEntity();
						coverageGlobal3G8000.setKey(key);
						coverageGlobal3G8000.setBottom(bottom);
						coverageGlobal3G8000.setLeft(left);
						coverageGlobal3G8000.setTop(bottom+precision);
						coverageGlobal3G8000.setRight(left+precision);
						coverageGlobal3G8000.setDbValue(dbValue);
						coverageGlobal3G8000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobal3g8000.remove(coverageGlobal3G8000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal3g8000.cacheEntry(coverageGlobal3G8000);
						break;
					case 64000:
						final CoverageGlobal3g64000 coverageGlobal3G64000 = (CoverageGlobal3g64000) repository.runtime.coverageGlobalDatabase.coverageGlobal3g64000.createEntity();
						coverageGlobal3G64000.setKey(key);
						coverageGlobal3G64000.setBottom(bottom);
						coverageGlobal3G64000.setLeft(left);
						coverageGlobal3G64000.setTop(bottom+precision);
						coverageGlobal3G64000.setRight(left+precision);
						coverageGlobal3G64000.setDbValue(dbValue);
						coverageGlobal3G64000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobal3g64000.remove(coverageGlobal3G64000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal3g64000.cacheEntry(coverageGlobal3G64000);
						break;
					}
				}
				if(sec4G != 0){
					// Cleared so that 4G never inherits the 3G or 2G values.
					dbValue = null;
					rgbValue = null;
					if(valuesWithColumnName.get(totalRsrpDbKey) != null){
						final int dBm = Integer.parseInt(valuesWithColumnName.get(totalRsrpDbKey));	
						dbValue = (((double)(dBm*-1) - NxConfig.HeatMapRedThreshold) / (NxConfig.HeatMapGreenThreshold - NxConfig.HeatMapRedThreshold));  
					}
					if(valuesWithColumnName.get(totalRsrpDbRgbKey) != null){
						rgbValue = Integer.parseInt(valuesWithColumnName.get(totalRsrpDbRgbKey), 16);
					}
					
					// Same precision rule, fill and remove-then-cache order, against the 4G
					// tables.
					switch(precision){
					case 1000:						
						final CoverageGlobal4g1000 coverageGlobal4G1000 = (CoverageGlobal4g1000) repository.runtime.coverageGlobalDatabase.coverageGlobal4g1000.createEntity();
						coverageGlobal4G1000.setKey(key);
						coverageGlobal4G1000.setBottom(bottom);
						coverageGlobal4G1000.setLeft(left);
						coverageGlobal4G1000.setTop(bottom+precision);
						coverageGlobal4G1000.setRight(left+precision);
						coverageGlobal4G1000.setDbValue(dbValue);
						coverageGlobal4G1000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobal4g1000.remove(coverageGlobal4G1000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal4g1000.cacheEntry(coverageGlobal4G1000);
						break;
					case 8000:
						final CoverageGlobal4g8000 coverageGlobal4G8000 = (CoverageGlobal4g8000) repository.runtime.coverageGlobalDatabase.coverageGlobal4g8000.createEntity();
						coverageGlobal4G8000.setKey(key);
						coverageGlobal4G8000.setBottom(bottom);
						coverageGlobal4G8000.setLeft(left);
						coverageGlobal4G8000.setTop(bottom+precision);
						coverageGlobal4G8000.setRight(left+precision);
						coverageGlobal4G8000.setDbValue(dbValue);
						coverageGlobal4G8000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobal4g8000.remove(coverageGlobal4G8000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal4g8000.cacheEntry(coverageGlobal4G8000);
						break;
					case 64000:
						final CoverageGlobal4g64000 coverageGlobal4G64000 = (CoverageGlobal4g64000) repository.runtime.coverageGlobalDatabase.coverageGlobal4g64000.createEntity();
						coverageGlobal4G64000.setKey(key);
						coverageGlobal4G64000.setBottom(bottom);
						coverageGlobal4G64000.setLeft(left);
						coverageGlobal4G64000.setTop(bottom+precision);
						coverageGlobal4G64000.setRight(left+precision);
						coverageGlobal4G64000.setDbValue(dbValue);
						coverageGlobal4G64000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobal4g64000.remove(coverageGlobal4G64000);
						repository.runtime.coverageGlobalDatabase.coverageGlobal4g64000.cacheEntry(coverageGlobal4G64000);
						break;
					}
				}
				
				// The aggregated cell is written whenever the three flags sum to non-zero, and it
				// reads the total DB columns rather than any single technology's.
				if((sec2G + sec3G + sec4G) != 0){
					dbValue = null;
					rgbValue = null;
					if(valuesWithColumnName.get(totalDbKey) != null){
						final int dBm = Integer.parseInt(valuesWithColumnName.get(totalDbKey));	
						dbValue = (((double)(dBm*-1) - NxConfig.HeatMapRedThreshold) / (NxConfig.HeatMapGreenThreshold - NxConfig.HeatMapRedThreshold));  
					}
					if(valuesWithColumnName.get(totalDbRgbKey) != null){
						rgbValue = Integer.parseInt(valuesWithColumnName.get(totalDbRgbKey), 16);
					}
					
					// Same fill and remove-then-cache order, into the aggregated table for this
					// precision.
					switch(precision){
					case 1000:						
						final CoverageGlobalAggregated1000 coverageGlobalAggregated1000 = (CoverageGlobalAggregated1000) repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated1000.createEntity();
						coverageGlobalAggregated1000.setKey(key);
						coverageGlobalAggregated1000.setBottom(bottom);
						coverageGlobalAggregated1000.setLeft(left);
						coverageGlobalAggregated1000.setTop(bottom+precision);
						coverageGlobalAggregated1000.setRight(left+precision);
						coverageGlobalAggregated1000.setDbValue(dbValue);
						coverageGlobalAggregated1000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated1000.remove(coverageGlobalAggregated1000);
						repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated1000.cacheEntry(coverageGlobalAggregated1000);
						break;
					case 8000:
						final CoverageGlobalAggregated8000 coverageGlobalAggregated8000 = (CoverageGlobalAggregated8000) repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated8000.createEntity();
						coverageGlobalAggregated8000.setKey(key);
						coverageGlobalAggregated8000.setBottom(bottom);
						coverageGlobalAggregated8000.setLeft(left);
						coverageGlobalAggregated8000.setTop(bottom+precision);
						coverageGlobalAggregated8000.setRight(left+precision);
						coverageGlobalAggregated8000.setDbValue(dbValue);
						coverageGlobalAggregated8000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated8000.remove(coverageGlobalAggregated8000);
						repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated8000.cacheEntry(coverageGlobalAggregated8000);
						break;
					case 64000:
						final CoverageGlobalAggregated64000 coverageGlobalAggregated64000 = (CoverageGlobalAggregated64000) repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated64000.createEntity();
						coverageGlobalAggregated64000.setKey(key);
						coverageGlobalAggregated64000.setBottom(bottom);
						coverageGlobalAggregated64000.setLeft(left);
						coverageGlobalAggregated64000.setTop(bottom+precision);
						coverageGlobalAggregated64000.setRight(left+precision);
						coverageGlobalAggregated64000.setDbValue(dbValue);
						coverageGlobalAggregated64000.setRGBValue(rgbValue);
						repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated64000.remove(coverageGlobalAggregated64000);
						repository.runtime.coverageGlobalDatabase.coverageGlobalAggregated64000.cacheEntry(coverageGlobalAggregated64000);
						break;
					}
				}
			}
		}
	}
}
