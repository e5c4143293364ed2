package ch.dorlevan.nxdroid.core.persistence;
import ch.dorlevan.persistence.DataAccess;
public class CoverageGlobalDatabase { public Object db; public DataAccess coverageGlobal2g1000, coverageGlobal2g8000, coverageGlobal2g64000, coverageGlobal3g1000, coverageGlobal3g8000, coverageGlobal3g64000, coverageGlobal4g1000, coverageGlobal4g8000, coverageGlobal4g64000, coverageGlobalAggregated1000, coverageGlobalAggregated8000, coverageGlobalAggregated64000, heatMapTiles; public void open(){} }
