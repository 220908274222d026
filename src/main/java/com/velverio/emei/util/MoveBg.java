/*
 * Moves a view with a 200 ms translate animation. fillAfter keeps it drawn at the end point,
 * though its layout position does not change.
 */
package com.velverio.emei.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Slides a tab highlight from one tab to another and leaves it there.
 */
public class MoveBg {

	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
