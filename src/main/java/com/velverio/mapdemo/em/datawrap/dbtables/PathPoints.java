/*
 * Row of a path point: a key, an index and x, y, z coordinates, all mapped by DTAbstract.
 */
package com.velverio.mapdemo.em.datawrap.dbtables;

import android.database.Cursor;

public class PathPoints extends DTAbstract {
    public long JCKey;
    public long JCIndex;
    public double JCX;
    public double JCY;
    public double JCZ;
    
    public PathPoints() {}
    
    public PathPoints(Cursor data) throws IllegalAccessException, IllegalArgumentException {
        super(data);
    }
}
