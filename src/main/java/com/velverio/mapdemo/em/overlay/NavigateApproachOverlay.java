/*
 * Turns a tap into an approach point, the nearest point on a nearby polygon's outline, and draws
 * it. When clicks are enabled, the single-tap listener converts the screen position to a map point
 * and asks the graphics layer for nearby graphics. `_projectionToPolygon` then projects the tap
 * onto each polygon edge with `_getNormalPoint` and keeps the closest result. The listener stores
 * the tap in `_touchPoint` and the result in `_approachProjection`, and `drawOverlay` reads both
 * fields to paint a red dot for the tap, the filled polygon and a blue dot for the approach point.
 */
package com.velverio.mapdemo.em.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velverio.map.GraphicsLayer;
import com.velverio.map.MapViewPlus;
import com.velverio.map.OverlayLayer;
import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.Polygon;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.IIndoorMap;

import java.util.List;

public class NavigateApproachOverlay extends OverlayLayer {
	private static final int TEXT_SIZE = 128;
	
	private Context _context;
	private MapViewPlus _mapView;
	private IIndoorMap _iMap;
	private GraphicsLayer _gl;
	private Paint _pathPaint = new Paint();
	private Paint _pointPaint = new Paint();
	private Paint _textPaint = new Paint();
	private GestureDetector _detector;
	/**
	 * Created at field initialisation so that the constructor can hand it to the GestureDetector
	 * as both the gesture and the double-tap listener.
	 */
	private MyGestureListener _gestureListener = new MyGestureListener();
	private boolean _clickable = true;
	
	private Point _touchPoint;
	/**
	 * Set to null after a tap that finds no graphic, which stops `drawOverlay` from drawing the
	 * polygon and blue dot.
	 */
	private ProjectionRet _approachProjection;

	public NavigateApproachOverlay(Context context, MapViewPlus mapView, IIndoorMap iMap, GraphicsLayer gl) {
		super();
		
		_context = context;
		_mapView = mapView;
		_iMap = iMap;
		_gl = gl;
		
		_pathPaint.setStyle(Paint.Style.FILL);
		// The top byte is alpha (0x80), so the filled polygon is about half transparent over the
		// map.
		_pathPaint.setColor(0x806499ee);
		
		_textPaint.setAntiAlias(true);
		_textPaint.setFakeBoldText(true);
		_textPaint.setColor(0xff208010);
		_textPaint.setTextAlign(Paint.Align.CENTER);
		_textPaint.setTextSize(TEXT_SIZE);
		_textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		
		_detector = new GestureDetector(context, _gestureListener);
		_detector.setOnDoubleTapListener(_gestureListener);
		_detector.setIsLongpressEnabled(true);
	}
	
	public void setClickable(boolean clickable){
		_clickable = clickable;
	}
	
	@Override
	public boolean onTouch(MotionEvent event){
		// When clicks are disabled, events never reach the detector, so no tap is recognised and
		// the event is reported as unhandled.
		if (_clickable) {
			return _detector.onTouchEvent(event);
		}

		return false;
	}
	
	public void showRoute(boolean show) {
	}
	

