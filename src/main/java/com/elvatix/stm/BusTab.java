/*
 * Hosts the bus tab's child screens and offers static entry points that other screens call to
 * switch the child being shown. onCreate stores the instance in the static busTab and creates the
 * progress dialog pd, so every static method needs onCreate to have run first. Each navigation
 * method packs the extras its target reads into a Bundle and starts the target through
 * startChildActivity under a name. The options menu offers exit and configuration through
 * MainView.
 */
package com.elvatix.stm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvatix.config.CfgManager;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.utils.DateTimeUtils;

public class BusTab extends BusTabGroupActivity implements Runnable{
    /**
     * Set in onCreate; the static helpers use it both as context and as the host that starts
     * children.
     */
    public static BusTab busTab;

    private static ProgressDialog pd;

    /**
     * Shows a localized, indeterminate, cancelable progress dialog unless pd is already showing,
     * then starts a thread running busTab.
     */
    public static void startLoadingView() {

		new Thread() {
			@Override
			public void run() {
				if(!pd.isShowing()) {
                    if(CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					    pd = ProgressDialog.show(busTab, "Veuillez patienter", "Réception de l'horaire en cours...",true,true);
                    } else {
                        pd = ProgressDialog.show(busTab, "Please wait", "Loading schedule...",true,true);
                    }
				}
                Thread thread = new Thread(busTab);
				thread.start();
			}
		}.run();
	}

    /**
     * pd is either the dialog created in onCreate or the last one shown by startLoadingView.
     */
    public static void stopLoadingView()
	{
		pd.dismiss();
	}

    public void run(){
    }

    /**
     * busTab and pd are assigned before the first child starts, so the static helpers work once
     * this returns.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busTab = this;
        pd = new ProgressDialog(busTab);
        Intent showBusMainActivity = new Intent(this, BusMainActivity.class);
        startChildActivity("BusMainActivity",showBusMainActivity);
    }


	/**
	 * Opens the list of buses serving a stop, passing the stop id as STOP_ID.
	 */
	public static void startBusForStopView(String stopId){
		Bundle bundle = new Bundle();		
		bundle.putString("STOP_ID", stopId);	

		final Intent intent = new Intent(busTab, BusForStopActivity.class);
		intent.putExtras(bundle);
		busTab.startChildActivity("BusForStopActivity", intent);
	}
    
    /**
     * Shows the bus main screen again under the name BusMainActivity.
     */
    public static void reInit(){
        busTab.startChildActivity("BusMainActivity",new Intent(busTab, BusMainActivity.class));
    }

    /**
     * Opens a timetable with the same keys BusStopActivity sends on a stop tap. BUS_TAG is the
     * number followed by the direction, and DAY_IDENTIFIER is today's service id.
     */
    public static void startBusForStopView(String busNumber,String busDirection,String stopId){

        String dayId = DateTimeUtils.getServiceIdForToday();

        Bundle b = new Bundle();
        b.putString("BUS_NUMBER", busNumber);
        b.putString("BUS_DIRECTION", busDirection);
        b.putString("BUS_TAG", new StringBuilder(String.valueOf(busNumber)).append(busDirection).toString());
        b.putString("STOP_CODE", stopId);
        b.putString("DAY_IDENTIFIER", dayId);

        final Intent intent = new Intent(busTab, BusStopTimeTableActivity.class);
        intent.putExtras(b);
        busTab.startChildActivity("BusStopTimeTableActivity", intent);
    }

    /**
     * Looks the line up by its id and opens its stop list with the three extras that
     * BusStopActivity.onCreate reads.
     */
    public static void startBusStopView(String busId){

        Bundle b = new Bundle();
        Bus bus = BusListReader.getBusForBusId(busId);

        b.putString("BUS_NUMBER", bus.getNumber());
        b.putString("BUS_NAME", bus.getName());
        b.putString("BUS_DIRECTION", bus.getDirectionIdentifier());

        final Intent intent = new Intent(busTab, BusStopActivity.class);
        intent.putExtras(b);
        busTab.startChildActivity("BusStopActivity", intent);
    }

    /**
     * Same as startBusStopView, except the line values are passed in directly instead of looked
     * up.
     */
    public static void startStopForBusView(String busNumber,String busName,String busDirection){
        Bundle b = new Bundle();

        b.putString("BUS_NUMBER", busNumber);
        b.putString("BUS_NAME", busName);
        b.putString("BUS_DIRECTION", busDirection);

        final Intent intent = new Intent(busTab,BusStopActivity.class);
        intent.putExtras(b);
        busTab.startChildActivity("BusStopActivity",intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // The menu is cleared and reinflated each time it opens, so item 1's label follows the
        // current CfgManager.LOCALE.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bus_menu, menu);

        if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
            menu.getItem(1).setTitle("Quitter l'application");
        }
        else{
            menu.getItem(1).setTitle("Exit the application");
        }

        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Exit and configuration are handled through MainView and reported as handled; any other item
     * goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = true;
        switch(item.getItemId()){
            case R.id.optionExit:
                MainView.closeApplication();
                break;
            case R.id.optionBTN:
                MainView.showConfigurationView();
                break;
            default:
               handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
