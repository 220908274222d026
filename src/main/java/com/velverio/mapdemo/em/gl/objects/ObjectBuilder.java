/*
 * Builds vertex arrays and matching draw-command lists for OpenGL ES 2.0 shapes: extruded map
 * polygons, a flat grid and its rectangle, a ray, a flat 3D arrow, and puck and mallet cylinders.
 * Each static create method first counts the vertices it will need and makes a private builder of
 * exactly that size. It then calls append methods, which write x,y,z triples at _offset and
 * register DrawCommand closures holding their start vertex and count. build() returns the array
 * and list together; the caller uploads the array and then invokes draw() or drawColor() on each
 * command in list order.
 */
package com.velverio.mapdemo.em.gl.objects;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_LINES;
import static android.opengl.GLES20.GL_LINE_LOOP;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_POINTS;
import static android.opengl.GLES20.GL_SRC_ALPHA;
import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.GL_TRIANGLE_STRIP;
import static android.opengl.GLES20.glBlendFunc;
import static android.opengl.GLES20.glDepthMask;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnable;

import android.util.FloatMath;

import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Geometry;
import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.Polygon;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.gl.glutil.Geometry.Circle;
import com.velverio.mapdemo.em.gl.glutil.Geometry.Cylinder;
import com.velverio.mapdemo.em.gl.glutil.Geometry.Ray;
import com.velverio.mapdemo.em.gl.programs.ShaderProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Each create method relies on an exact vertex count: the array is fixed-size, so an undercount
 * makes an append throw ArrayIndexOutOfBoundsException, and an overcount leaves trailing zero
 * vertices that no command draws.
 */
public class ObjectBuilder {
    /**
     * Vertices are tightly packed x,y,z floats, so a vertex index is a float index divided by
     * three.
     */
    private static final int FLOATS_PER_VERTEX = 3;
    private final float[] _vertexData;
    private final List<DrawCommand> _drawList = new ArrayList<DrawCommand>();
    /**
     * Index of the next float to write; each append reads it divided by FLOATS_PER_VERTEX as its
     * first vertex, so appends lay out consecutive ranges in call order.
     */
    private int _offset = 0;
    /**
     * Left null by the one-argument constructor; create methods that use that constructor only
     * append shapes whose commands never call setColor.
     */
    private ShaderProgram _shaderProgram;

    private ObjectBuilder(int sizeInVertices) {
        _vertexData = new float[sizeInVertices * FLOATS_PER_VERTEX];
    }

    private ObjectBuilder(ShaderProgram shaderProgram, int sizeInVertices) {
        _shaderProgram = shaderProgram;
        _vertexData = new float[sizeInVertices * FLOATS_PER_VERTEX];
    }

    /**
     * Every command built here does its work in only one of the two methods: draw() for outlines
     * or unlit shapes, drawColor() for filled faces in a caller-chosen colour, with the other left
     * empty.
     */
    static interface DrawCommand {
        void draw();
        void drawColor(float a, float r, float g, float b);
    }

    /**
     * Carries the builder's own array and list references, so the result shares storage with the
     * builder that made it.
     */
    static class GenerateData {
        final float[] vertexData;
        final List<DrawCommand> drawList;

        GenerateData(float[] vertexData, List<DrawCommand> drawList) {
            this.vertexData = vertexData;
            this.drawList = drawList;
        }
    }

    static GenerateData createOBSTerrain(float yHeight, float xWidth, float zWidth, int xDiv, int zDiv) {
        // Two vertices per grid line, with one line per slice boundary in each direction; for
        // example, xDiv 4 and zDiv 2 give 5*2 + 3*2 = 16 vertices, the same count
        // _appendOBSTerrain writes.
        int sizeInVertices = (xDiv + 1) * 2 + (zDiv + 1) * 2;
        ObjectBuilder builder = new ObjectBuilder(sizeInVertices);
        builder._appendOBSTerrain(yHeight, xWidth, zWidth, xDiv, zDiv);

        return builder.build();
    }

    static GenerateData createOBSTerrainPlus(ShaderProgram program, float yHeight, float xWidth, float zWidth) {
        // One vertex per corner of the rectangle.
        int sizeInVertices = 4;
        ObjectBuilder builder = new ObjectBuilder(program, sizeInVertices);
        builder._appendOBSTerrainPlus(yHeight, xWidth, zWidth);

        return builder.build();
    }

