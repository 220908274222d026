/*
 * Row of a feature table with identity, authoring, state, timestamps and an extent in JCLeft
 * through JCBack; Stall centers on the left/right/top/bottom box and Stairway uses left and top.
 */
package com.velverio.mapdemo.em.datawrap.dbtables;

import android.database.Cursor;

public class Feature extends DTAbstract {
    public String JCGUID;
    public String JCLayerName;
    public String JCFeatureType;
    public String JCAuthor;
    public String JCModifier;
    public String JCGeoData;
    public long JCGeoHash;
    public int JCState;
    public long JCCreateTime;
    public long JCModifyTime;
    public double JCLeft;
    public double JCTop;
    public double JCRight;
    public double JCBottom;
    public double JCFront;
    public double JCBack;
    
    public Feature() {}
    
    public Feature(Cursor data) throws IllegalAccessException, IllegalArgumentException {
        super(data);
    }
}