	@Override
	protected void drawOverlay(Canvas canvas, Envelop extent) {
		// The tap dot is drawn whenever a tap has happened, even if that tap found no graphic.
		if (_touchPoint != null) {
			_pointPaint.setColor(Color.RED);
			canvas.drawCircle( 
				(float)_touchPoint.getX(),
				(float)_touchPoint.getY(), 
				30, 
				_pointPaint);
		}
		
		if (_approachProjection != null) {
			// The polygon is drawn with the translucent fill paint and an empty label.
			_approachProjection.graphic.draw(canvas, "", _pathPaint);
		
			_pointPaint.setColor(Color.BLUE);
			canvas.drawCircle(
				(float)_approachProjection.point.getX(),
				(float)_approachProjection.point.getY(), 
				30, 
				_pointPaint);
		}
	}
    
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
        public boolean onSingleTapUp(MotionEvent e) {
    		boolean ret = false;
    		
    		// Replaced on every tap, hit or miss.
    		_touchPoint = _mapView.toMapPoint(e.getX(), e.getY());
    		List<Graphic> cl = _gl.nearest(_touchPoint, 200, 10);
    		LogManager.amLog("wtf size:" + cl.size());
    		if (cl.size() > 0) {
    			_approachProjection = _projectionToPolygon(_touchPoint, cl);
    			
    			ret = true;
    			
    			_mapView.postInvalidate();
    		} else {
    			// A redraw is requested on a miss only if an earlier projection is still on screen
    			// and must be cleared.
    			if (_approachProjection != null)
    				_mapView.postInvalidate();
    			
    			_approachProjection = null;
    		}

            return ret;
        }
    }
    
    class ProjectionRet {
    	Point point;
    	Graphic graphic;
    	
    	ProjectionRet (Point pt, Graphic gr) {
    		point = pt;
    		graphic = gr;
    	}
    }
    
    // Finds the closest point on the outlines of the given polygons, or the point itself if a polygon contains it.
    private ProjectionRet _projectionToPolygon(Point pt, List<Graphic> cl) {
    	// Holds the smallest squared distance so far. Squares are compared because they keep the
    	// same order as real distances without a square root.
    	double min = Double.MAX_VALUE;
    	Point po = null;
    	ProjectionRet ret = null;
    	Graphic graphic = null;
    	
    	for (Graphic g : cl) {
    		// A polygon that contains the tap wins outright: the tap itself becomes the approach
    		// point, and the remaining graphics are not examined.
    		if (g.contains(pt.getX(), pt.getY())) {
    			ret = new ProjectionRet(pt, g);
    			break;
    		}
    		
    		// Every graphic's geometry must be a Polygon, or this cast throws.
    		Polygon polygon = (Polygon)g.getGeometry();
    		List<Point> pl = polygon.getPoints();
    		
    		// Edges join consecutive points only, so the edge from the last point back to the
    		// first is included only if the list repeats the first point.
    		Point prev = null;
    		for (Point p : pl) {
    			if (prev != null) {
    				Point tempPo = _getNormalPoint(pt, prev, p);
    				double dist = _distSq(pt, tempPo);
    				// A strict comparison keeps the first edge found when two edges tie.
    				if (dist < min) {
    					po = tempPo;
    					graphic = g;
    					min = dist;
    				}
    			}
    			prev = p;
    		}
    	}

    	if (ret == null)
    		ret = new ProjectionRet(po, graphic);

    	return ret;
    }
    
    // Projects p onto segment ab, clamped to the segment's end points.
    private Point _getNormalPoint(Point p, Point a, Point b) {
	    Point ap = _vectorSub(p, a);
	    Point ab = _vectorSub(b, a);
	    Point ret = null;
	    // `r` locates the projection along ab as a fraction of its length. For a=(0,0), b=(10,0),
	    // p=(4,3): ap·ab = 40 and |ab|² = 100, so r = 0.4 and the result is (4,0). For a
	    // zero-length edge this gives 0/0 = NaN, both tests below fail, and the point becomes NaN,
	    // whose distance never passes the caller's `dist < min`.
	    double r = _vectorDotProduct(ap, ab) / _vectorNormSq(ab);
	    
	    LogManager.amLog(
	    	_pointToString("p", p)
	    	+ ", " + _pointToString("a", a)
	    	+ ", " + _pointToString("b", b));
	    // The projection falls before a, so the end point object a itself is returned, not a copy.
	    if (r <= 0) {
			ret = a;
			LogManager.amLog(
				"r:" + r 
				+ "ret:" + _pointToString("a", a)
				+ ", dist" + _distSq(p, a));
	    } else if (r >= 1) {
	    	ret = b;
			LogManager.amLog(
				"r:" + r 
				+ "ret:" + _pointToString("b", b)
				+ ", dist" + _distSq(p, b));
	    } else {
	    	// `_vectorMult` overwrites `ab`, which is harmless because `ab` is a fresh point made
	    	// just above.
	    	Point c = _vectorMult(ab, r);
	    	ret = _vectorAdd(a, c);
			LogManager.amLog(
				"r:" + r 
				+ "ret:" + _pointToString("c", ret)
				+ ", dist" + _distSq(p, ret));
	    }
	    
	    return ret;
    }
    
    private String _pointToString(String name, Point p) {
    	return String.format("Point :%s<%.02f,%.02f>", name, p.getX(), p.getY());
    }
    
    /**
     * Squared distance, used only for comparisons.
     */
    private double _distSq(Point a, Point b) {
    	double dx = a.getX() - b.getX();
    	double dy = a.getY() - b.getY();
    	return dx * dx + dy * dy;
    }
    
    private Point _vectorSub(Point a, Point b) {
    	return new Point(a.getX() - b.getX(), a.getY() - b.getY());
    }
    
    private Point _vectorAdd(Point a, Point b) {
    	return new Point(a.getX() + b.getX(), a.getY() + b.getY());
    }
    
    // Scales the vector in place.
    private Point _vectorMult(Point a, double num) {
    	// The argument is changed in place, so callers must pass a point they own.
    	a.setX(a.getX() * num);
    	a.setY(a.getY() * num);
    	return a;
    }
    
    private double _vectorNormSq(Point a) {
    	return a.getX() * a.getX() + a.getY() * a.getY();
    }
    
    private double _vectorDotProduct(Point a, Point b) {
    	return a.getX() * b.getX() + a.getY() * b.getY();
    }
}
