/*
 * Shows the picture with FIT_CENTER until the first touch. It then copies that fitted matrix and
 * switches to MATRIX, so pinch and drag can change it. zoom tracks the total scale relative to the
 * fitted picture. Setting a new picture resets zoom and returns to FIT_CENTER.
 */
package com.velverio.emei.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView shown fitted; pinch to zoom (1x to 4x of the fitted size) and drag to pan.
 */
public class ZoomImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaler;
	private float zoom = 1f;
	private float lastX, lastY;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The requested zoom is clamped to 1-4, and f is the step still allowed. Example:
				// at zoom 3.5 a factor of 1.5 asks for 5.25, which is clamped to 4, so f is about
				// 1.14 and zoom becomes 4.
				float f = Math.max(1f, Math.min(4f, zoom * d.getScaleFactor())) / zoom;
				zoom *= f;
				matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/** A new picture is shown fitted again. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// scaler is still null when the super constructor sets an image from XML, so the reset is
		// skipped then.
		if (scaler != null) {
			zoom = 1f;
			setScaleType(ScaleType.FIT_CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Copying the fitted matrix before switching to MATRIX keeps the picture where FIT_CENTER
		// drew it.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		scaler.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning only with one finger and with no pinch running keeps the two gestures apart.
			// The last position is updated in either case, so a drag after a pinch does not jump.
			if (event.getPointerCount() == 1 && !scaler.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}
}
