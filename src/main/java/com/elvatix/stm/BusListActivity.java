/*
 * Shows a list of day or night buses, chosen by an intent extra, and lets the user filter it from
 * a search field. onCreate wires the views and listeners. Typing two or more characters starts a
 * thread that calls BusSearchEngine.searchBus, and its listener posts the outcome to
 * searchHandler, which swaps the full list for a result list or restores the full list. A tap in
 * either list opens BusStopActivity through the parent BusTabGroupActivity, passing the bus name,
 * number and direction. busList and currentSearchList are shared by the adapter, the click
 * handlers and the handler.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.searchengine.BusSearchEngine;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.utils.FontsManager;

import java.util.ArrayList;

/**
 * 
 * BusListActivity lets the user browse the bus list and search for a bus in it.
 *
 */
public class BusListActivity extends Activity {

	private ListView busListView;
	private ListView searchResultListView;
	private ArrayList<Bus> busList;
	private EditText busSearchEditText;
	/**
	 * Read from the "SERVICE_TYPE" extra; 1 selects the day list and any other value selects the
	 * night list.
	 */
	private int busServiceType;
	private Button cancelSearchButton;
	private BusSearchEngine busSearchEngine;
	/**
	 * The result list last shown by searchHandler, indexed by the result-list click handler; it is
	 * null while the full list is showing.
	 */
	private ArrayList<Bus> currentSearchList;
		
	@Override
	public void onResume() {
		
		
		// A fresh full-list adapter on every resume rebuilds all rows; busListView is already set
		// because onCreate runs first.
		busListView.setAdapter(new BusListAdapter());
		// The button label follows CfgManager.LOCALE; any locale other than "fr" gets the English
		// label.
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			cancelSearchButton.setText("  Annuler  ");
		}	
		else {
			cancelSearchButton.setText("  Cancel  ");
			
		}		
		
		busSearchEditText.setHint("BUS");
		
		
		super.onResume();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        
        setContentView(R.layout.buslist);
        
        // The launching intent must carry extras, or getExtras() returns null and this call fails.
        busServiceType = getIntent().getExtras().getInt("SERVICE_TYPE");
                
        busListView = (ListView) findViewById(R.id.buslist);
        busListView.setBackgroundColor(Color.WHITE);
        busListView.setCacheColorHint(Color.WHITE);
        busListView.setFastScrollEnabled(true);
        
        // For example, SERVICE_TYPE 1 loads BusListReader.getDayBusList(), while 2 or a missing
        // int (read as 0) loads the night list.
        if (busServiceType == 1) {
        	busList = BusListReader.getDayBusList();
        }
        else {
        	busList = BusListReader.getNightBusList();
        }
        
