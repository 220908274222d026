/*
 * Row of a layer class table: a class name and the id of its parent class.
 */
package com.velverio.mapdemo.em.datawrap.dbtables;

import android.database.Cursor;

public class LayerClass extends DTAbstract {
    public String JCClassName;
    public long JCParentClassId;
    
    public LayerClass() {}
    
    public LayerClass(Cursor data) throws IllegalAccessException, IllegalArgumentException {
        super(data);
    }
}
