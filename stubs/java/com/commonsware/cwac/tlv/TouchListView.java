/*
 * Stand-in written for this build. The drag-and-drop list the app was built with is not available
 * here, so this class provides the same surface (the TouchListView attributes, DropListener,
 * RemoveListener and their setters) with its own plain implementation, written from the app's
 * calls alone.
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

import com.elvatix.stm.R;

/**
 * A ListView whose rows can be dragged to a new place, or removed with a sideways gesture.
 *
 * A touch that starts on a row's grabber (the view inside the row whose id the grabber attribute
 * gives) starts a drag of that row. While the finger moves, the row under it is marked with
 * dragndrop_background, and the list scrolls when the finger nears its top or bottom edge. On
 * lift, DropListener.drop(from, to) gets the dragged row and the row under the finger (not called
 * when they are the same).
 *
 * With remove_mode slideRight, a drag that ends as a slide past half the list's width to the right
 * calls RemoveListener.remove(which) instead. During the slide the row follows the finger to the
 * right.
 *
 * Positions are adapter positions, header views not counted. Touches that do not start on a
 * grabber are handled as in a plain ListView (clicks, long clicks, scrolling).
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	// Values of the remove_mode enum in res/values/attrs.xml
	private static final int REMOVE_NONE = 0;
	private static final int REMOVE_SLIDE_RIGHT = 2;

	private int normalHeight;
	private int expandedHeight;
	private int grabberId;
	private Drawable dragBackground;
	private int removeMode = REMOVE_NONE;

	private DropListener dropListener;
	private RemoveListener removeListener;

	private final int touchSlop;

	private boolean dragging;
	private int dragFrom;
	private int dragTarget;
	private float downX, downY;
	private View slidRow;

	private final Rect rect = new Rect();

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView, 0, 0);
			normalHeight = a.getDimensionPixelSize(R.styleable.TouchListView_normal_height, 0);
			expandedHeight = a.getDimensionPixelSize(R.styleable.TouchListView_expanded_height, normalHeight);
			grabberId = a.getResourceId(R.styleable.TouchListView_grabber, 0);
			dragBackground = a.getDrawable(R.styleable.TouchListView_dragndrop_background);
			if (dragBackground != null) {
				// Half transparent, so the marked row stays readable under it.
				dragBackground = dragBackground.mutate();
				dragBackground.setAlpha(128);
			}
			removeMode = a.getInt(R.styleable.TouchListView_remove_mode, REMOVE_NONE);
			a.recycle();
		}
		if (dragBackground == null) {
			dragBackground = new ColorDrawable(0x5509A5E0);
		}
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !dragging
				&& (dropListener != null || removeListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && isOnGrabber(position, x, y)) {
				startDrag(position, ev);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				moveDrag(ev.getX(), ev.getY());
				break;

			case MotionEvent.ACTION_UP:
				endDrag(ev.getX(), ev.getY());
				break;

			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;

			default:
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging) {
			View target = getChildAt(dragTarget + getHeaderViewsCount() - getFirstVisiblePosition());
			if (target != null) {
				dragBackground.setBounds(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
				dragBackground.draw(canvas);
			}
		}
	}

	/**
	 * True if (x, y), in this list's coordinates, falls on the grabber of the row at position.
	 */
	private boolean isOnGrabber(int position, int x, int y) {
		if (grabberId == 0) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		View grabber = row.findViewById(grabberId);
		if (grabber == null || grabber.getVisibility() != View.VISIBLE) {
			return false;
		}
		grabber.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(grabber, rect);
		return rect.contains(x, y);
	}

	private void startDrag(int position, MotionEvent ev) {
		int from = toDataPosition(position);
		if (from < 0) {
			return;
		}
		dragging = true;
		dragFrom = from;
		dragTarget = from;
		downX = ev.getX();
		downY = ev.getY();
		slidRow = getChildAt(position - getFirstVisiblePosition());

		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	private void moveDrag(float x, float y) {
		if (removeListener != null && removeMode == REMOVE_SLIDE_RIGHT && slidRow != null) {
			slidRow.setTranslationX(Math.max(0, x - downX));
		}

		int target = targetPosition((int) y);
		if (target >= 0 && target != dragTarget) {
			dragTarget = target;
		}

		// Scroll when the finger is near the top or bottom edge.
		int edge = normalHeight > 0 ? normalHeight : getHeight() / 8;
		edge = Math.min(edge, getHeight() / 3);
		int step = Math.max(expandedHeight, normalHeight) / 4;
		if (step <= 0) {
			step = Math.max(1, getHeight() / 16);
		}
		if (y < edge) {
			smoothScrollBy(-step, 0);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(step, 0);
		}
		invalidate();
	}

	private void endDrag(float x, float y) {
		int from = dragFrom;
		float dx = x - downX;
		float dy = y - downY;
		boolean remove = removeListener != null && removeMode == REMOVE_SLIDE_RIGHT
				&& dx > touchSlop && dx > Math.abs(dy) && dx > getWidth() / 2f;
		int to = targetPosition((int) y);
		if (to < 0) {
			to = dragTarget;
		}
		stopDrag();

		if (remove) {
			removeListener.remove(from);
		} else if (dropListener != null && to >= 0 && to != from) {
			dropListener.drop(from, to);
		}
	}

	private void stopDrag() {
		dragging = false;
		if (slidRow != null) {
			slidRow.setTranslationX(0);
			slidRow = null;
		}
		invalidate();
	}

	/**
	 * The adapter position (headers not counted) of the row at height y, or of the nearest row
	 * when y falls on a divider or outside the rows; -1 if the list has no rows.
	 */
	private int targetPosition(int y) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return -1;
		}
		int position = getFirstVisiblePosition() + childCount - 1;
		if (y < getChildAt(0).getTop()) {
			position = getFirstVisiblePosition();
		} else {
			for (int i = 0; i < childCount; i++) {
				if (y < getChildAt(i).getBottom() + getDividerHeight()) {
					position = getFirstVisiblePosition() + i;
					break;
				}
			}
		}
		return clampToData(position);
	}

	private int toDataPosition(int position) {
		int data = position - getHeaderViewsCount();
		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		return data >= 0 && data < count ? data : -1;
	}

	private int clampToData(int position) {
		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (count <= 0) {
			return -1;
		}
		int data = position - getHeaderViewsCount();
		return Math.max(0, Math.min(count - 1, data));
	}

}
