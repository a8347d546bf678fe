/*
 * A pull-to-refresh container. A header is inflated in the constructor and hidden by a negative
 * top margin equal to its measured height. Finger drags move that margin while the content is at
 * its top. onInterceptTouchEvent decides when to take over a gesture, and onTouchEvent feeds
 * per-event deltas to draging. releaseDragging then either slides the header out of sight or
 * settles it at margin 0 and starts a load through the delegate. The load stays flagged in
 * isLoading until delegateDidFinishLoad hides the header again, and computeScroll copies each
 * Scroller position into the margin.
 */
package com.ixrarix.peanut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.taltaza.R;
import com.taltaza.dreamChart.ChartGlobal;

public class DragRefreshableListWidget extends LinearLayout {

	/**
	 * Callbacks to the owner. updateDataCauseByDragging runs once per load, when UPDATING is
	 * entered while idle. moveBoxHide and moveBoxShow come from interception, on upward moves and
	 * on downward moves at the list top.
	 */
	public static interface DataSourceDelegate {
		void updateDataCauseByDragging();
		void moveBoxHide();
		void moveBoxShow();
	}
	
	public DataSourceDelegate delegate = null;
	private float touchDownY = 0;
	private RelativeLayout dragInsetView = null;
	private TextView textInfo = null;
	private ProgressBar progressBar = null;
	private ImageView imageView = null;
	public boolean isDragging = false;
	private Scroller scroller = null;
	/**
	 * True from the first entry into UPDATING until delegateDidFinishLoad; while set, drags keep
	 * the updating display and no second load starts.
	 */
	private boolean isLoading = false;
	/**
	 * True only during autoDragging, so that draging skips its 7-pixel threshold.
	 */
	private boolean isAutoDragging = false;
	private boolean dragable = true;

	/**
	 * Display states for setDragState; UPDATING is the only one with an effect beyond the header
	 * views.
	 */
	private final static int DRAGGING = 0;
	private final static int DRAGGING_AND_SHOULD_UPDATE = 1;
	private final static int UPDATING = 2;

	public DragRefreshableListWidget(Context context) {
		super(context);
	}

	public DragRefreshableListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 初始化Scroller对象
		scroller = new Scroller(context);

		dragInsetView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.drag_refreshable_list_view_header, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The header is measured here, so it starts fully hidden at minus its height before the
		// first layout.
		dragInsetView.measure(0, 0);
		params.topMargin = getDragInsetViewHeight();

		dragInsetView.setLayoutParams(params);

		textInfo = (TextView) dragInsetView.findViewById(R.id.textInfo);
		progressBar = (ProgressBar) dragInsetView
				.findViewById(R.id.dragUpdateProgress);
		imageView = (ImageView) dragInsetView.findViewById(R.id.arrowImage);

