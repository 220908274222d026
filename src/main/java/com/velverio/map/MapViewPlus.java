/*
 * Shows a stack of layers through one shared matrix from map units to view pixels. Code sets the
 * matrix through the centring methods, and the user changes it by dragging and pinching. onDraw
 * copies the matrix, lays the canvas into map units and works out the visible map extent handed to
 * each layer. Every access to the matrix and the view size holds the matrix lock, and a fit asked
 * for before the first size change is replayed in onSizeChanged.
 */
package com.velverio.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;

/**
 * Map view: one matrix M = T(viewCentre) R(deg) S(scale) T(-x,-y) takes map units to view
 * pixels. Layers draw in the order added and receive touches in reverse; events no layer takes
 * pan and pinch-zoom the map unless it is locked. Layers, centring and the alive flag may be set
 * from any thread.
 */
public class MapViewPlus extends View {

	/**
	 * Copy-on-write, so drawing and touch dispatch iterate a snapshot while layers are added or
	 * removed from other threads.
	 */
	private final List<Layer> _layers = new CopyOnWriteArrayList<Layer>();
	private final Matrix _matrix = new Matrix();
	private volatile boolean _alive = true;
	private volatile boolean _locked;
	private int _w, _h; // view size, guarded by _matrix
	private int[] _pendingFit; // centerFitWidth asked before the view had its size
	private float _lastX, _lastY, _lastDist;
	private int _mode; // 0 none, 1 drag, 2 zoom

	public MapViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume() {
		postInvalidate();
	}

	public void onPause() {
	}

	/** Removes every layer, calling its onClear. */
	public void clear() {
		// Removing inside the loop works because the iterator walks a snapshot; each layer leaves
		// the list before its onClear runs.
		for (Layer l : _layers) {
			_layers.remove(l);
			l.onClear();
		}
	}

	/** While false nothing is drawn and no touch reaches the layers. */
	public void setAlive(boolean alive) {
		_alive = alive;
		if (alive)
			postInvalidate();
	}

	public void addLayer(Layer layer) {
		_layers.add(layer);
		postInvalidate();
	}

	/** While locked the user cannot pan or zoom; centring from code still works. */
	public void lockMap(boolean lock) {
		_locked = lock;
	}

	/** Fits the map width to the view, map centre at the view centre, no rotation. */
	public void centerFitWidth(int mapW, int mapH) {
		synchronized (_matrix) {
			// A width of 0 means onSizeChanged has not run yet, so the scale cannot be computed.
			if (_w == 0) {
				_pendingFit = new int[] { mapW, mapH };
				return;
			}
			_pendingFit = null;
			// The scale is view width over map width: a 2000-unit-wide map in a 1000 px view gets
			// 0.5 px per unit and is centred on (1000, mapH / 2).
			_center(mapW / 2f, mapH / 2f, (float) _w / mapW, 0);
		}
	}

	/** Puts map point (x,y) at the view centre; scale is view pixels per map unit. */
	public void centerTo(float x, float y, float scale) {
		_center(x, y, scale, 0);
	}

	/** As centerTo, with the map turned by degrees around the view centre. */
	public void centerToRotation(float x, float y, float scale, float degrees) {
		_center(x, y, scale, degrees);
	}

	/** View-local pixels to map units. */
	public Point toMapPoint(float sx, float sy) {
		float[] p = { sx, sy };
		Matrix inv = new Matrix();
		synchronized (_matrix) {
			_matrix.invert(inv);
		}
		inv.mapPoints(p);
		return new Point(p[0], p[1]);
	}

	/** Map units to view-local pixels. */
	public Point toScreenPoint(float mx, float my) {
		float[] p = { mx, my };
		synchronized (_matrix) {
			_matrix.mapPoints(p);
		}
		return new Point(p[0], p[1]);
	}

	private void _center(float x, float y, float scale, float degrees) {
		synchronized (_matrix) {
			// The post-concatenation builds M = T(view centre) R S T(-x,-y). With x=100, y=50 and
			// scale 2 in an 800x600 view, map point (110,50) goes to (10,0), then (20,0), then
			// (420,300).
			_matrix.setTranslate(-x, -y);
			_matrix.postScale(scale, scale);
			_matrix.postRotate(degrees);
			_matrix.postTranslate(_w / 2f, _h / 2f);
		}
		// postInvalidate is used because centring may run off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (_matrix) {
			_w = w;
			_h = h;
			if (_pendingFit != null)
				centerFitWidth(_pendingFit[0], _pendingFit[1]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!_alive)
			return;
		Matrix m = new Matrix();
		Matrix inv = new Matrix();
		synchronized (_matrix) {
			m.set(_matrix);
		}
		m.invert(inv);
		RectF r = new RectF(0, 0, getWidth(), getHeight());
		// Mapping the view rectangle back gives the map-unit bounding box of what is on screen;
		// under rotation it is the box around the turned view.
		inv.mapRect(r);
		Envelop extent = new Envelop(r.left, r.top, r.right, r.bottom);
		canvas.save();
		canvas.concat(m);
		for (Layer l : _layers) {
			if (l.isVisible())
				l.draw(canvas, extent);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_alive)
			return true;
		// The walk starts at the end, so the layer drawn last, on top, is offered the event first.
		Layer[] layers = _layers.toArray(new Layer[0]);
		for (int i = layers.length - 1; i >= 0; i--) {
			Layer l = layers[i];
			if (l.isVisible() && l.onTouch(event))
				return true;
		}
		if (_locked)
			return true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			_lastX = event.getX();
			_lastY = event.getY();
			_mode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			_lastDist = _spacing(event);
			// Two fingers closer than 10 px do not start a zoom, which keeps _lastDist from being
			// near zero when it later divides.
			_mode = _lastDist > 10 ? 2 : 0;
			break;
		case MotionEvent.ACTION_MOVE:
			synchronized (_matrix) {
				if (_mode == 1) {
					// The shift is applied after the whole matrix, in view pixels, so the map
					// follows the finger one to one at any scale or rotation.
					_matrix.postTranslate(event.getX() - _lastX, event.getY() - _lastY);
					_lastX = event.getX();
					_lastY = event.getY();
				} else if (_mode == 2 && event.getPointerCount() > 1) {
					float d = _spacing(event);
					if (d > 10) {
						// The scale is relative to the last spacing: 100 px growing to 120 px
						// gives 1.2, applied around the two fingers' midpoint.
						float s = d / _lastDist;
						_matrix.postScale(s, s, (event.getX(0) + event.getX(1)) / 2,
								(event.getY(0) + event.getY(1)) / 2);
						_lastDist = d;
					}
				}
			}
			invalidate();
			break;
		// Any lift ends the gesture; after a pointer up, the remaining finger does nothing until a
		// new down.
		default: // UP, CANCEL, POINTER_UP
			_mode = 0;
		}
		return true;
	}

	private static float _spacing(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}
}
