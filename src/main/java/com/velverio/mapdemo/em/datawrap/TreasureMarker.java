/*
 * Immutable record of a marker's floor, feature id and name; fid arrives as int and is stored as
 * long.
 */
package com.velverio.mapdemo.em.datawrap;

public class TreasureMarker {
    public final int floor;
    public final long fid;
    public final String name;
    
    public TreasureMarker(int floor, int fid, String name) {
        this.floor = floor;
        this.fid = fid;
        this.name = name;
    }
}