        // Search Engines
        cancelSearchButton = (Button)findViewById(R.id.cancelSearchButton);
        cancelSearchButton.setTypeface(FontsManager.getBoldFont());
        // Clearing the text also fires the TextWatcher with an empty string, which restores the
        // full list as well.
        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				busSearchEditText.setText("");	
				searchResultListView.setVisibility(View.GONE);
				busListView.setVisibility(View.VISIBLE);
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(busSearchEditText.getWindowToken(), 0);
				cancelSearchButton.setEnabled(false);
			}
		});
        
        busSearchEngine = new BusSearchEngine();
        // searchBus runs on a worker thread, so results go through searchHandler to make the view
        // changes on the thread that created the handler.
        busSearchEngine.setBusSearchListener(new BusSearchEngine.BusSearchListener() {			
			@Override
			public void onSearchFinished(ArrayList<Bus> searchResult) {
				Message message = new Message();
	    		message.obj = searchResult;
	    		searchHandler.sendMessage(message);		
				
			}
			
			@Override
			public void onSearchFinishedWithNoResult() {		
				Message message = new Message();
	    		// A null obj tells searchHandler that there was no result, so it shows the full
	    		// list again.
	    		message.obj = null;
	    		searchHandler.sendMessage(message);					
			}
		});
        
        busSearchEditText = (EditText) findViewById(R.id.busSearchEditText);
        // getParent() must be non-null, so this activity only works when it is hosted inside a
        // group activity.
        busSearchEditText.setHintTextColor(getParent().getResources().getColor(R.color.stmblue));
        busSearchEditText.setTypeface(FontsManager.getBoldFont());
        
        // The hasFocus argument is ignored; each branch asks the field for its focus directly.
        busSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {						
					if (busSearchEditText.hasFocus()) {
						if (!cancelSearchButton.isEnabled()) {
							cancelSearchButton.setEnabled(true);						
						}					
					} else if (!busSearchEditText.hasFocus() && busSearchEditText.getText().toString().length() == 0) {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(busSearchEditText.getWindowToken(), 0);
						cancelSearchButton.setEnabled(false);
					} else if (!busSearchEditText.hasFocus() && busSearchEditText.getText().toString().length() > 0) {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(busSearchEditText.getWindowToken(), 0);
					}
			}
		});
                
        busSearchEditText.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {				
				cancelSearchButton.setEnabled(true);										
				// One character changes nothing; for example, "1" keeps the current view, while
				// "12" starts a search on its own new thread for each such change.
				if (s.length() > 1) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							busSearchEngine.searchBus(s.toString());		
						}
					}).start();
				} else if (s.length() == 0) {
					// Empty text scrolls the full list to the top and shows it again.
					busListView.setSelection(0);
					searchResultListView.setVisibility(View.GONE);
					busListView.setVisibility(View.VISIBLE);
					cancelSearchButton.setEnabled(false);
					currentSearchList = null;
				}
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        // Returning false lets the list still handle scrolling and item clicks after the keyboard
        // is hidden.
        busListView.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(busSearchEditText.getWindowToken(), 0);
				return false;
			}
		});
        
        busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {				            					
				// The position indexes busList because this list's adapter is built over busList.
				Bus bus = busList.get(position);
				BusTabGroupActivity parentActivity = ((BusTabGroupActivity)getParent());
				Intent showLineActivity = new Intent(BusListActivity.this.getParent(), BusStopActivity.class);
				Bundle b = new Bundle();
				b.putString("BUS_NAME", bus.getName());
				b.putString("BUS_NUMBER", bus.getNumber());
				b.putString("BUS_DIRECTION", bus.getDirectionIdentifier());
				showLineActivity.putExtras(b);        			
	            // The parent group starts the stop screen under the key "BusStopActivity" instead
	            // of this activity starting it.
	            parentActivity.startChildActivity("BusStopActivity", showLineActivity);                
			}        
        });
        
        // Bus List View (For Search Result)
        searchResultListView = (ListView) findViewById(R.id.searchResultList);
        searchResultListView.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(busSearchEditText.getWindowToken(), 0);
				return false;
			}
		});
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {				            					
				// currentSearchList is set in the same handler step as this list's adapter, so
				// positions line up with the rows shown.
				Bus bus = currentSearchList.get(position);
				BusTabGroupActivity parentActivity = ((BusTabGroupActivity)getParent());
				Intent showLineActivity = new Intent(BusListActivity.this.getParent(), BusStopActivity.class);
				Bundle b = new Bundle();
				b.putString("BUS_NAME", bus.getName());
				b.putString("BUS_NUMBER", bus.getNumber());
				b.putString("BUS_DIRECTION", bus.getDirectionIdentifier());
				showLineActivity.putExtras(b);        			
	            parentActivity.startChildActivity("BusStopActivity", showLineActivity);                
			}        
        });  
    }
    
    // Handle the Search message
    private Handler searchHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			// A non-null obj is the result list; it is stored and shown, and the full list is
			// hidden. Any exception is printed and swallowed.
			try {
				if (msg.obj != null) {
					currentSearchList = (ArrayList<Bus>) msg.obj;
					searchResultListView.setAdapter(new BusListAdapter((ArrayList<Bus>) msg.obj));
					busListView.setVisibility(View.GONE);
					cancelSearchButton.setEnabled(true);
					searchResultListView.setVisibility(View.VISIBLE);
				} else {
					searchResultListView.setVisibility(View.GONE);
					busListView.setVisibility(View.VISIBLE);
					cancelSearchButton.setEnabled(false);
					currentSearchList = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
    // CLASSES
    
    /**
     * Bus List Adapter
     * Feeds a list view with either the full bus list or a search result.
     */
    private class BusListAdapter extends BaseAdapter {
    	
    	/**
    	 * The constructor used decides the mode; when it is false, rows read from the activity's
    	 * busList.
    	 */
    	boolean searchMode = false;
    	ArrayList<Bus> searchResultList;

		public BusListAdapter() {
			searchMode = false;
		}
		
    	
		public BusListAdapter(ArrayList<Bus> searchResult) {
			searchMode = true;
			this.searchResultList = searchResult;
		}
		
		@Override
		public int getCount() {
			if (searchMode) {
				return this.searchResultList.size();
			}
			return busList.size();
		}

		/**
		 * This returns the position as an Integer, not a Bus; the click handlers look buses up in
		 * the lists themselves.
		 */
		@Override
		public Object getItem(int position) {			
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View res = null;
			
			// A new row is inflated on every call, and convertView is never reused.
			res = getLayoutInflater().inflate(R.layout.buslistcell, null);
			
			TextView busName = (TextView)res.findViewById(R.id.busName);
			busName.setTypeface(FontsManager.getBoldFont());
			
			TextView busDirection = (TextView)res.findViewById(R.id.busDirection);
			busDirection.setTypeface(FontsManager.getRegularFont());
			
			ImageView busIcon = (ImageView)res.findViewById(R.id.bus_icon);
			
			if (searchMode) {
				// Buses numbered 300-399 are night buses
				if (Integer.valueOf(searchResultList.get(position).getNumber()) > 299 && Integer.valueOf(searchResultList.get(position).getNumber()) < 400) {
					busIcon.setImageDrawable(getParent().getResources().getDrawable(R.drawable.icon_bus_nuit));
				}

				busName.setSingleLine(true);
				busName.setEllipsize(TextUtils.TruncateAt.END);
				// Each row shows "number - name" on one line, cut with an ellipsis at the end.
				busName.setText(searchResultList.get(position).getNumber() + " - " + searchResultList.get(position).getName());

				busName.setTextSize(15);

				busDirection.setTextSize(13);		
				// The direction text is localized by CfgManager.LOCALE.
				busDirection.setText(searchResultList.get(position).getDirectionText(CfgManager.LOCALE));
			} else {

				// This is the same night-range test as in search mode, applied to busList.
				if (Integer.valueOf(busList.get(position).getNumber()) > 299 && Integer.valueOf(busList.get(position).getNumber()) < 400) {
					busIcon.setImageDrawable(getParent().getResources().getDrawable(R.drawable.icon_bus_nuit));
				}

				busName.setSingleLine(true);
				busName.setEllipsize(TextUtils.TruncateAt.END);
				busName.setText(busList.get(position).getNumber() + " - "
						+ busList.get(position).getName());

				busName.setTextSize(15);

				busDirection.setTextSize(13);
				busDirection.setText(busList.get(position).getDirectionText(CfgManager.LOCALE));
			}
			
			return res;
		}	
    }    
}
