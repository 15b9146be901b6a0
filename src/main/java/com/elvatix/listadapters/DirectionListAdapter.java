/*
 * Supplies one bold, single-line row per string in the given array to a list view, inflating each
 * row with the activity's inflater.
 */
package com.elvatix.listadapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvatix.stm.R;
import com.elvatix.utils.FontsManager;

public class DirectionListAdapter extends BaseAdapter{

	private String[] list;
	private Activity activity;

	public DirectionListAdapter(String[] list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	public int getCount() {
		return list.length;
	}

	public Object getItem(int position) {
		return list[position];
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on each call and convertView is not reused.
		View res = activity.getLayoutInflater().inflate(R.layout.bus_direction_row, null);
		
		TextView directionName = (TextView) res.findViewById(R.id.directionname);
		directionName.setTypeface(FontsManager.getBoldFont());
		directionName.setTextSize(14);
		directionName.setText(list[position]);
		directionName.setSingleLine(true);
		// Long names are shortened in the middle, so both ends of a name stay visible.
		directionName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		

		return res;
	}



}
