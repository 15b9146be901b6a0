package com.elvatix.listadapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter for a SectionListView: a flat list cut into sections, where the first row of each
 * section shows the section title and the title of the top section stays pinned above the list.
 *
 * Subclasses build rows in getAmazingView and show or hide each row's own title in
 * bindSectionHeader. They also fill the pinned title in configurePinnedHeader.
 *
 * Subclasses are inner classes of activities and call getParent(), getResources() and
 * getLayoutInflater() unqualified, meaning the activity's. This class must therefore declare
 * no member of those names.
 */
public abstract class SectionAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

	/** No pinned header: the list is empty or the position is not in any section. */
	public static final int PINNED_HEADER_GONE = 0;
	/** The pinned header sits at the top of the list. */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** The position is the last row of its section, so the next title may push the header up. */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Called when more rows are wanted. This adapter has no paging and never calls it.
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * Shows the row's own section title when displaySectionHeader is true (the row is the first
	 * of its section) and hides it otherwise.
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/**
	 * Builds the row for position, as getView does in a plain adapter.
	 */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Fills the pinned header for the section of position. alpha goes from 255 (fully shown) down
	 * towards 0 while the header is pushed up by the next section's title.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/**
	 * The row comes from getAmazingView. Its own title is shown only for the first row of a
	 * section.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		bindSectionHeader(res, position, position == getPositionForSection(getSectionForPosition(position)));
		return res;
	}

	/**
	 * What the list view should do with the pinned header when position is the top row.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		if (section < 0) {
			return PINNED_HEADER_GONE;
		}
		Object[] sections = getSections();
		if (sections != null && section + 1 < sections.length) {
			int nextSectionPosition = getPositionForSection(section + 1);
			if (nextSectionPosition == position + 1) {
				return PINNED_HEADER_PUSHED_UP;
			}
		}
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * Keeps the pinned header of a SectionListView in step with the top row.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof SectionListView) {
			SectionListView listView = (SectionListView) view;
			listView.configureHeaderView(firstVisibleItem - listView.getHeaderViewsCount());
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
