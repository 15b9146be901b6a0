/*
 * Shows an array of folder names in a list view, one row per name. Each getView inflates a fresh
 * folder_row without reusing convertView and shows the name in the bold app font at size 14, on
 * one line, cut with an ellipsis at the end.
 */
package com.elvatix.favorites;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvatix.stm.R;
import com.elvatix.utils.FontsManager;

public class FolderListAdapter extends BaseAdapter{
	
	private String [] list;
	private Activity activity;
	
	public FolderListAdapter(String [] names, Activity currentActivity){
		list = names;
		activity = currentActivity;
	}
	
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = activity.getLayoutInflater().inflate(R.layout.folder_row, null);
        TextView folderName = (TextView) res.findViewById(R.id.foldername);
        folderName.setTypeface(FontsManager.getBoldFont());
		folderName.setTextSize(14);
		folderName.setText(list[position]);
		folderName.setSingleLine(true);
		folderName.setEllipsize(TextUtils.TruncateAt.END);
		return res;
	}

}
