/*
 * Two parts work together here. onPageScrolled repositions every page after each scroll step. The
 * touch overrides swap the event's axes before the pager's own drag logic sees them.
 * onInterceptTouchEvent swaps the event back afterwards.
 */
package com.elvarex.partner.fragment.vertical;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages follow one another downwards. The pager still scrolls sideways inside:
 * touches reach it with x and y swapped, so a vertical swipe drags it, and each page is moved back
 * under the visible area and down by its distance from it.
 */
public class DirectionalViewPager extends ViewPager {

	public DirectionalViewPager(Context context) {
		super(context);
		init();
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The edge glow would show at the left and right edges.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// Example with width 1080, height 1920 and scrollX 1080. The page at left 2160 has
		// distance 1, so it moves 1080 left to sit under the visible area and 1920 down, one
		// screen below. The page at left 1080 has distance 0 and stays put.
		int width = getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			// How many pages this one lies to the right of the visible area.
			float distance = (float) (page.getLeft() - getScrollX()) / width;
			page.setTranslationX(-distance * width);
			page.setTranslationY(distance * getHeight());
		}
	}

	/**
	 * Swaps the event's x and y, scaled to the other axis; calling it twice restores the event.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Example in a 1080x1920 view: a touch at (0, 1920) maps to (1080, 0). A vertical move
		// becomes a horizontal one covering the same fraction of the view.
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		// setLocation changes this event in place. The same object is returned, so the caller's
		// event is altered.
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The pager decides whether to intercept from the swapped coordinates, so a mostly
		// vertical drag counts as its horizontal drag.
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The pages get the event as it came.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
