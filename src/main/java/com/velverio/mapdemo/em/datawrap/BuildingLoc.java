/*
 * Fixed floor position made of a floor number plus x and y, narrowed from double to float in the
 * first constructor; the second constructor copies another instance.
 */
package com.velverio.mapdemo.em.datawrap;

public class BuildingLoc {
		public final int floorNum;
		public final float floorX;
		public final float floorY;
		
		public BuildingLoc(int num, double x, double y) {
			floorNum = num;
			floorX = (float)x;
			floorY = (float)y;
		}
		public BuildingLoc(BuildingLoc bloc) {
			floorNum = bloc.floorNum;
			floorX = bloc.floorX;
			floorY = bloc.floorY;
		}
		@Override
		public String toString() {
			return "B loc:"+floorNum+", "+floorX+"-"+floorY;
		}
}
