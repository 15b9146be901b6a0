/*
 * Shows the stations of one Metro line inside a tab group. onCreate reads the line id from the
 * launching intent's extras, styles the header and wires the list's click handlers. onResume
 * reloads the station list, sets a new adapter, and shows or hides an alert marquee. The adapter
 * and both listeners read the shared metroStationsList field by position, so onResume must fill it
 * before any row is drawn or tapped. A tap passes the line id, station name and station id to the
 * parent MetroTabGroupActivity, and a long press opens a map for the station's id.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.metro.MetroAlertManager;
import com.elvatix.transitfiles.MetroStationFileReader;
import com.elvatix.transitobj.MetroLine;
import com.elvatix.transitobj.MetroStation;
import com.elvatix.utils.FontsManager;

import java.util.ArrayList;

/**
 * 
 * This class lists the stations of a Metro line.
 *
 */
public class MetroStationsActivity extends Activity {

	/**
	 * Taken from the "METRO_LINE_ID" extra and used for header colour, station and alert lookups,
	 * and the outgoing bundle.
	 */
	private String metroLineId;
	private TextView alertMarquee;
	private TextView metroLineNameTextView;
	private ListView metroStationsListView;
	/**
	 * Replaced on every resume; row positions in the adapter and listeners index straight into
	 * this list.
	 */
	private ArrayList<MetroStation> metroStationsList;
	
	/**
	 * Metro information adapter. This one adapts the stations of the
	 * Metro line to the list.
	 * 
	 */
    public class StationListAdapter extends ArrayAdapter<Object> {

        private LayoutInflater mInflater;
        private Context context;

        public StationListAdapter(Context context, int textViewResourceId) {
        	super(context, textViewResourceId);
            // Built from the parent activity rather than the constructor's context, so getParent()
            // must be non-null when the adapter is created.
            mInflater = LayoutInflater.from(MetroStationsActivity.this.getParent());
            this.context = context;
        }

        @Override
        public int getCount() {
        	// The count comes from the activity's list, not the ArrayAdapter's own storage, which
        	// stays empty; getView reads the same list.
        	return metroStationsList.size();
        }

        private class ViewHolder {
            ImageView image;
            ImageView metroAlertImage;
            TextView title;
	      }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	

            View vi;
            ViewHolder holder;

            // convertView is ignored, so every call inflates a new row and the holder stored as
            // its tag is never read back.
            vi = mInflater.inflate(R.layout.metromenucell, parent, false);
            
            holder = new ViewHolder();
        	
            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.title = (TextView) vi.findViewById(R.id.title);
            holder.metroAlertImage = (ImageView) vi.findViewById(R.id.metroAlertImage);
            // Station rows never show the alert icon; line alerts appear only in the marquee.
            holder.metroAlertImage.setVisibility(View.GONE);
            holder.title.setTypeface(FontsManager.getBoldFont());
            
            String itemName = metroStationsList.get(position).getMetroStationName();
            	
            holder.image.setImageDrawable(MetroStationsActivity.this.getResources().getDrawable(R.drawable.icon_metro));
            holder.title.setText(itemName);
	            
            vi.setTag(holder);
            return vi;
        }
    }
	
	@Override
	public void onResume() {
		
		// Reloading here and setting a new adapter means that returning to this screen rebuilds
		// the rows from the current file data.
		metroStationsList = MetroStationFileReader.getMetroStationForMetroLineId(metroLineId, CfgManager.METRO_ALPHA);
        metroStationsListView.setAdapter(new StationListAdapter(this, 0));
        
        // Show or hide the alert marquee
        if(MetroAlertManager.getAlertStateForLineId(metroLineId)) {
        	// A scrolling marquee needs single-line text and MARQUEE ellipsizing. A repeat limit
        	// of -1 makes it scroll without end.
        	alertMarquee.setSingleLine(true);
        	alertMarquee.setBackgroundColor(Color.RED);
        	alertMarquee.setTextSize(16);
        	alertMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        	alertMarquee.setMarqueeRepeatLimit(-1);
        	alertMarquee.setTextColor(Color.WHITE);
        	alertMarquee.setTypeface(FontsManager.getBoldFont());
        	alertMarquee.setText(MetroAlertManager.getAlertMessageForLocale(metroLineId, CfgManager.LOCALE));
        	// A TextView only animates its marquee while it is selected.
        	alertMarquee.setSelected(true);
        	alertMarquee.setVisibility(View.VISIBLE);
        } else {
        	alertMarquee.setVisibility(View.GONE);
        }
        
        // Set up the right Metro line name
        metroLineNameTextView.setText(MetroLine.getFullLineNameForId(metroLineId));
        super.onResume();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.metrostationsmain);
        
        Bundle extras = getIntent().getExtras(); 
        // The intent must carry an extras bundle with "METRO_LINE_ID". Without the bundle this
        // throws, and a null id fails later at equalsIgnoreCase.
        metroLineId = extras.getString("METRO_LINE_ID");
        
        alertMarquee = (TextView)findViewById(R.id.alertMarquee);
        
        ((RelativeLayout)findViewById(R.id.top_control_bar)).setBackgroundColor(MetroLine.getColorForLineId(metroLineId));
        
        metroLineNameTextView = (TextView)findViewById(R.id.metroIdentifier);
        metroLineNameTextView.setTypeface(FontsManager.getBoldFont());
        metroLineNameTextView.setSingleLine(true);
        metroLineNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        metroLineNameTextView.setTextSize(20);
        // Line "4" gets grey text (rgb 100,101,103) on its header colour; every other line gets
        // white.
        if(metroLineId.equalsIgnoreCase("4")) {
        	metroLineNameTextView.setTextColor(Color.rgb(100, 101, 103));
        } else {
        	metroLineNameTextView.setTextColor(Color.WHITE);
        }
        
        metroStationsListView = (ListView)findViewById(R.id.MetroStationsListView);
        metroStationsListView.setBackgroundColor(Color.WHITE);
        // Matching the cache colour hint to the white background stops the list from drawing its
        // default dark fill while scrolling.
        metroStationsListView.setCacheColorHint(Color.WHITE);
        metroStationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MetroStation ms = metroStationsList.get(position);
				
				Bundle bundle= new Bundle();
				bundle.putString("METRO_LINE_ID", metroLineId);
				bundle.putString("METRO_STATION_NAME", ms.getMetroStationName());
				bundle.putString("METRO_STATION_ID", ms.getMetroStationId());
				
		        // The parent is cast to MetroTabGroupActivity. The station screen is pushed into
		        // that group under the key "MetroStationActivity" instead of being started as a
		        // standalone activity.
		        MetroTabGroupActivity parentActivity = (MetroTabGroupActivity)(MetroStationsActivity.this.getParent());
		        
		        Intent intent = new Intent(MetroStationsActivity.this.getParent(), MetroStationActivity.class);
		        intent.putExtras(bundle);
		        
		        parentActivity.startChildActivity("MetroStationActivity", intent);
			}
        });
        metroStationsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
				MainView.viewMapForStop(metroStationsList.get(position).getMetroStationId());
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
        });  
        
    }
	
	
}