    /**
     * Only POLYGON geometries are extruded; graphics of any other geometry type add nothing.
     */
    static GenerateData createOBS(ShaderProgram program, List<Graphic> graphicList, float yHeight, float xWidth, float zWidth) {
        int sizeInVertices = 0;
        List<Polygon> polygons = new ArrayList<Polygon>();
        for (Graphic g : graphicList) {
            Geometry geo = g.getGeometry();
            if (Geometry.TYPE.POLYGON == geo.getType()) {
                Polygon p = (Polygon)geo;
                polygons.add(p);

                List<Point> points = p.getPoints();
                int len = points.size();
                // Each polygon writes len-1 vertices for each of its two faces and 2*len for its
                // side, so 4*len-2 in all; a closed square with 5 points, the last repeating the
                // first, needs 18.
                sizeInVertices += (len * 4 - 2);
            }
        }

        ObjectBuilder builder = new ObjectBuilder(program, sizeInVertices);
        for (Polygon p : polygons) {
            builder._appendOBS(p, yHeight, xWidth, zWidth);
        }
        return builder.build();
    }

    static GenerateData createRay(Ray ray) {
        int sizeInVertices = 4;
        ObjectBuilder builder = new ObjectBuilder(sizeInVertices);
        builder._appendRay(ray);

        return builder.build();
    }

    static GenerateData createArrow(ShaderProgram program, float arrowLen) {
        List<com.velverio.mapdemo.em.gl.glutil.Geometry.Point> points = new ArrayList<com.velverio.mapdemo.em.gl.glutil.Geometry.Point>();
        // These are arrow-local coordinates in the XZ plane, with y left at 0 until the faces are
        // offset.
        com.velverio.mapdemo.em.gl.glutil.Geometry.Point p1 = new com.velverio.mapdemo.em.gl.glutil.Geometry.Point(arrowLen, 0, 0);               // x,y,z; head of the arrow
        com.velverio.mapdemo.em.gl.glutil.Geometry.Point p2 = new com.velverio.mapdemo.em.gl.glutil.Geometry.Point(-arrowLen, 0, -(arrowLen / 2));// left wing
        com.velverio.mapdemo.em.gl.glutil.Geometry.Point p3 = new com.velverio.mapdemo.em.gl.glutil.Geometry.Point(-(arrowLen / 2), 0, 0);        // notch of the arrow tail
        com.velverio.mapdemo.em.gl.glutil.Geometry.Point p4 = new com.velverio.mapdemo.em.gl.glutil.Geometry.Point(-arrowLen, 0, arrowLen / 2);   // right wing
        points.add(p1);
        points.add(p2);
        points.add(p4);
        points.add(p1);

        // The list holds p1, p2, p4, p1, so len is 4 and the total is 3 + 3 for the two faces plus
        // 8 for the side, giving 14.
        int len = points.size();
        int sizeInVertices = len * 4 - 2;

        ObjectBuilder builder = new ObjectBuilder(program, sizeInVertices);
        builder._appendArrow(arrowLen, points);

        return builder.build();
    }

    private void _appendArrow(float arrowLen, List<com.velverio.mapdemo.em.gl.glutil.Geometry.Point> points) {
        // For example, arrowLen 16 gives a thickness of 1, so the faces lie at y = +1 and y = -1
        // and the side spans 2.
        float arrowThickness = arrowLen / 16;
        _appendArrowTop(arrowThickness, points);
        _appendArrowTop(-arrowThickness, points);
        // The side pairs a vertex at +thickness with one at -thickness for each point, joining the
        // two faces.
        _appendArrowAroundSide(arrowThickness, points);
    }

