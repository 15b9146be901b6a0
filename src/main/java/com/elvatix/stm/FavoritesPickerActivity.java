/*
 * Lets the user pick a saved favorite bus stop or metro station as a trip departure or
 * destination. The list starts at the top-level inventory loaded in onResume. Tapping a folder
 * swaps in that folder's contents, and back returns to the top level. Tapping a stop or station
 * looks up its position, passes a label and point to the static selectionListener, and closes the
 * activity; the DEPARTURE extra read in onCreate decides which listener method receives them.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.elvatix.db.DbPositionExtractor;
import com.elvatix.favorites.BusStopFav;
import com.elvatix.favorites.BusStopView;
import com.elvatix.favorites.FavFolder;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.MetroStationFav;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.MetroLine;
import com.elvatix.transitobj.Stop;
import com.elvatix.utils.FontsManager;

public class FavoritesPickerActivity extends Activity{
	
	/**
	 * Receives the chosen favorite; which method is called depends on the DEPARTURE extra given at
	 * launch.
	 */
	public interface OnFavoritesModalViewSelectionListener{
		
		public void onSelectionForDeparture(String location, GeoPoint point);
		public void onSelectionForDestination(String location, GeoPoint point);
	}
	
	private FavoritesManager favManager;
	
	private ListView modalList;
	
	/**
	 * Rows currently shown; the adapter and the click handler both index this array by list
	 * position, so each time it is replaced a new adapter is set with it.
	 */
	private FavoriteObject[] favoritesList;
	private String currentFolder = "";
	
	private boolean forDeparture = true;
	/**
	 * True while a folder's contents are shown, so onBackPressed steps back to the top level
	 * instead of closing.
	 */
	private boolean inFolder = false;
	
	/**
	 * Static so the caller can register it before starting this activity; it must be set before a
	 * stop or station is tapped, since clicks call it directly.
	 */
	public static OnFavoritesModalViewSelectionListener selectionListener;
	
	public static void setOnFavoriteSelectionListener(OnFavoritesModalViewSelectionListener listener){
		selectionListener = listener;
	}
	
	@Override
	public void onBackPressed(){
		
		// Inside a folder, back reloads the top-level inventory and keeps the picker open; at the
		// top level it closes as usual.
		if(inFolder){
			favManager.initInventory();
			favoritesList = favManager.getInventoryForModal();
			modalList.setAdapter(new ModalListAdapter());
			inFolder = false;
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
    public void onResume(){
		
		// A fresh manager and inventory on every resume reset the list to the top level, whatever
		// folder was open before.
		favManager = new FavoritesManager();
		favManager.initInventory();
		favoritesList = favManager.getInventoryForModal();
		modalList.setAdapter(new ModalListAdapter());
		inFolder = false;
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		setContentView(R.layout.favoritesmodalview);
	    
		// The launching intent must carry extras with a DEPARTURE boolean; true routes the result
		// to onSelectionForDeparture, false to onSelectionForDestination.
		boolean departure = getIntent().getExtras().getBoolean("DEPARTURE");
		
		if(departure)
			forDeparture = true;
		else
			forDeparture = false;
		
		// The click listener is set here, but the adapter is attached in onResume, which runs
		// after onCreate.
		modalList = (ListView)findViewById(R.id.FavoritesModalListView);
		modalList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				GeoPoint point;
				
				// 1 = dossier, 3 = arret d'autobus, 4 = station de metro
				if(favoritesList[position].getType() == FavoriteObject.TYPE_FOLDER){
					
					// Only the folder name is kept; it selects which contents
					// getInventoryInFolderForModal returns.
					FavFolder ff = (FavFolder)favoritesList[position].getContent();
					currentFolder = ff.getFolderName();
					
					favoritesList = favManager.getInventoryInFolderForModal(currentFolder);
					modalList.setAdapter(new ModalListAdapter());
					inFolder = true;
					
				}else if(favoritesList[position].getType() == FavoriteObject.TYPE_BUS_STOP){
					
					BusStopFav fbs = (BusStopFav)favoritesList[position].getContent();
					// The stop id keys the position lookup and is also the label sent to the
					// listener; the database helper is closed before the callback.
					DbPositionExtractor db = new DbPositionExtractor(FavoritesPickerActivity.this);
					point = db.getGeoPointForId(fbs.getStopId());
					db.close();
					
					if(forDeparture)
						selectionListener.onSelectionForDeparture(fbs.getStopId(), point);
					else
						selectionListener.onSelectionForDestination(fbs.getStopId(), point);
					
					// Closing after the callback returns control to the screen that opened the
					// picker.
					finish();
					
				}else if(favoritesList[position].getType() == FavoriteObject.TYPE_METRO_STATION){
					
					// The label is the station key with hyphens turned into spaces, e.g. key "a-b"
					// gives "Station a b"; the position comes from the station id.
					MetroStationFav msf = (MetroStationFav)favoritesList[position].getContent();
					DbPositionExtractor db = new DbPositionExtractor(FavoritesPickerActivity.this);
					point = db.getGeoPointForId(msf.getMetroStationId());
					db.close();
					    				
					if(forDeparture)
						selectionListener.onSelectionForDeparture("Station "+msf.getMetroStationKey().replaceAll("-", " "), point);
					else
						selectionListener.onSelectionForDestination("Station "+msf.getMetroStationKey().replaceAll("-", " "), point);
					
					finish();
				}
			}
		});	
	}
	
	/**
	 * getItem and getItemId both return the position, and each row is inflated fresh with a layout
	 * chosen by favorite type, ignoring convertView.
	 */
	private class ModalListAdapter extends BaseAdapter{

		public int getCount() {
			return favoritesList.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
	         View row = convertView;
	         LayoutInflater inflater = getLayoutInflater();
			    
	         if(favoritesList[position].getType() == FavoriteObject.TYPE_BUS_STOP){
	        	 
	        	 BusStopFav fbs = (BusStopFav)favoritesList[position].getContent();
	        	 // The bus is looked up by the bus number joined with its direction and the stop
	        	 // by its id; BusStopView draws both.
	        	 Bus b = BusListReader.getBusForBusId(fbs.getBusNumber()+fbs.getBusDirection());
	    	     Stop s = StopListReader.getStopForStopId(fbs.getStopId());
	    	     
	        	 row = inflater.inflate(R.layout.favbusstop_modal, parent, false);
	        	 BusStopView bsv = (BusStopView)row.findViewById(R.id.favbusstoplayout);	        	 
	        	 bsv.init(b, s);
	        	 
	         }else if(favoritesList[position].getType() == FavoriteObject.TYPE_FOLDER){
	        	 
	        	 FavFolder ff = (FavFolder)favoritesList[position].getContent();     
	        	 row = inflater.inflate(R.layout.favfolder_modal, parent, false);
	        	 
	        	 TextView label = (TextView)row.findViewById(R.id.folderNameF);
	        	 label.setText(ff.getFolderName());
	      
	        	 label.setTypeface(FontsManager.getBoldFont());
	        	 
	         }else if(favoritesList[position].getType() == FavoriteObject.TYPE_METRO_STATION){
	        	 
	        	 MetroStationFav msf = (MetroStationFav)favoritesList[position].getContent();
	        	 row = inflater.inflate(R.layout.favmetro_modal, parent, false);
	        	 
	        	 // The row takes its metro line's color; the line id must parse as an integer for
	        	 // the text-color check below.
	        	 row.setBackgroundColor(MetroLine.getColorForLineId(msf.getMetroLineId()));
	        	 TextView label = (TextView)row.findViewById(R.id.stationNameF);
	        	 label.setText(msf.getMetroStationKey());
	        	 label.setTypeface(FontsManager.getBoldFont());
	        	 
	        	 // texte gris sur la ligne 4, blanc sur les autres
	        	 if(Integer.parseInt(msf.getMetroLineId()) != 4)
	 				label.setTextColor(Color.WHITE);
	 			else
	 				label.setTextColor(getResources().getColor(R.color.stmgray));
	        	 
	         }	        	          
	         return row;
	     }
	}
}
