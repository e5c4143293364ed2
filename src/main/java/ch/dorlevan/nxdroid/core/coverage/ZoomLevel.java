/*
 * Four detail levels numbered 1 to 4; fetchTiles picks one from the map zoom and uses its value in
 * queries.
 */
package ch.dorlevan.nxdroid.core.coverage;

public enum ZoomLevel
{
    LEVEL_1(1), 
    LEVEL_2(2), 
    LEVEL_3(3), 
    LEVEL_4(4);
    
    private int value;
    
    private ZoomLevel(final int value) {
        this.value = value;
    }
    
    public final int getValue() {
        return this.value;
    }
}
