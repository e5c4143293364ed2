/*
 * Maps one stored row with a string primary key, four integer bounds, a double db_value and an
 * integer rgb_value. Every accessor delegates to Entity get or set, keyed by one of the annotated
 * static tokens. The layout matches the other CoverageGlobal classes column for column.
 */
package ch.dorlevan.nxdroid.core.persistence.coverageentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class CoverageGlobal2g8000 extends Entity{
    
    /**
     * KEY is the single primary column. The LEFT, RIGHT, TOP and BOTTOM tokens are public, and the
     * value tokens are private.
     */
    @Column(type=Type.String, primary=true, name="key")
    private static final Object KEY = new Object();    
    
    @Column(type=Type.Integer, name="left")
    public static final Object LEFT = new Object();
    
    @Column(type=Type.Integer, name="right")
    public static final Object RIGHT = new Object();
    
    @Column(type=Type.Integer, name="top")
    public static final Object TOP = new Object();
    
    @Column(type=Type.Integer, name="bottom")
    public static final Object BOTTOM = new Object();
    
    /**
     * db_value and rgb_value are stored separately, and no method here links their values.
     */
    @Column(type=Type.Double, name="db_value")
    private static final Object DB_VALUE = new Object();
    
    @Column(type=Type.Integer, name="rgb_value")
    private static final Object RGB_VALUE = new Object();

    
    /*
     * Getters
     * 
     */
    public String getKey(){
        // Each getter casts to its column's annotated type, returning null unchanged.
        return (String)this.get(KEY);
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
    
    
    public Double getDbValue(){
        return (Double)this.get(DB_VALUE);
    }
    
    public Integer getRGBValue(){
        return (Integer)this.get(RGB_VALUE);
    }
    
    
    /*
     * Setters
     * 
     */
    public void setKey(String newVal){
        this.set(KEY, newVal);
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

    public void setDbValue(Double newVal){
        this.set(DB_VALUE, newVal);
    }
    
    public void setRGBValue(Integer newVal){
        this.set(RGB_VALUE, newVal);
    }
    
    
}
