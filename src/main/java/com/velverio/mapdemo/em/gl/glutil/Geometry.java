/*
 * Immutable value types: points, direction vectors, and the circle, cylinder and ray shapes built
 * from them. Every field is final, so the moving methods return new points and leave the receiver
 * unchanged.
 */
package com.velverio.mapdemo.em.gl.glutil;

/**
 * Plain 3D value types for the GL object builders.
 */
public class Geometry {
	public static class Point {
		public final float x, y, z;

		public Point(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		/**
		 * Moves along y only; for example, (1, 2, 3) moved by -0.5 gives (1, 1.5, 3).
		 */
		public Point translateY(float distance) {
			return new Point(x, y + distance, z);
		}

		public Point translate(Vector vector) {
			return new Point(x + vector.x, y + vector.y, z + vector.z);
		}
	}

	public static class Vector {
		public final float x, y, z;

		public Vector(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	public static class Circle {
		public final Point center;
		public final float radius;

		public Circle(Point center, float radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	public static class Cylinder {
		public final Point center;
		public final float radius;
		public final float height;

		public Cylinder(Point center, float radius, float height) {
			this.center = center;
			this.radius = radius;
			this.height = height;
		}
	}

	/**
	 * A start point plus a direction; the vector's length is kept exactly as given.
	 */
	public static class Ray {
		public final Point point;
		public final Vector vector;

		public Ray(Point point, Vector vector) {
			this.point = point;
			this.vector = vector;
		}
	}
}
