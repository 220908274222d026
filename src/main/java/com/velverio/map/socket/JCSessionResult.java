/*
 * Data holders that Gson fills from reply lines by matching field names, so each field keeps the
 * exact JSON key spelling. Keys missing from a line leave the field at 0 or null.
 */
package com.velverio.map.socket;

/**
 * One reply line of the positioning protocol (see JCSession), read from JSON by field name.
 * JCResult 0 means OK.
 */
public class JCSessionResult {
	public String type;
	/**
	 * 0 means OK; the subclasses add the payload of each reply kind and inherit type and JCResult.
	 */
	public int JCResult;

	/** A position: the floor's object id and x, y in metres from the floor's origin. */
	public static class JCSessionResultLocation extends JCSessionResult {
		/**
		 * Held as long because the ids in the protocol example exceed the int range.
		 */
		public long JCObjId;
		public double JCX;
		public double JCY;
	}

	/** A floor's map profile; JCObjId packs major << 16 | minor. */
	public static class JCSessionResultProfile extends JCSessionResult {
		public String JCProjectName;
		public String JCAuthor;
		public String JCDescription;
		public int JCVer;
		public long JCMapMask;
		public long JCObjMask;
		public long JCObjId;
		public long JCCreateTime;
		public double JCLongitude;
		public double JCLatitude;
		public double JCAltitude;
		public double JCBearing;
		public double JCPitch;
		public double JCRoll;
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
	}
}
