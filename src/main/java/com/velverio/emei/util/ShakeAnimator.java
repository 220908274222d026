/*
 * Builds a one-second ObjectAnimator for the view, which the caller must start. Scale X, scale Y
 * and rotation share eleven keyframes, one at each tenth of the duration, and start and end at
 * scale 1 with no rotation.
 */
package com.velverio.emei.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * "Tada": the view shrinks a little, then grows while wobbling, and settles back.
 */
public class ShakeAnimator {

	public static ObjectAnimator tada(View view, float shakeFactor) {
		Keyframe[] scaleX = new Keyframe[11];
		Keyframe[] scaleY = new Keyframe[11];
		Keyframe[] rotate = new Keyframe[11];
		for (int i = 0; i <= 10; i++) {
			float t = i / 10f;
			// Frames 1-2 shrink to 0.9 and frames 3-9 grow to 1.1. The angle is -3 at frames 1-2
			// and the even frames and +3 at the odd frames from 3, so with shakeFactor 2 it swings
			// between -6 and 6 degrees.
			float size = i == 0 || i == 10 ? 1f : i < 3 ? .9f : 1.1f;
			scaleX[i] = Keyframe.ofFloat(t, size);
			scaleY[i] = Keyframe.ofFloat(t, size);
			rotate[i] = Keyframe.ofFloat(t, i == 0 || i == 10 ? 0f : (i < 3 || i % 2 == 0 ? -3f : 3f) * shakeFactor);
		}
		return ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofKeyframe(View.SCALE_X, scaleX),
				PropertyValuesHolder.ofKeyframe(View.SCALE_Y, scaleY),
				PropertyValuesHolder.ofKeyframe(View.ROTATION, rotate)).setDuration(1000);
	}
}
