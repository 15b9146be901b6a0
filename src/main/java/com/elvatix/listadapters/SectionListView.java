package com.elvatix.listadapters;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a SectionAdapter. The title of the section at the top of the list stays pinned
 * above the rows; when the last row of a section scrolls off, the next section's title pushes
 * the pinned one up and out.
 *
 * The pinned header is not a child of the list: it is measured, laid out and drawn here, and
 * touches go to the rows under it.
 */
public class SectionListView extends ListView {

	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	private SectionAdapter sectionAdapter;

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the view shown pinned at the top. The adapter fills it through configurePinnedHeader.
	 */
	public void setPinnedHeaderView(View view) {
		headerView = view;
		headerVisible = false;
		if (headerView != null) {
			// A faded top edge would be drawn over by the header anyway.
			setVerticalFadingEdgeEnabled(false);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * A SectionAdapter also becomes the list's scroll listener, so that it can keep the pinned
	 * header in step with the top row.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof SectionAdapter) {
			sectionAdapter = (SectionAdapter) adapter;
			setOnScrollListener(sectionAdapter);
		} else {
			sectionAdapter = null;
			headerVisible = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureHeader();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			layoutHeader(0);
			configureHeaderView(getFirstVisiblePosition() - getHeaderViewsCount());
		}
	}

	/**
	 * Shows, hides or moves the pinned header for the adapter position of the top row.
	 */
	void configureHeaderView(int position) {
		if (headerView == null || sectionAdapter == null) {
			return;
		}
		boolean wasVisible = headerVisible;
		int oldTop = headerView.getTop();

		switch (sectionAdapter.getPinnedHeaderState(position)) {
			case SectionAdapter.PINNED_HEADER_VISIBLE:
				sectionAdapter.configurePinnedHeader(headerView, position, 255);
				placeHeader(0);
				headerVisible = true;
				break;

			case SectionAdapter.PINNED_HEADER_PUSHED_UP:
				// The top row is the last of its section: once its bottom rises above the
				// header's bottom, the header moves up with it and fades.
				View firstRow = getChildAt(0);
				int offset = 0;
				int alpha = 255;
				if (firstRow != null && headerHeight > 0) {
					int bottom = firstRow.getBottom() - getPaddingTop();
					if (bottom < headerHeight) {
						offset = Math.max(bottom - headerHeight, -headerHeight);
						alpha = 255 * (headerHeight + offset) / headerHeight;
					}
				}
				sectionAdapter.configurePinnedHeader(headerView, position, alpha);
				placeHeader(offset);
				headerVisible = true;
				break;

			default:
				headerVisible = false;
				break;
		}

		if (wasVisible != headerVisible || oldTop != headerView.getTop() || headerVisible) {
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible && headerView != null) {
			int saved = canvas.save();
			canvas.translate(headerView.getLeft(), headerView.getTop());
			canvas.clipRect(0, 0, headerView.getWidth(), headerView.getHeight());
			headerView.draw(canvas);
			canvas.restoreToCount(saved);
		}
	}

	private void measureHeader() {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec;
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		headerView.measure(widthSpec, heightSpec);
		headerWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();
	}

	private void layoutHeader(int offset) {
		int left = getPaddingLeft();
		int top = getPaddingTop() + offset;
		headerView.layout(left, top, left + headerWidth, top + headerHeight);
	}

	/**
	 * Lays the header out again if its content asked for it (new text), or moves it to offset.
	 */
	private void placeHeader(int offset) {
		if (headerView.isLayoutRequested() && getMeasuredWidth() > 0) {
			measureHeader();
			layoutHeader(offset);
		} else if (headerView.getTop() != getPaddingTop() + offset
				|| headerView.getWidth() != headerWidth || headerView.getHeight() != headerHeight) {
			layoutHeader(offset);
		}
	}

}
