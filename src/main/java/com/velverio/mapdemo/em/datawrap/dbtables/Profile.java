/*
 * Row holding a project's metadata, its geographic placement and its drawing bounds, offsets and
 * scales, filled either from a database Cursor or copied field by field from a session result
 * profile. The object id is not stored whole: it is split into the JCMajor and JCMinor columns and
 * rebuilt by getId.
 */
package com.velverio.mapdemo.em.datawrap.dbtables;

import android.database.Cursor;

import com.velverio.map.socket.JCSessionResult;

public class Profile extends DTAbstract {
    // metadata
    public int JCVer;
    public long JCObjMask;
    public long JCMapMask;
    public long JCMajor;
    public long JCMinor;
    public long JCCreateTime;
    public String JCProjectName;
    public String JCDescription;
    public String JCAuthor;
    
    // geo info
    public double JCLongitude;
    public double JCLatitude;
    public double JCAltitude;
    public double JCBearing;
    public double JCPitch;
    public double JCRoll;

    // draw control
    public double JCLeft;
    public double JCTop;
    public double JCRight;
    public double JCBottom;
    public double JCFront;
    public double JCBack;
    public double JCOffsetX;
    public double JCOffsetY;
    public double JCScaleX;
    public double JCScaleY;
    
    public double JCPathGrid;

    public Profile() {}

    public Profile(Cursor data) throws IllegalAccessException, IllegalArgumentException {
        super(data);
    }

    public Profile(JCSessionResult.JCSessionResultProfile profile) {
        JC_Id = -1;
        JCProjectName = profile.JCProjectName;
        JCAuthor = profile.JCAuthor;
        JCDescription = profile.JCDescription;
        JCVer = profile.JCVer;
        JCMapMask = profile.JCMapMask;
        JCObjMask = profile.JCObjMask;
        // object id packs major in the high bits and minor in the low 16 bits
        JCMajor = profile.JCObjId >> 16;
        JCMinor = profile.JCObjId & 0xffffL;
        JCCreateTime = profile.JCCreateTime;
        JCLongitude = profile.JCLongitude;
        JCLatitude = profile.JCLatitude;
        JCAltitude = profile.JCAltitude;
        JCBearing = profile.JCBearing;
        JCPitch = profile.JCPitch;
        JCRoll = profile.JCRoll;
        JCLeft = profile.JCLeft;
        JCTop = profile.JCTop;
        JCRight = profile.JCRight;
        JCBottom = profile.JCBottom;
        JCFront = profile.JCFront;
        JCBack = profile.JCBack;
        JCOffsetX = profile.JCOffsetX;
        JCOffsetY = profile.JCOffsetY;
        JCScaleX = profile.JCScaleX;
        JCScaleY = profile.JCScaleY;
        JCPathGrid = profile.JCPathGrid;
    }
    
    public long getId() {
        // Reverses the split made in the session constructor, so major 3 and minor 5 give 196613
        // again; a JCMinor above 0xffff would overlap the major bits.
        return (JCMajor << 16) | JCMinor;
    }
}
