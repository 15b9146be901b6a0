package com.elvatix.listadapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvatix.maputils.AddressResult;
import com.elvatix.stm.R;
import com.elvatix.utils.FontsManager;

import java.util.ArrayList;

/**
 * Each row shows the name of one place found by an address search. The row's tag is its
 * AddressResult, which is what item click handlers read back.
 */
public class AddressFinderAdapter extends BaseAdapter{

	private ArrayList<AddressResult> list;
	private Activity activity;

	public AddressFinderAdapter(ArrayList<AddressResult> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	/**
	 * A null list counts as an empty one.
	 */
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		AddressResult result = list.get(position);

		View res = activity.getLayoutInflater().inflate(R.layout.place_search_cell, parent, false);
		res.setTag(result);

		TextView placeName = (TextView) res.findViewById(R.id.placeNameTextView);
		placeName.setTypeface(FontsManager.getRegularFont());
		placeName.setText(result.getAddressName());

		return res;
	}

}
