package com.elvatix.stm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;
import com.elvatix.db.DbPositionExtractor;
import com.elvatix.maputils.AddressItemizedOverlay;
import com.elvatix.maputils.ISRMapView;

/**
 * Classe s'occupant de la carte
 */
public class MapTab extends MapTabGroupActivity {

	/**
	 * Menu handlers read this field but never assign it. It must be set before Search or My
	 * position is chosen.
	 */
	public static MapMainActivity mapMain;
	
    //Surcharge de la methode onCreate de l'activity 
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, MapMainActivity.class);
        startChildActivity("MapMainActivity", i);
    }
    
    /**
     * Centres the map on the bus stop with this id. ISRMapView.context must already be set for the
     * database lookup.
     */
    public static void startBusForStopView(String stopId){

		   GeoPoint point = DbPositionExtractor.lastBusStopGeoPoint;
	       
		   MapMainActivity.getMapView();
		   DbPositionExtractor db = new DbPositionExtractor(ISRMapView.context);
		   point = db.getGeoPointForId(stopId);
		   db.close();
		         	  
		   MapMainActivity.pointToLocaltion(point);
	}
   
    // Gestion du bouton retour
    @Override
	public void onBackPressed(){
		
    	//////////////////// Si on est sur une vue de planification d'un trajet//////////////// 
		if(MapMainActivity.onTP){
				
			// set value to false
			MapMainActivity.onTP = false;
			// The pins are cleared before updateBounds so the new bounds no longer include them.
			AddressItemizedOverlay.addressList.clear();
			MapMainActivity.mapView.updateBounds();
			
			// if summary not empty
			if(MapMainActivity.summaryList != null){
				// clean the polyline in path list
				MapMainActivity.summaryList.get(MapMainActivity.tripIndex).tripPath.clear();
			}
			// update bounds
			MapMainActivity.mapView.updateBounds();

			// remove all views
			MapMainActivity.stepsPanel.removeAllViewsInLayout();
			
			// Change the view
			MapMainActivity.stepsPanel.setVisibility(View.GONE);
			MapMainActivity.bottomBar.setVisibility(View.GONE);
			MapMainActivity.tripPlannerMainPannel.show();
			
			// Set the TextView empty
			MapMainActivity.inputFromTextView.setText("");
			MapMainActivity.inputToTextView.setText("");
		}
	}
    
    
    
    /**
	   *  Pour modifier les languages du menu selon la langue de l'application
	   */
    @Override
	  public boolean onPrepareOptionsMenu(Menu menu)
	  {
    	// The menu is rebuilt on every open for the current locale. map_menu must hold at least
    	// six items in the order these titles assume.
    	menu.clear();
	    MenuInflater menuInflater = getParent().getMenuInflater();
	    menuInflater.inflate(R.menu.map_menu, menu);
	    
	    //On change les textes pour la locale chosit par l'utilisateur
	    if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
    		menu.getItem(0).setTitle("Planificateur");
	     	menu.getItem(1).setTitle("Rechercher");
	     	menu.getItem(2).setTitle("Ma position");
	     	menu.getItem(3).setTitle("Options");
	     	menu.getItem(4).setTitle("Google Maps");
	     	menu.getItem(5).setTitle("Quitter l'application");
    	}
    	else
    	{
    		menu.getItem(0).setTitle("Trip Planner");
	     	menu.getItem(1).setTitle("Search");
	     	menu.getItem(2).setTitle("My position");
	     	menu.getItem(3).setTitle("Options");
	     	menu.getItem(4).setTitle("Google Maps");
	     	menu.getItem(5).setTitle("Exit the applciation");
    	}
    	return super.onPrepareOptionsMenu(menu);
	  }
	  /**
	   * Methode qui va etre appele l'orsqu'on appuie sur le bouton du menu 
	   */
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  
		  //Retourne vrai si le menu fut bien cree
		  return super.onCreateOptionsMenu(menu);
	  }
	  
	  /**
	   * Methode appele l'orsqu'un option du menu est selectionne
	   */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
	      boolean handled = false; //Fut-il traite ou non
	      
	      switch(item.getItemId())
	      {
	      // In case we selected the "Exit" button
	        case R.id.optionExit: 
	        	//close application
	        	MainView.closeApplication();
	        	handled = true;
	        	break;

	        // In case we selected the "Options" button
	        case R.id.optionBtn: 
	              //Launch settings
	        	MainView.showConfigurationView();
	            handled = true;
	            break;
	            
	        // In case we selected the "Trip planner" button
	        case R.id.tripBtn: 
	        	MapMainActivity.showTripConsole();
	            handled = true;
	            break;
	            
	        // In case we selected the "Search" button
	        case R.id.searchBtn: 
	        	mapMain.showSearchDialog();
	            handled = true;
	            break;
	            
	        case R.id.positionBtn: 
	        	// The keyboard is hidden for both inputs first. Without a known user location this
	        	// item does nothing, and handled stays false.
	        	mapMain.removeSoftKeyboard(MapMainActivity.inputFromTextView);
		   		mapMain.removeSoftKeyboard(MapMainActivity.inputToTextView);
		   		 //si on a la localisation de l'user
		        if (ISRMapView.haveUserLocation)
		        {
		        	//On lance la vue modal disant comme quoi on a la localisation
		        	MapMainActivity.mapView.goToUserLocation();
		   			mapMain.showUserPositionMenu(MapMainActivity.mapView.getUserLocationToString());
		        }
	        	break;
	        	
	       case R.id.mapsBtn: //Bouton Google Maps

		    	// This fallback "latitude,longitude" string is used whenever the user's location
		    	// cannot be read.
		    	String demandPosition = "45.508669,-73.553992";
		    	
		    	// Any exception while reading the location, e.g. a null point when there is no fix
		    	// yet, keeps the fallback.
		    	try{
		    		
		    		GeoPoint userPoint = ISRMapView.userLocationOverlay.getMyLocation();
		    		// E6 values are millionths of a degree, so 45500000 / 1E6 gives 45.5.
		    		demandPosition = (userPoint.getLatitudeE6()/1E6)+","+(userPoint.getLongitudeE6()/1E6);
		    		
		    	}catch(Exception e){
		    	}
		    	Analytics.TriggerAction(Analytics.AnalyticsAction.GOOGLE_MAPS, "");
		    	// handled is left false for this item even though Google Maps is opened.
		    	MainView.showGoogleMaps(demandPosition);
	    	    break;	                           
	      
	        // Case default
	        default:
	            handled = super.onOptionsItemSelected(item); 
	            break;
	      }
	      
	      return handled;
	  }

}
