/*
 * Lets a list that contains a sideways-paging row keep vertical scrolling. onInterceptTouchEvent
 * records the down point; on each move it refuses the gesture while horizontal travel exceeds
 * vertical, and otherwise defers to ListView's own interception.
 */
package com.ixrarix.peanut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView of the app recommendation screen. Its first row is a BannerLayout that pages
 * sideways, so the list only takes over a touch when it moves more up or down than sideways;
 * a sideways drag stays with the row under the finger.
 */
public class TEListView extends ListView {

	private float startPointX = 0;
	private float startPointY = 0;

	public TEListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startPointX = ev.getX();
			startPointY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float motionX = Math.abs(ev.getX() - startPointX);
			float motionY = Math.abs(ev.getY() - startPointY);
			// Measured from the down point, not from the last move, e.g. 30 px sideways and 10 px
			// down leaves the touch with the child; a tie goes to the list.
			if (motionX > motionY) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
