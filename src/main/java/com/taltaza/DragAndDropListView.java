/*
 * Adds drag reordering to ListView. A long press stores the row's position and a snapshot bitmap,
 * onTouchEvent moves the snapshot with the finger and scrolls near the edges, and the release maps
 * the finger's y to a row and moves the data through the delegate. The down point is captured in
 * onInterceptTouchEvent because the long-press callback carries no coordinates. A non-null
 * dragBitmap is what marks a drag in progress; without a delegate, long presses are not consumed
 * and no drag starts.
 */
package com.taltaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging. A row is picked up by a long press on its
 * body (the part that is not one of its buttons, i.e. the stock name and code; the buttons keep
 * their own clicks), then a picture of it follows the finger. On release the row is moved to the
 * position under the finger through the delegate: moveItem swaps two neighbouring rows, so it is
 * called once per step between the old and the new position, then notifiyAdaper rebuilds the
 * list.
 */
public class DragAndDropListView extends ListView {

	public interface DragAndDropListViewInterface {
		/** The data has been reordered; the list's adapter must be rebuilt. */
		void notifiyAdaper();
		/** Swaps the rows at index and toindex (always neighbours here). */
		void moveItem(int index, int toindex);
	}

	/**
	 * Without a delegate, rows cannot be picked up.
	 */
	private DragAndDropListViewInterface delegate = null;

	// 拖动中的行
	private int dragSrcPosition = INVALID_POSITION;
	/**
	 * Non-null exactly while a drag is active: set in startDrag, cleared in stopDrag, and checked
	 * by onTouchEvent and dispatchDraw.
	 */
	private Bitmap dragBitmap = null;
	private int downY = 0;
	/**
	 * The latest finger y within the list; dispatchDraw draws the snapshot at dragY minus
	 * dragPointOffset, so the point that was picked stays under the finger.
	 */
	private int dragY = 0;
	// Distance from the top of the dragged row to the finger.
	private int dragPointOffset = 0;
	private Paint dragPaint = new Paint();

	public DragAndDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 180 of 255 is about 70% opaque, so rows under the dragged picture show through.
		dragPaint.setAlpha(180);
		// 长按拿起一行
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
				if (delegate == null) {
					return false;
				}
				startDrag(item, position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setDelegate(DragAndDropListViewInterface delegate) {
		this.delegate = delegate;
	}

	private void startDrag(View item, int position) {
		dragSrcPosition = position;
		// E.g. a press at y 250 on a row whose top is 200 gives an offset of 50, so the picture
		// starts exactly over the row.
		dragPointOffset = downY - item.getTop();
		dragY = downY;
		dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		// Captures the row as it looks now; later changes to the row do not show in the picture.
		item.draw(new Canvas(dragBitmap));
		if (getParent() != null) {
			// Keeps a scrolling parent from taking the following moves away from the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Where a long press would pick the row up.
			downY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside a drag, the list behaves normally.
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = y;
			// Near the top or bottom edge the list scrolls, so rows off screen can be reached.
			int edge = getHeight() / 6;
			if (y < edge) {
				smoothScrollBy(-edge / 4, 0);
			} else if (y > getHeight() - edge) {
				smoothScrollBy(edge / 4, 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			stopDrag(y, true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(y, false);
			break;
		default:
			break;
		}
		// Every event of a drag is consumed, so the list itself does not scroll or click.
		return true;
	}

	/**
	 * Drops the dragged row at the row under y; above the rows shown it takes the first shown
	 * row's place, below them it goes last. A cancelled drag (drop false) moves nothing.
	 */
	private void stopDrag(int y, boolean drop) {
		int srcPosition = dragSrcPosition;
		dragBitmap = null;
		dragSrcPosition = INVALID_POSITION;
		invalidate();
		// State is cleared first so that a cancelled or empty drop still removes the picture.
		if (!drop || getChildCount() == 0) {
			return;
		}

		// The first shown row whose bottom is below y (a divider counts with the row below).
		int dstPosition = getCount() - 1;
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				dstPosition = getFirstVisiblePosition() + i;
				break;
			}
		}
		// Dropping a row on itself changes nothing and does not rebuild the adapter.
		if (dstPosition == srcPosition) {
			return;
		}

		// One swap per step shifts the rows in between by one, e.g. [A,B,C,D] with A dropped on C
		// gives [B,C,A,D].
		if (srcPosition < dstPosition) {
			// Each swap carries the dragged row one place further, so after moveItem(i, i + 1) it
			// sits at i + 1, ready for the next swap.
			for (int i = srcPosition; i < dstPosition; i++) {
				delegate.moveItem(i, i + 1);
			}
		} else {
			for (int i = srcPosition; i > dstPosition; i--) {
				delegate.moveItem(i, i - 1);
			}
		}
		// notifiyAdaper sets a new adapter, which scrolls to the top; the scroll position is kept.
		int firstPosition = getFirstVisiblePosition();
		// Read before notifiyAdaper while the old children still exist; getChildCount was checked
		// above, so child 0 exists.
		int firstTop = getChildAt(0).getTop();
		delegate.notifiyAdaper();
		setSelectionFromTop(firstPosition, firstTop);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn after the children so it lies on top of them; x stays 0, so the picture only
			// moves vertically.
			canvas.drawBitmap(dragBitmap, 0, dragY - dragPointOffset, dragPaint);
		}
	}
}
