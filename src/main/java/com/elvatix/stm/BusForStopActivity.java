/*
 * Lists the bus lines serving one stop, whose id arrives in the "STOP_ID" extra. onCreate looks
 * the stop up, fills the header, loads its lines from DbExtractor and wires taps to open
 * BusStopTimeTableActivity inside the parent BusTabGroupActivity. onResume attaches the list
 * adapter and creates a HastInfoService whose messages reach viewHandler. viewHandler shows them
 * in a banner that stays hidden until the first one arrives. The activity must run inside that tab
 * group, since getParent is cast and its resources are used.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.db.DbExtractor;
import com.elvatix.services.HastInfoMessageListener;
import com.elvatix.services.HastInfoService;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.Stop;
import com.elvatix.utils.DateTimeUtils;
import com.elvatix.utils.FontsManager;

import java.util.ArrayList;

public class BusForStopActivity extends Activity 
{
	/**
	 * Filled once in onCreate; the adapter and the tap handler both index it by list position.
	 */
	private ArrayList<Bus> busList;
	private ListView busListView;
	private Stop currentStop;
	private TextView stopNumberTextView;
	private TextView stopNameTextView;

	/**
	 * Listener callbacks post here so the banner views are changed on the thread that created the
	 * handler.
	 */
	private Handler viewHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			serviceTextView.setText((String) msg.obj);
			serviceTextView.setTextSize(14);
			serviceTextView.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.service_zone)).setVisibility(View.VISIBLE);
		}
	};
	
	private class BusListAdapter extends BaseAdapter 
	{
		/**
		 * Inflates a fresh cell on every call rather than reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View res = getLayoutInflater().inflate(R.layout.buslistcell, null);

			TextView busName = (TextView) res.findViewById(R.id.busName);
			busName.setTypeface(FontsManager.getBoldFont());
			
			TextView busDirection = (TextView) res.findViewById(R.id.busDirection);
			busDirection.setTypeface(FontsManager.getRegularFont());
			
			ImageView busIcon = (ImageView) res.findViewById(R.id.bus_icon);

			// Night buses (300-399) get their own icon
			if(Integer.valueOf(busList.get(position).getNumber()) > 299 && Integer.valueOf(busList.get(position).getNumber()) < 400)
			{
				// Any other line keeps the layout's default icon; the night icon comes from the
				// parent's resources.
				busIcon.setImageDrawable(getParent().getResources().getDrawable(R.drawable.icon_bus_nuit));
			}

			busName.setSingleLine(true);
			busName.setEllipsize(TextUtils.TruncateAt.END);
			busName.setText(busList.get(position).getNumber() + " - " + busList.get(position).getName());
			busName.setTextSize(15);
			busDirection.setTextSize(13);
			busDirection.setText(busList.get(position).getDirectionText(CfgManager.LOCALE));
			return res;
		}

		public int getCount() 
		{
			return busList.size();
		}

		/**
		 * Returns the position, not the Bus; the tap handler reads busList directly.
		 */
		public Object getItem(int p) 
		{
			return p;
		}

		public long getItemId(int position) 
		{
			return position;
		}

	}

	private TextView serviceTextView;

	private HastInfoService hastinfo;
	
	@Override
	public void onResume()
	{			
		busListView.setAdapter(new BusListAdapter());

		// A new service and listener are made on each resume; the forService flag is ignored, so
		// every message is shown.
		hastinfo  = new HastInfoService();
		hastinfo.setHastInfoMessageListener(new HastInfoMessageListener() 
		{			
			@Override
			public void onMessageReceived(String newMessage, Boolean forService) 
			{					
				Message message = new Message();
				message.obj = newMessage;					
				viewHandler.sendMessage(message);		
			}
		});
		super.onResume();
	}
	
	
	@Override
	public void onCreate(Bundle icicle) {	
		super.onCreate(icicle);
		this.setContentView(R.layout.busforstoplist);		
		
		serviceTextView = (TextView) findViewById(R.id.serviceTextView);
		
		// This one model gets 22-point regular text and all others get bold; a received message
		// sets the size to 14 either way.
		if(Build.MODEL.toLowerCase().equalsIgnoreCase("MB860"))
		{
			serviceTextView.setTextSize(22);	
			serviceTextView.setTypeface(FontsManager.getRegularFont());
		}
		else 			
			serviceTextView.setTypeface(FontsManager.getBoldFont());
		serviceTextView.setTextColor(Color.WHITE);
		serviceTextView.setVisibility(View.GONE);
		
		// The intent must carry extras, or getExtras returns null here.
		String stopId = this.getIntent().getExtras().getString("STOP_ID");	

		currentStop = StopListReader.getStopForStopId(stopId);
		stopNumberTextView = (TextView)this.findViewById(R.id.stopNumber);
		stopNameTextView = (TextView)this.findViewById(R.id.stopName);
		stopNameTextView.setTextColor(Color.WHITE);
		stopNameTextView.setTypeface(FontsManager.getRegularFont());
		stopNameTextView.setText(currentStop.getName());

		stopNumberTextView.setTextColor(Color.WHITE);
		stopNumberTextView.setTypeface(FontsManager.getBoldFont());
		stopNumberTextView.setText(currentStop.getNumber());
		
		DbExtractor db = new DbExtractor(this);
		// The lines are read into memory at once, so the database can be closed right after.
		busList = db.getBusListForStopId(currentStop.getNumber());
		db.close();
		
		busListView = (ListView) this.findViewById(R.id.busforstoplist);
		busListView.setCacheColorHint(Color.WHITE);

		busListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> busListViewAdapterView, View view, int position, long id)
			{
				Bus bus = busList.get(position);
				String dayId= DateTimeUtils.getServiceIdForToday();
				Bundle b = new Bundle();
				
				b.putString("BUS_NUMBER", bus.getNumber());
				b.putString("BUS_DIRECTION", bus.getDirectionIdentifier());
				// The tag joins number and direction, so line "24" with direction "N" gives "24N".
				b.putString("BUS_TAG", bus.getNumber() + bus.getDirectionIdentifier());
				b.putString("STOP_CODE", currentStop.getNumber());
				b.putString("DAY_IDENTIFIER", dayId);

				// Hands the timetable intent to the parent tab group under the name
				// "BusStopTimeTableActivity" instead of starting it directly.
				BusTabGroupActivity parentActivity = (BusTabGroupActivity)getParent();
				
				Intent showBusStopTimeTableActivity = new Intent(getParent(), BusStopTimeTableActivity.class); 
				showBusStopTimeTableActivity.putExtras(b);		
				parentActivity.startChildActivity("BusStopTimeTableActivity", showBusStopTimeTableActivity);			

			}
		});
	}
	

}
