/*
 * Row of a weighted edge between two points, stored as from and to ids plus a weight.
 */
package com.velverio.mapdemo.em.datawrap.dbtables;

import android.database.Cursor;

public class PathEdges extends DTAbstract {
    public long JCFrom;
    public long JCTo;
    public double JCWeight;
    
    public PathEdges() {}
    
    public PathEdges(Cursor data) throws IllegalAccessException, IllegalArgumentException {
        super(data);
    }
}