    /**
     * Writes one triangular face offset in y by arrowOffset, with an outline command followed by a
     * fill command for the same vertex range.
     */
    private void _appendArrowTop(float arrowOffset, List<com.velverio.mapdemo.em.gl.glutil.Geometry.Point> points) {
        final int startVertex = _offset / FLOATS_PER_VERTEX;
        int len = points.size();
        // Only the first three points (head and both wings) go into each face; the head repeated
        // last only closes the side.
        final int numVertices = len - 1;
        for (int i = 0; i < numVertices; ++i) {
            com.velverio.mapdemo.em.gl.glutil.Geometry.Point p = points.get(i);
            _vertexData[_offset++] = p.x;
            _vertexData[_offset++] = p.y + arrowOffset;
            _vertexData[_offset++] = p.z;
        }

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                // The argument order follows drawColor(a, r, g, b), so this is opaque black.
                _shaderProgram.setColor(1.0f, 0, 0, 0);
                glDrawArrays(GL_LINE_LOOP, startVertex, numVertices);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {}
        });

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {}

            @Override
            public void drawColor(float a, float r, float g, float b) {
                _shaderProgram.setColor(a, r, g, b);
                // A three-vertex fan is a single filled triangle.
                glDrawArrays(GL_TRIANGLE_FAN, startVertex, numVertices);
            }
        });
    }

    private void _appendArrowAroundSide(float thickness, List<com.velverio.mapdemo.em.gl.glutil.Geometry.Point> points) {
        final int startVertex = _offset / FLOATS_PER_VERTEX;
        // Two vertices per point, one on each face, so the side strip follows the list order p1,
        // p2, p4 and back to p1.
        final int numVertices = points.size() * 2;

        for (com.velverio.mapdemo.em.gl.glutil.Geometry.Point p : points) {
            _vertexData[_offset++] = p.x;
            _vertexData[_offset++] = p.y + thickness;
            _vertexData[_offset++] = p.z;

            _vertexData[_offset++] = p.x;
            _vertexData[_offset++] = p.y - thickness;
            _vertexData[_offset++] = p.z;
        }

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                _shaderProgram.setColor(1.0f, 0, 0, 0);
                // GL_LINES pairs consecutive vertices, so each point's upper and lower vertex form
                // one vertical edge; with 8 vertices there are 4 segments, and p1's edge is drawn
                // twice.
                glDrawArrays(GL_LINES, startVertex, numVertices);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {}
        });

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {}

            @Override
            public void drawColor(float a, float r, float g, float b) {
                _shaderProgram.setColor(a, r, g, b);
                // With 8 vertices the strip forms 6 triangles that wrap all three side walls,
                // closing back at p1.
                glDrawArrays(GL_TRIANGLE_STRIP, startVertex, numVertices);
            }
        });
    }

    /**
     * The puck gets a top cap and an open side but no bottom cap, so the count is one circle plus
     * one open cylinder.
     */
    static GenerateData createPuck(Cylinder puck, int numPoints) {
        int sizeInVertices = _sizeOfCircleInVertices(numPoints) + _sizeofOpenCylinderInVertices(numPoints);
        ObjectBuilder builder = new ObjectBuilder(sizeInVertices);
        // The cap sits half the height above the cylinder's center, which is the top rim of the
        // side strip.
        Circle puckTop = new Circle(puck.center.translateY(puck.height / 2f), puck.radius);
        builder._appendCircle(puckTop, numPoints);
        builder._appendOpenCylinder(puck, numPoints);

        return builder.build();
    }

    static GenerateData createMallet(com.velverio.mapdemo.em.gl.glutil.Geometry.Point center, float radius, float height, int numPoints) {
        // Two caps and two open sides, one pair each for the base and the handle.
        int sizeInVertices = _sizeOfCircleInVertices(numPoints) * 2
                + _sizeofOpenCylinderInVertices(numPoints) * 2;

        ObjectBuilder builder = new ObjectBuilder(sizeInVertices);

        // First, generate the mallet base
        float baseHeight = height * 0.25f;

        Circle baseCircle = new Circle(center.translateY(-baseHeight), radius);
        // With center y = c and height h, the base cap is at c - 0.25h and the cylinder center is
        // at c - 0.375h, so the base side spans c - 0.5h to c - 0.25h with its cap on top.
        Cylinder baseCylinder = new Cylinder(baseCircle.center.translateY(-baseHeight / 2f),
                radius, baseHeight);

        builder._appendCircle(baseCircle, numPoints);
        builder._appendOpenCylinder(baseCylinder, numPoints);

        // Generate the head (handle) of the mallet
        float handleHeight = height * 0.75f;
        float handleRadius = radius / 3f;

        Circle handleCircle = new Circle(center.translateY(height * 0.5f), handleRadius);
        // The handle cylinder is centered at c + 0.125h and spans c - 0.25h to c + 0.5h, so it
        // starts where the base ends and is topped by its own cap at c + 0.5h.
        Cylinder handleCylinder = new Cylinder(handleCircle.center.translateY(-handleHeight / 2f),
                handleRadius, handleHeight);

        builder._appendCircle(handleCircle, numPoints);
        builder._appendOpenCylinder(handleCylinder, numPoints);

        return builder.build();
    }

    /**
     * Writes the ray's end points twice, once for a line command and once for a point command,
     * which is the four vertices createRay reserves; both commands work only through draw() and
     * set no colour.
     */
    private void _appendRay(Ray ray) {
        com.velverio.mapdemo.em.gl.glutil.Geometry.Point from = ray.point;
        // The far end is the start point moved by the ray's vector, so the segment length is the
        // vector's length.
        com.velverio.mapdemo.em.gl.glutil.Geometry.Point to = from.translate(ray.vector);

        // Logs both end points on every build.
        LogManager.amLog(String.format("from:(%f, %f, %f)", from.x, from.y, from.z));
        LogManager.amLog(String.format("to:(%f, %f, %f)", to.x, to.y, to.z));

        final int rayStart = _offset / FLOATS_PER_VERTEX;
        final int rayCount = 2;

        _vertexData[_offset++] = from.x;
        _vertexData[_offset++] = from.y;
        _vertexData[_offset++] = from.z;

        _vertexData[_offset++] = to.x;
        _vertexData[_offset++] = to.y;
        _vertexData[_offset++] = to.z;

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                glDrawArrays(GL_LINES, rayStart, rayCount);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {

            }
        });

        final int pointsStart = _offset / FLOATS_PER_VERTEX;
        final int pointsCount = 2;

        _vertexData[_offset++] = from.x;
        _vertexData[_offset++] = from.y;
        _vertexData[_offset++] = from.z;

        _vertexData[_offset++] = to.x;
        _vertexData[_offset++] = to.y;
        _vertexData[_offset++] = to.z;

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                glDrawArrays(GL_POINTS, pointsStart, pointsCount);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {

            }
        });
    }

    /**
     * Extrudes one polygon: a face at y = 0, a face at yHeight, then the walls between them; the
     * order must match the 4*len-2 count in createOBS.
     */
    private void _appendOBS(Polygon polygon, float yHeight, float xWidth, float zWidth) {
        List<Point> points = polygon.getPoints();
        _appendOBSTop(points, 0, xWidth, zWidth);
        _appendOBSTop(points, yHeight, xWidth, zWidth);
        _appendOBSAroundSide(points, yHeight, xWidth, zWidth);
    }

    /**
     * Polygon x maps to world x and polygon y to world z, each shifted by half the width so the
     * area is centered on the origin; for example, xWidth 100 and zWidth 80 put (30, 40) at (-20,
     * y, 0).
     */
    private void _appendOBSTop(List<Point> points, float yHeight, float xWidth, float zWidth) {
        final int startVertex = _offset / FLOATS_PER_VERTEX;
        int len = points.size();    // last is same to first
        // The closing duplicate point is skipped, since the line loop and the fan close
        // themselves.
        final int numVertices = len - 1;
        float halfXWidth = xWidth / 2.0f;
        float halfZWidth = zWidth / 2.0f;

        for (int i = 0; i < numVertices; ++i) {
            Point p = points.get(i);
            _vertexData[_offset++] = (float)p.getX() - halfXWidth;
            _vertexData[_offset++] = yHeight;
            _vertexData[_offset++] = (float)p.getY() - halfZWidth;
        }

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                _shaderProgram.setColor(1.0f, 0, 0, 0);
                glDrawArrays(GL_LINE_LOOP, startVertex, numVertices);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {}
        });

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {}

            @Override
            public void drawColor(float a, float r, float g, float b) {
                _shaderProgram.setColor(a, r, g, b);
                // The fill is blended by its alpha, and depth writes are turned off so a
                // translucent face does not hide faces drawn after it; both settings are restored
                // afterwards, so later commands see the default state.
                glEnable(GL_BLEND);
                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                glDepthMask(false);
                glDrawArrays(GL_TRIANGLE_FAN, startVertex, numVertices);
                glDisable(GL_BLEND);
                glDepthMask(true);
            }
        });
    }

    /**
     * Unlike the faces, the walls use every point including the closing duplicate, so the strip
     * ends on the vertex it started from and the wall is closed.
     */
    private void _appendOBSAroundSide(List<Point> points, float yHeight, float xWidth, float zWidth) {
        final int startVertex = _offset / FLOATS_PER_VERTEX;
        final int numVertices = points.size() * 2;
        float halfXWidth = xWidth / 2.0f;
        float halfZWidth = zWidth / 2.0f;

        for (Point p : points) {
            _vertexData[_offset++] = (float)p.getX() - halfXWidth;
            _vertexData[_offset++] = 0;
            _vertexData[_offset++] = (float)p.getY() - halfZWidth;

            _vertexData[_offset++] = (float)p.getX() - halfXWidth;
            _vertexData[_offset++] = yHeight;
            _vertexData[_offset++] = (float)p.getY() - halfZWidth;
        }

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                _shaderProgram.setColor(1.0f, 0, 0, 0);
                // GL_LINES turns each bottom and top pair into one vertical edge at a polygon
                // corner.
                glDrawArrays(GL_LINES, startVertex, numVertices);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {}
        });

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {}

            @Override
            public void drawColor(float a, float r, float g, float b) {
                _shaderProgram.setColor(a, r, g, b);
                glEnable(GL_BLEND);
                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                glDepthMask(false);
                // Alternating bottom and top vertices make a strip of quads, two triangles for
                // each polygon edge.
                glDrawArrays(GL_TRIANGLE_STRIP, startVertex, numVertices);
                glDisable(GL_BLEND);
                glDepthMask(true);
            }
        });
    }

    /**
     * Writes grid lines parallel to z at each x slice boundary, then lines parallel to x at each z
     * slice boundary, all at yHeight and centered on the origin.
     */
    private void _appendOBSTerrain(float yHeight, float xWidth, float zWidth, int sliceCountX, int sliceCountZ) {
        final int startVertex = _offset / FLOATS_PER_VERTEX;
        final int numVertices = (sliceCountX + 1) * 2 + (sliceCountZ + 1) * 2;
        float halfXWidth = xWidth / 2.0f;
        float halfZWidth = zWidth / 2.0f;
        // For example, xWidth 10 and 5 slices give 2-unit spacing with lines at x = -5, -3, ...,
        // 5; a slice count of 0 makes this float division infinite rather than throwing.
        float sliceLenX = xWidth / sliceCountX;
        float sliceLenZ = zWidth / sliceCountZ;

        for (int i = 0; i <= sliceCountX; ++i) {
            _vertexData[_offset++] = i * sliceLenX - halfXWidth;
            _vertexData[_offset++] = yHeight;
            _vertexData[_offset++] = 0 - halfZWidth;

            _vertexData[_offset++] = i * sliceLenX - halfXWidth;
            _vertexData[_offset++] = yHeight;
            _vertexData[_offset++] = zWidth - halfZWidth;
        }

        for (int i = 0; i <= sliceCountZ; ++i) {
            _vertexData[_offset++] = 0 - halfXWidth;
            _vertexData[_offset++] = yHeight;
            _vertexData[_offset++] = i * sliceLenZ - halfZWidth;

            _vertexData[_offset++] = xWidth - halfXWidth;
            _vertexData[_offset++] = yHeight;
            _vertexData[_offset++] = i * sliceLenZ - halfZWidth;
        }

        // Only draw() renders, without setting a colour, so the grid uses whatever colour the
        // program last had.
        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                glDrawArrays(GL_LINES, startVertex, numVertices);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {}
        });
    }

    /**
     * Writes the rectangle's four corners in order around its edge, at yHeight and centered on the
     * origin.
     */
    private void _appendOBSTerrainPlus(float yHeight, float xWidth, float zWidth) {
        final int startVertex = _offset / FLOATS_PER_VERTEX;
        final int numVertices = 4;
        float halfXWidth = xWidth / 2.0f;
        float halfZWidth = zWidth / 2.0f;

        _vertexData[_offset++] = 0 - halfXWidth;
        _vertexData[_offset++] = yHeight;
        _vertexData[_offset++] = 0 - halfZWidth;

        _vertexData[_offset++] = xWidth - halfXWidth;
        _vertexData[_offset++] = yHeight;
        _vertexData[_offset++] = 0 - halfZWidth;

        _vertexData[_offset++] = xWidth - halfXWidth;
        _vertexData[_offset++] = yHeight;
        _vertexData[_offset++] = zWidth - halfZWidth;

        _vertexData[_offset++] = 0 - halfXWidth;
        _vertexData[_offset++] = yHeight;
        _vertexData[_offset++] = zWidth - halfZWidth;

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                glDrawArrays(GL_LINES, startVertex, numVertices);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {
                // A four-vertex fan over corners in perimeter order forms two triangles that fill
                // the rectangle, blended the same way as the polygon faces.
                _shaderProgram.setColor(a, r, g, b);
                glEnable(GL_BLEND);
                glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                glDepthMask(false);
                glDrawArrays(GL_TRIANGLE_FAN, startVertex, numVertices);
                glDisable(GL_BLEND);
                glDepthMask(true);
            }
        });
    }

    /**
     * Returns the builder's own array and list.
     */
    private GenerateData build() {
        return new GenerateData(_vertexData, _drawList);
    }

    /**
     * The circle lies in the XZ plane at the center's y, drawn as a fan from the center.
     */
    private void _appendCircle(Circle c, int numPoints) {
        final int startVertex = _offset / FLOATS_PER_VERTEX;
        // One center vertex plus numPoints + 1 rim vertices; the extra vertex at angle 2π repeats
        // the first rim vertex to close the fan, so numPoints 32 gives 34.
        final int numVertices = _sizeOfCircleInVertices(numPoints);

        final float centerX = c.center.x;
        final float centerY = c.center.y;
        final float centerZ = c.center.z;
        final float radius = c.radius;

        // Center point of fan
        _vertexData[_offset++] = centerX;
        _vertexData[_offset++] = centerY;
        _vertexData[_offset++] = centerZ;

        // Fan around center point
        float angleInRadians = 1.0f / numPoints * ((float)Math.PI * 2f);
        for (int i = 0; i <= numPoints; ++i) {
            float r = angleInRadians * i;
            float xPosition = centerX + radius * FloatMath.cos(r);
            float zPosition = centerZ + radius * FloatMath.sin(r);

            _vertexData[_offset++] = xPosition;
            _vertexData[_offset++] = centerY;
            _vertexData[_offset++] = zPosition;
        }

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                glDrawArrays(GL_TRIANGLE_FAN, startVertex, numVertices);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {}
        });
    }

    /**
     * Builds only the side wall of a cylinder around the y axis through its center, without caps,
     * as a strip of bottom and top vertex pairs.
     */
    private void _appendOpenCylinder(Cylinder cy, int numPoints) {
        final int startVertex = _offset / FLOATS_PER_VERTEX;
        // numPoints + 1 pairs, with the last pair repeating the first so the strip wraps all the
        // way round; numPoints 32 gives 66 vertices.
        final int numVertices = _sizeofOpenCylinderInVertices(numPoints);

        final float centerX = cy.center.x;
        final float centerY = cy.center.y;
        final float centerZ = cy.center.z;
        final float radius = cy.radius;
        final float height = cy.height;
        // The wall spans half the height below and above the center's y.
        final float yStart = centerY - (height / 2f);
        final float yEnd = centerY + (height / 2f);

        // Generate strip around center point
        float angleInRadians = 1.0f / numPoints * ((float)Math.PI * 2f);
        for (int i = 0; i <= numPoints; ++i) {
            float r = angleInRadians * i;
            float xPosition = centerX + radius * FloatMath.cos(r);
            float zPosition = centerZ + radius * FloatMath.sin(r);

            _vertexData[_offset++] = xPosition;
            _vertexData[_offset++] = yStart;
            _vertexData[_offset++] = zPosition;

            _vertexData[_offset++] = xPosition;
            _vertexData[_offset++] = yEnd;
            _vertexData[_offset++] = zPosition;
        }

        _drawList.add(new DrawCommand() {
            @Override
            public void draw() {
                glDrawArrays(GL_TRIANGLE_STRIP, startVertex, numVertices);
            }

            @Override
            public void drawColor(float a, float r, float g, float b) {}
        });
    }

    /**
     * Must match the vertices _appendCircle writes: the center plus numPoints + 1 rim vertices.
     */
    private static int _sizeOfCircleInVertices(int numPoints) {
        return 1 + (numPoints + 1);
    }

    /**
     * Must match _appendOpenCylinder: two vertices at each of numPoints + 1 angles.
     */
    private static int _sizeofOpenCylinderInVertices(int numPoints) {
        return (numPoints + 1) * 2;
    }
}
