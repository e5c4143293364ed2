/*
 * Maps one stored row with a string primary key, a last_touch time, a level and level index, four
 * integer bounds, and two parallel groups of totals named old and new. Each group is a double
 * coverage sum, an integer count, and double longitude and latitude sums. Every getter and setter
 * delegates to the inherited Entity get or set, keyed by a static token whose @Column annotation
 * names the column and its type. The column layout is identical to Coverage2g and Coverage3g, and
 * the class itself performs no calculation or validation.
 */
package ch.dorlevan.nxdroid.core.persistence.coverageentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class Coverage4g extends Entity{
    
    /**
     * Tokens are distinct new Object instances, so each is equal only to itself and maps to a
     * single annotated column. KEY carries the only primary flag.
     */
    @Column(type=Type.String, primary=true, name="key")
    private static final Object KEY = new Object();    
    
    /**
     * The column bound here is last_touch, not a column named after the field, and it is reached
     * through getNewTime and setNewTime.
     */
    @Column(type=Type.Integer, name="last_touch")
    private static final Object NEW_TIME = new Object();
    
    /**
     * LEVEL through BOTTOM are public tokens that outside code can use to name these columns.
     * Tokens left private are reachable only through the accessors.
     */
    @Column(type=Type.Integer, name="level")
    public static final Object LEVEL = new Object();
    
    @Column(type=Type.Integer, name="level_index")
    public static final Object LEVEL_INDEX = new Object();
    
    @Column(type=Type.Integer, name="left")
    public static final Object LEFT = new Object();
    
    @Column(type=Type.Integer, name="right")
    public static final Object RIGHT = new Object();
    
    @Column(type=Type.Integer, name="top")
    public static final Object TOP = new Object();
    
    @Column(type=Type.Integer, name="bottom")
    public static final Object BOTTOM = new Object();
    
    /**
     * The four old columns and the four new columns starting at SUM_COVERAGE_NEW are stored
     * independently. Nothing in this class keeps a sum consistent with its count or transfers
     * values between the groups.
     */
    @Column(type=Type.Double, name="sum_coverage_old")
    private static final Object SUM_COVERAGE_OLD = new Object();
    
    @Column(type=Type.Integer, name="num_coverage_old")
    private static final Object NUM_COVERAGE_OLD = new Object();
    
    @Column(type=Type.Double, name="longitude_sum_old")
    private static final Object LONGITUDE_SUM_OLD = new Object();
    
    @Column(type=Type.Double, name="latitude_sum_old")
    private static final Object LATITUDE_SUM_OLD = new Object();
    
    @Column(type=Type.Double, name="sum_coverage_new")
    private static final Object SUM_COVERAGE_NEW = new Object();
    
    @Column(type=Type.Integer, name="num_coverage_new")
    private static final Object NUM_COVERAGE_NEW = new Object();
    
    @Column(type=Type.Double, name="longitude_sum_new")
    private static final Object LONGITUDE_SUM_NEW = new Object();
    
    @Column(type=Type.Double, name="latitude_sum_new")
    private static final Object LATITUDE_SUM_NEW = new Object();

    
    /*
     * Getters
     * 
     */
    public String getKey(){
        // Each getter casts to the annotated type; a null stays null, while a mismatched stored
        // type throws ClassCastException at the cast.
        return (String)this.get(KEY);
    }
    
    public Integer getNewTime(){
        return (Integer)this.get(NEW_TIME);
    }
    
    public Integer getLevel(){
        return (Integer)this.get(LEVEL);
    }
    
    public Integer getLevelIndex(){
        return (Integer)this.get(LEVEL_INDEX);
    }
    
    public Integer getLeft(){
        return (Integer)this.get(LEFT);
    }
    
    public Integer getRight(){
        return (Integer)this.get(RIGHT);
    }
    
    public Integer getTop(){
        return (Integer)this.get(TOP);
    }
    
    public Integer getBottom(){
        return (Integer)this.get(BOTTOM);
    }
    
    
    public Double getSumCoverageOld(){
        return (Double)this.get(SUM_COVERAGE_OLD);
    }
    
    public Integer getNumCoverageOld(){
        return (Integer)this.get(NUM_COVERAGE_OLD);
    }
    
    public Double getLongitudeSumOld(){
        return (Double)this.get(LONGITUDE_SUM_OLD);
    }
    
    public Double getLatitudeSumOld(){
        return (Double)this.get(LATITUDE_SUM_OLD);
    }
    
    public Double getSumCoverageNew(){
        return (Double)this.get(SUM_COVERAGE_NEW);
    }
    
    public Integer getNumCoverageNew(){
        return (Integer)this.get(NUM_COVERAGE_NEW);
    }
    
    public Double getLongitudeSumNew(){
        return (Double)this.get(LONGITUDE_SUM_NEW);
    }
    
    public Double getLatitudeSumNew(){
        return (Double)this.get(LATITUDE_SUM_NEW);
    }
    
    
    /*
     * Setters
     * 
     */
    public void setKey(String newVal){
        // Setters store the argument with no check on range or null. Their parameter types equal
        // the getters' casts, so round trips through this class do not fail the cast.
        this.set(KEY, newVal);
    }
    
    public void setNewTime(Integer newVal){
        this.set(NEW_TIME, newVal);
    }
    
    public void setLevel(Integer newVal){
        this.set(LEVEL, newVal);
    }
    
    public void setLevelIndex(Integer newVal){
        this.set(LEVEL_INDEX, newVal);
    }
    
    public void setLeft(Integer newVal){
        this.set(LEFT, newVal);
    }
    
    public void setRight(Integer newVal){
        this.set(RIGHT, newVal);
    }
    
    public void setTop(Integer newVal){
        this.set(TOP, newVal);
    }
    
    public void setBottom(Integer newVal){
        this.set(BOTTOM, newVal);
    }

    public void setSumCoverageOld(Double newVal){
        this.set(SUM_COVERAGE_OLD, newVal);
    }
    
    public void setNumCoverageOld(Integer newVal){
        this.set(NUM_COVERAGE_OLD, newVal);
    }
    
    public void setLongitudeSumOld(Double newVal){
        this.set(LONGITUDE_SUM_OLD, newVal);
    }
    
    public void setLatitudeSumOld(Double newVal){
        this.set(LATITUDE_SUM_OLD, newVal);
    }
    
    public void setSumCoverageNew(Double newVal){
        this.set(SUM_COVERAGE_NEW, newVal);
    }
    
    public void setNumCoverageNew(Integer newVal){
        this.set(NUM_COVERAGE_NEW, newVal);
    }
    
    public void setLongitudeSumNew(Double newVal){
        this.set(LONGITUDE_SUM_NEW, newVal);
    }
    
    public void setLatitudeSumNew(Double newVal){
        this.set(LATITUDE_SUM_NEW, newVal);
    }

    
}
