/*
 * Pages a row of full-width children by moving its own scroll offset rather than the children.
 * onLayout places child i at i times the width, and a page change animates scrollX toward index ×
 * width with a Scroller stepped by a Handler runnable. currentIndex alone records the shown page,
 * and layout, taps, dots and auto paging all use it. Auto paging is a self-reposting runnable on
 * the same handler; it pauses during a touch and on detach, and restarts on release and reattach
 * when scrolling is set. The Handler is bound to the thread that built the view, so all of this
 * runs there.
 */
package com.taltaza.appRecommendation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Banner of the app recommendation screen. The image views added to it are laid side by side,
 * one banner wide each, and one is shown at a time: a sideways drag pages to the next or
 * previous one, and startScroll pages on by itself every few seconds, going back to the first
 * after the last. A tap reports the shown child and its index. The dots layout given to it gets
 * one dot per child, the shown one highlighted.
 */
public class BannerLayout extends FrameLayout {

	public interface OnImageItemClickListener {
		void onClick(int index, View childview);
	}

	private static final int AUTO_SCROLL_DELAY = 4000;
	private static final int SNAP_DURATION = 400;
	/**
	 * ARGB colours, fully opaque.
	 */
	private static final int DOT_SELECTED = 0xFF2B5797;
	private static final int DOT_UNSELECTED = 0xFFBBBBBB;

	private OnImageItemClickListener onImageItemClickListener = null;
	private LinearLayout dotsLayout = null;
	private Scroller scroller = null;
	private Handler handler = new Handler();
	private int currentIndex = 0;
	/**
	 * Set by startScroll and never cleared here; it tells the touch and attach handlers to resume
	 * auto paging.
	 */
	private boolean scrolling = false;

	/**
	 * The platform distance a finger must move before a drag counts, so small jitters still count
	 * as taps.
	 */
	private int touchSlop = 0;
	private float startPointX = 0;
	private float lastPointX = 0;
	private boolean dragging = false;

	// 自动翻页
	private Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 1) {
				// Wraps to 0 after the last page, e.g. with 3 children, index 2 goes to 0.
				snapToIndex((currentIndex + 1) % getChildCount());
			}
			// Reposts itself, so one startScroll keeps paging until the callbacks are removed.
			handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
		}
	};

	// 翻页动画，每帧移动一次
	private Runnable snapScroll = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the animation to the current time; once it reports
			// finished, the runnable stops reposting.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				// 16 ms gives about one step per 60 Hz frame.
				handler.postDelayed(snapScroll, 16);
			}
		}
	};

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnImageItemClickListener(OnImageItemClickListener listener) {
		onImageItemClickListener = listener;
	}

	public void setDotsLayout(LinearLayout dotsLayout) {
		this.dotsLayout = dotsLayout;
	}

	/**
	 * Makes the dots layout hold one dot per child, the one at index highlighted. Does nothing before
	 * setDotsLayout.
	 */
	public void refreshDotsLayout(int index) {
		if (dotsLayout == null) {
			return;
		}
		// Dots are rebuilt only when their count differs from the children's, e.g. after children
		// were added; otherwise only their colours change.
		if (dotsLayout.getChildCount() != getChildCount()) {
			dotsLayout.removeAllViews();
			float density = getResources().getDisplayMetrics().density;
			// 8 dp dots with 4 dp margins converted to pixels, e.g. density 2 gives 16 px dots
			// with 8 px margins.
			int size = (int) (8 * density);
			int margin = (int) (4 * density);
			for (int i = 0; i < getChildCount(); i++) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(margin, margin, margin, margin);
				dotsLayout.addView(dot, lp);
			}
		}
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			// A new oval for each dot keeps every dot's drawable separate.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == index ? DOT_SELECTED : DOT_UNSELECTED);
			dotsLayout.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	public boolean isScrolling() {
		return scrolling;
	}

	/**
	 * Starts paging on by itself; it goes on until the banner leaves the window and picks up again
	 * when it comes back.
	 */
	public void startScroll() {
		scrolling = true;
		// Removing first keeps repeated calls from stacking several auto-paging chains.
		handler.removeCallbacks(autoScroll);
		handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
	}

	private void snapToIndex(int index) {
		// Before the first layout the width is 0, so the target offset is 0 for any index;
		// onLayout later scrolls to currentIndex × width once no animation is running.
		int width = getWidth();
		if (getChildCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so a drag past the first or last page snaps back to
		// it, e.g. -1 becomes 0.
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		currentIndex = index;
		// E.g. width 480, index 2 and current scroll 500 give dx 460.
		int dx = index * width - getScrollX();
		// Replaces any running snap, so two animations never drive scrollX at once.
		handler.removeCallbacks(snapScroll);
		scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		handler.post(snapScroll);
		refreshDotsLayout(currentIndex);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		// 子视图横向排列，每个占满一屏
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, height);
		}
		// While a snap animates, the runnable owns scrollX; otherwise the offset is reset to the
		// current page, so a resize keeps the page aligned.
		if (scroller.isFinished()) {
			scrollTo(currentIndex * width, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Auto paging waits while a finger is down.
			handler.removeCallbacks(autoScroll);
			// The finger takes over from any running snap; the page stays where it stopped until
			// release.
			handler.removeCallbacks(snapScroll);
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			startPointX = x;
			lastPointX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Until the slop is passed, moves do not scroll, so a short touch stays a tap.
			if (!dragging && Math.abs(x - startPointX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
				// Scrolls by the step since the last event, opposite to the finger, e.g. a finger
				// moving 20 px left scrolls 20 px right, clamped to the first and last page.
				int scrollX = getScrollX() + (int) (lastPointX - x);
				scrollX = Math.max(0, Math.min(scrollX, maxScrollX));
				scrollTo(scrollX, 0);
			}
			lastPointX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// A drag of more than a quarter of the width turns the page.
				float motionX = x - startPointX;
				int index = currentIndex;
				// E.g. with width 480, a drag of more than 120 px left goes to the next page and
				// more than 120 px right to the previous one; snapToIndex clamps at the ends.
				if (motionX < -getWidth() / 4) {
					index = currentIndex + 1;
				} else if (motionX > getWidth() / 4) {
					index = currentIndex - 1;
				}
				snapToIndex(index);
			} else if (onImageItemClickListener != null && currentIndex < getChildCount()) {
				onImageItemClickListener.onClick(currentIndex, getChildAt(currentIndex));
			}
			dragging = false;
			if (scrolling) {
				// Restarts the full wait, so the next automatic page comes a whole delay after the
				// finger lifts.
				handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps back to the page that was shown.
			snapToIndex(currentIndex);
			dragging = false;
			if (scrolling) {
				handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
			}
			break;
		default:
			break;
		}
		// Consuming every event, DOWN included, is what makes the later moves arrive here.
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Auto paging resumes only if startScroll was called before.
		if (scrolling) {
			handler.removeCallbacks(autoScroll);
			handler.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops both runnables so the handler holds no pending work for a detached view.
		handler.removeCallbacks(autoScroll);
		handler.removeCallbacks(snapScroll);
		super.onDetachedFromWindow();
	}
}
