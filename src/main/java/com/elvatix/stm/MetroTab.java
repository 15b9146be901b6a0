/*
 * Hosts the Metro tab as a MetroTabGroupActivity, opening MetroMainActivity as its first child. It
 * stores itself in a static field so that static helpers can push a station screen or reset the
 * tab from elsewhere. Those helpers dereference that field, so they work only after onCreate has
 * run. The options menu is rebuilt before each display, with one item retitled by locale.
 */
package com.elvatix.stm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elvatix.config.CfgManager;

/**
 * 
 * Metro tab implementation
 *
 */
public class MetroTab extends MetroTabGroupActivity {
	
	/**
	 * Holds the most recently created instance; set in onCreate and read by the static methods.
	 */
	private static MetroTab metroTab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metroTab = this;
		startChildActivity("MetroMainActivity", new Intent(this, MetroMainActivity.class));
	}
	
    /**
     * Builds the same three extras as a tap in the station list and pushes MetroStationActivity
     * into this group.
     */
    public static void startMetroStationView(String metroLineId, String metroStationId, String metroStationName) {
        Bundle bundle= new Bundle();
        bundle.putString("METRO_LINE_ID", metroLineId);
        bundle.putString("METRO_STATION_NAME", metroStationName);
        bundle.putString("METRO_STATION_ID", metroStationId);
        Intent intent = new Intent(metroTab, MetroStationActivity.class);
        intent.putExtras(bundle);
        metroTab.startChildActivity("MetroStationActivity", intent);
    }
    
    /**
     * Pushes a new MetroMainActivity under the startup key, returning the tab to its main screen.
     */
    public static void reInit() {
    	metroTab.startChildActivity("MetroMainActivity", new Intent(metroTab, MetroMainActivity.class));
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	// onPrepareOptionsMenu runs before every display, so clearing first keeps inflated items
    	// from piling up.
    	menu.clear();
    	
    	getMenuInflater().inflate(R.menu.metro_menu, menu);
    	
    	// Only "fr" gets the French title; every other locale gets English, applied to the item at
    	// index 1 of metro_menu.
    	if(CfgManager.LOCALE.equalsIgnoreCase("fr")) {
    		
    		// Changing the menu item to French format
    		menu.getItem(1).setTitle("Quitter l'application");
    		
    	} else {
    		
    		// Changing the menu item to English format
    		menu.getItem(1).setTitle("Exit the application");
    	}
    	
		return super.onPrepareOptionsMenu(menu);
		
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handled items report true; unknown ones return the superclass's result.
    	boolean retVal = true;

    	switch (item.getItemId()) {
    		case R.id.optionExit:
    			MainView.closeApplication();
    			break;
    		case R.id.optionBTN:
    			MainView.showConfigurationView();
    			break;
    		default:
    			retVal = super.onOptionsItemSelected(item);
    			break;
    	}

    	return retVal;
    }
}