		// insert it at last
		addView(dragInsetView);
	}

	private int getDragInsetViewHeight() {
		// Negative header height, the lowest allowed top margin (header fully hidden). The measured
		// height is known from the constructor on, before the first layout.
		return -dragInsetView.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float currentY = ev.getRawY();
		

		// This pass runs whatever dragable and the chart flag say, so the delegate gets show and
		// hide hints even when pulling is disabled.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = currentY;
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = currentY - touchDownY;
			if(delta < 0){
				delegate.moveBoxHide();
			}
			
			if(CentUtils.Utils.listViewIsOnTop(this)){
				if(delta > 0){
					delegate.moveBoxShow();	
				}
			}
			break;
		}
			
		// With dragging or chart touches disabled, the children keep every event.
		if (!dragable || !ChartGlobal.chartTouchEnable) {
			return false;
		} else {

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownY = currentY;
				break; 
			case MotionEvent.ACTION_MOVE:
				

				int currentTopMargin = getCurrentTopMargin();
				// Taking over sends the rest of the gesture to onTouchEvent. When idle, this
				// happens on a pull down with the list at its top, or once a drag is already in
				// progress. While loading, it happens on a pull down at the top, or on a push up
				// while some header still shows (margin above minus its height).
				if (
						(// just into it
								!isLoading
										&& ((currentY > touchDownY && CentUtils.Utils.listViewIsOnTop(this)) ||
										isDragging)
										) ||
					
						(// already into it
								isLoading
										&& ((currentY > touchDownY && CentUtils.Utils.listViewIsOnTop(this))||
												(currentY < touchDownY && currentTopMargin > getDragInsetViewHeight()))

						)) {
					isDragging = true;
					return true;
				} else {
					// Not taking over, so the reference point follows the finger and a later pull
					// is measured from where it begins.
					touchDownY = currentY;
				}
				break;
			}
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float currentY = ev.getRawY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = currentY;
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = currentY - touchDownY;
			// delta is only the travel since the previous event, because touchDownY is reset just
			// after. An event that moves less than 7 pixels is dropped by draging, not added to
			// the next one.
			draging(delta);

			touchDownY = currentY;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			releaseDragging();
			break;
		}
		// Always consumes, so once intercepted the whole gesture ends here.
		return true;
	}

	public void autoDragging() {
		if (!isLoading) {// trigger a pull down
			isAutoDragging = true;
			// After draging's 0.3 factor, this delta moves the margin by the header height. For a
			// height of 90 it is 300, and -90 + 90 gives 0, which means
			// DRAGGING_AND_SHOULD_UPDATE. releaseDragging then finds margin 0 and enters UPDATING,
			// starting the load.
			draging(-getDragInsetViewHeight() / 0.3f);
			releaseDragging();
			isAutoDragging = false;
		}
	}

	public void draging(float delta) {
		if (isAutoDragging || !(Math.abs(delta) < 7)) { // dragging trigger
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dragInsetView
					.getLayoutParams();
			// The header follows 30% of the finger travel: margin -90 and delta 50 give -90 + 15 =
			// -75. Only the lower bound is clamped, so the header can be pulled below margin 0.
			int newTopMargin = (int) (lp.topMargin + 0.3f * delta);

			newTopMargin = Math.max(getDragInsetViewHeight(), newTopMargin);

			// set indicator states
			if (!isLoading) {
				// A margin of 0 or more means the header is fully shown and a release will load.
				if (newTopMargin < 0) {// set default state
					setDragState(DRAGGING);
				} else {
					setDragState(DRAGGING_AND_SHOULD_UPDATE);
				}
			}

			lp.topMargin = newTopMargin;
			dragInsetView.setLayoutParams(lp);
		}
	}

	private void setDragState(int state) {
		switch (state) {
		case DRAGGING:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.arrow_down);
			textInfo.setText("下拉更新...");
			progressBar.setVisibility(View.INVISIBLE);
			break;
		case DRAGGING_AND_SHOULD_UPDATE:
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.arrow_up);
			textInfo.setText("松开后开始更新...");
			progressBar.setVisibility(View.INVISIBLE);
			break;
		case UPDATING:
			imageView.setVisibility(View.INVISIBLE);
			imageView.setBackgroundResource(R.drawable.arrow_up);
			// This guard means a repeated entry into UPDATING, such as a release during a load,
			// sends no second request.
			if (!isLoading) {
				isLoading = true;
				delegate.updateDataCauseByDragging();
			}
			textInfo.setText("正在更新...");
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void releaseDragging() {
		int current = getCurrentTopMargin();

		// Released before fully shown while idle: animate from the current margin back to minus
		// the height.
		if (current < 0 && !isLoading) {
			setDragState(DRAGGING);
			scroller.startScroll(0, current, 0, getDragInsetViewHeight() - current);
			invalidate();
		} else {
			// Otherwise the header settles at 0 from below it (dy = -current, so 40 runs to 0). A
			// header partly hidden during a load keeps its place with dy 0. Entering UPDATING then
			// starts a load if none is running.
			scroller.startScroll(0, current, 0, current <= 0 ? 0 : -current);
			invalidate();
			setDragState(UPDATING);
		}
	}


	/**
	 * Clears the flag first so the DRAGGING texts apply and later pulls can load again. No
	 * invalidate is issued here; computeScroll posts one on each call, which keeps the Scroller
	 * advancing.
	 */
	public void delegateDidFinishLoad() {
		isLoading = false;
		int current = getCurrentTopMargin();

		setDragState(DRAGGING);

		scroller.startScroll(0, current, 0, getDragInsetViewHeight() - current);
	}

	/**
	 * Returns 0 when there is no header.
	 */
	public int getCurrentTopMargin() {
		int current = 0;
		if (dragInsetView != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dragInsetView
					.getLayoutParams();
			current = lp.topMargin;
		}

		return current;
	}

	@Override
	public void computeScroll() {
		// 如果返回true，表示动画还没有结束
		// 因为前面startScroll，所以只有在startScroll完成时 才会为false
		if (scroller.computeScrollOffset()) {

			// 产生了动画效果：每次会移动一点，mScroller会记住位置
			int tmp = scroller.getCurrY();
			// Each frame copies the Scroller's current Y into the margin, never below the fully
			// hidden position.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dragInsetView
					.getLayoutParams();
			tmp = Math.max(tmp, getDragInsetViewHeight());
			lp.topMargin = tmp;
			dragInsetView.setLayoutParams(lp);
		}

		// 通知View重绘-invalidate()->onDraw()->computeScroll()
		postInvalidate();
	}
}
