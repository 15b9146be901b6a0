/*
 * Turns free text typed by the user into a list of labelled map points and delivers it
 * asynchronously to a listener. startSearch checks connectivity, then runs search on a new thread.
 * search either looks a five-digit number up as a bus stop in the local database, or geocodes the
 * text and keeps only hits inside a fixed latitude/longitude box, shaping a label for each. Once
 * search enters its try block, its finally block fires one of the two listener callbacks with the
 * SearchType passed in, so the listener must be set before startSearch is called.
 */
package com.elvatix.maputils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.elvatix.config.CfgManager;
import com.elvatix.db.DbPositionExtractor;
import com.elvatix.services.Connectivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddressFinder {

	/**
	 * Receives the results; search reads it from the worker thread in its finally block without a
	 * null check.
	 */
	private AddressFinderListener listener;
	/**
	 * Used for the Geocoder, the stop database and the toasts. Toasts shown from the worker thread
	 * depend on the Looper that search prepares.
	 */
	private Context context;
	
	//Enums
	public enum SearchType
	{
		FROM,		//Searching for the user selected "From" location
		TO, 		//Searching for the user selected "To" location
		PLACE_SEARCH	//Searching for places by text
	}

	/**This is the event interface
	 * 
	 *
	 */
	public interface AddressFinderListener {
		/**
		 * Called on the worker thread, only with a non-empty list.
		 */
		public void addressFinderReturnPlaces(ArrayList<AddressResult> results, SearchType type);
		/**
		 * Also called after an IOException or an empty geocoder answer, and likewise on the worker
		 * thread.
		 */
		public void addressFinderReturnNoResult(SearchType type);
	}

	public void setAddressFinderListener (AddressFinderListener l){
		listener = l;
	}

	public AddressFinder(Context context){
		this.context = context;
	}

	/**
	 * Receives a text to search and attempts to find google maps geocoordinates for it
	 * (Montreal is appended when the text contains a Montreal related keyword)
	 * @param toSearch
	 * @param type
	 */
	public void startSearch(final String toSearch, final SearchType type){
		// Each worker keeps the type of its own search and reports with it.
		//Check connectivity
		if (!Connectivity.isOnline()){
			//Notify user
			if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
				Toast.makeText(context, "Vérifier votre connexion à internet", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
			// When offline, only the toast is shown and neither listener callback fires.
			return;
		}

		//Start searching the USER selected place.
		Runnable r = new Runnable(){

			public void run(){
				search(toSearch, type);
			}
		};

		// Each call starts its own thread, so overlapping searches can report in any order, and
		// the callbacks run off the UI thread.
		new Thread(r).start();

	}

	/**
	 * True when the whole text parses as a base-10 int. For example, "12345" gives true and
	 * "12a45" gives false.
	 */
	private boolean inputIsNumeric(String text){
		boolean ret = false;
		try{
			Integer.parseInt(text);
			ret = true;
		}catch (NumberFormatException ex) {
		   
		}

		return ret;
	}
	
	private void search(String toSearch, SearchType searchType){

		//Prepare for a thread
		Looper.prepare();

		Geocoder coder = new Geocoder(context);
		List<Address> locations;

		ArrayList<AddressResult> results = new ArrayList<AddressResult>();
		Iterator<Address> locationIterator;
		try {

			// A trimmed five-character number such as " 51234 " is treated as a stop id. That path
			// never reaches the geocoder, and an unknown id yields an empty list.
			if (toSearch.trim().length()==5 && inputIsNumeric(toSearch.trim())) {
				//USER input a 5 digit number, chances he typed in a BUS stop number
				DbPositionExtractor db = new DbPositionExtractor(context);
				GeoPoint stopPoint = db.getGeoPointForId(toSearch.trim());
				db.close();
				if (stopPoint!=null) {
					if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
					{
						// The label language follows CfgManager.LOCALE, and the point comes
						// straight from the stop database.
						results.add(new AddressResult("ARRÊT DE BUS STM: "+toSearch.trim(), stopPoint));
					}
					else
					{
						results.add(new AddressResult("STM BUS STOP: "+ toSearch.trim(), stopPoint));
					}
				}
			} 
			else{
				// Any transit or city keyword, checked lower-cased, appends " Montreal" once to
				// steer the geocoder. For example, "Berri metro" becomes "Berri metro Montreal".
				// The keyword checks further down see this appended text.
				if (toSearch.toLowerCase().contains("metro"))
					toSearch = toSearch + " Montreal";
				else if (toSearch.toLowerCase().contains("métro"))
					toSearch = toSearch + " Montreal";
				else if (toSearch.toLowerCase().contains("montreal"))
					toSearch = toSearch + " Montreal";
				else if (toSearch.toLowerCase().contains("montréal"))
					toSearch = toSearch + " Montreal";
				else if (toSearch.toLowerCase().contains("mtl"))
					toSearch = toSearch + " Montreal";
				else if (toSearch.toLowerCase().contains("station"))
					toSearch = toSearch + " Montreal";
	
	
				// Asks the geocoder for at most five candidates.
				locations = coder.getFromLocationName(toSearch.trim(),5);
	
				locationIterator = locations.iterator();
				//Go through all addresses found
				if (locationIterator!=null) {
					while (locationIterator.hasNext()) { 
						GeoPoint geoPoint;
						String locationToFilter;
	
						Address loc = locationIterator.next();
	
						// Candidates outside the box tested by isInRegion are dropped silently.
						if (isInRegion(loc))
						{
							// A missing first address line becomes an empty string, so the keyword
							// tests below cannot throw.
							locationToFilter = loc.getAddressLine(0) != null ? loc.getAddressLine(0) : "";
							// All three must hold: an airport word, a Montreal spelling and
							// "trudeau".
							if ((locationToFilter.toLowerCase().contains("aeroport")
								|| locationToFilter.toLowerCase().contains("aéroport")
								|| locationToFilter.toLowerCase().contains("airport")
								) && (locationToFilter.toLowerCase().contains("montréal")
										|| locationToFilter.toLowerCase().contains("montreal")
										) && (locationToFilter.toLowerCase().contains("trudeau"))
									)
							{
								//Montreal airport: use a fixed position
								geoPoint = new GeoPoint (45457656, -73750000);
								// The airport label ignores the geocoder coordinates, and the
								// continue below skips the country checks.
								AddressResult ar = null;
								if (loc.getAddressLine(0)!=null)
									ar = new AddressResult(loc.getAddressLine(0)+", "+"Montréal",geoPoint);
								else
									ar = new AddressResult(toSearch+", "+"Montréal",geoPoint);
								results.add(ar);
								continue;
							}
							// The match ignores case.
							if (locationToFilter.toLowerCase().contains("planétarium de montréal"))
								continue;
							
							//Geopoint conversion
							if (loc.getCountryCode()!=null
									&& (loc.getCountryName()!=null | loc.getCountryCode().equalsIgnoreCase("CA"))
									&& (loc.getCountryName()==null || loc.getCountryName().toLowerCase().equalsIgnoreCase("canada")))
							{
								// Degrees become integer microdegrees, truncated toward zero. For
								// example, 45.5 gives 45500000 and -73.6 gives -73600000.
								geoPoint = new GeoPoint ((int) (loc.getLatitude() * 1000000),
								                          (int) (loc.getLongitude() * 1000000));
								//Display result
								if (loc.getFeatureName()!=null && loc.getFeatureName().length()>0)
								{
									if (loc.getLocality()!=null) {					
										results.add(new AddressResult(loc.getAddressLine(0)+", "+loc.getLocality(),geoPoint));
									} else {
										results.add(new AddressResult(loc.getAddressLine(0),geoPoint));
									}
								}
								else
									if (loc.getLocality()!=null) {
										AddressResult ar = null;
										
										if (loc.getAddressLine(0)!=null)
											ar = new AddressResult(loc.getAddressLine(0)+", "+loc.getLocality(),geoPoint);
										else
											ar = new AddressResult(toSearch+", "+loc.getLocality(),geoPoint);
										
										results.add(ar);
									} else {
										AddressResult ar = null;
										
										if (loc.getAddressLine(0)!=null)
											ar = new AddressResult(loc.getAddressLine(0),geoPoint);
										else
											ar = new AddressResult(toSearch,geoPoint);
										
										results.add(ar);
									}
							} else {
								//Make sure keywords are picked up good enough
								if (toSearch.toLowerCase().contains("metro"))
								{
									geoPoint = new GeoPoint ((int) (loc.getLatitude() * 1000000),
							                  (int) (loc.getLongitude() * 1000000));
									AddressResult ar =null;
									if (loc.getAddressLine(0)!=null)
										ar = new AddressResult(loc.getAddressLine(0)+", "+"Montréal",geoPoint);
									else
										ar = new AddressResult(toSearch+", "+"Montréal",geoPoint);
										
									results.add(ar);
								} else if (toSearch.toLowerCase().contains("métro"))
								{
									geoPoint = new GeoPoint ((int) (loc.getLatitude() * 1000000),
							                  (int) (loc.getLongitude() * 1000000));
									AddressResult ar = null;
									if (loc.getAddressLine(0)!=null)
										ar = new AddressResult(loc.getAddressLine(0)+", "+"Montréal",geoPoint);
									else
										ar = new AddressResult(toSearch+", "+"Montréal",geoPoint);
										
									results.add(ar);
								} else if (toSearch.toLowerCase().contains("montreal"))
								{
									geoPoint = new GeoPoint ((int) (loc.getLatitude() * 1000000),
							                  (int) (loc.getLongitude() * 1000000));
									AddressResult ar = null;
									if (loc.getAddressLine(0)!=null)
										ar = new AddressResult(loc.getAddressLine(0)+", "+"Montréal",geoPoint);
									else
										ar = new AddressResult(toSearch+", "+"Montréal",geoPoint);
										
									results.add(ar);
								} else if (toSearch.toLowerCase().contains("montréal"))
								{
									geoPoint = new GeoPoint ((int) (loc.getLatitude() * 1000000),
							                  (int) (loc.getLongitude() * 1000000));
									AddressResult ar = null;
									if (loc.getAddressLine(0)!=null)
										ar = new AddressResult(loc.getAddressLine(0)+", "+"Montréal",geoPoint);
									else
										ar = new AddressResult(toSearch+", "+"Montréal",geoPoint);
										
									results.add(ar);
								} else if (toSearch.toLowerCase().contains("mtl"))
								{
									geoPoint = new GeoPoint ((int) (loc.getLatitude() * 1000000),
							                  (int) (loc.getLongitude() * 1000000));
									AddressResult ar=null;
									if (loc.getAddressLine(0)!=null)
										ar = new AddressResult(loc.getAddressLine(0)+", "+"Montréal",geoPoint);
									else
										ar = new AddressResult(toSearch+", "+"Montréal",geoPoint);
									results.add(ar);
								} else if (toSearch.toLowerCase().contains("station"))
								{
									geoPoint = new GeoPoint ((int) (loc.getLatitude() * 1000000),
							                  (int) (loc.getLongitude() * 1000000));
									AddressResult ar=null;
									if (loc.getAddressLine(0)!=null)
										ar = new AddressResult(loc.getAddressLine(0)+", "+"Montréal",geoPoint);
									else
										ar = new AddressResult(toSearch+", "+"Montréal",geoPoint);
									results.add(ar);
								} 
								
							}
	
						}
						//else suggestion outside of region
	
					}
				}
			}
		} 
		catch (IOException e) {
			// Creating a toast on this worker thread relies on the Looper prepared at the start of
			// search. The finally block still reports whatever results were gathered before the
			// failure.
			e.printStackTrace();
			//Notify user
			if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
				Toast.makeText(context, "Vérifier votre connexion à internet", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
		}
		catch (java.util.NoSuchElementException e) {
			
		}
		finally
		{
			// The finally block runs on every exit from the try, so each search reaching it ends
			// in exactly one callback.
			if (results.size()>0)
				listener.addressFinderReturnPlaces(results, searchType);
			else
				listener.addressFinderReturnNoResult(searchType);
		}

	}

	/**
	 * Checks if we are in the region
	 * @return true if within region.
	 */
	private boolean isInRegion(Address address)
	{
		// In effect, latitude must be in (45.185852, 45.999245] and longitude in [-74.106613,
		// -73.309021]. For example, 45.5, -73.6 passes and 45.1, -73.6 fails.
		if (((45.999245<address.getLatitude() && 45.185852>=address.getLatitude()) 
				|| (45.185852<address.getLatitude() && 45.999245>=address.getLatitude()))
				&& ((-73.309021>=address.getLongitude() && -74.106613<=address.getLongitude()))
		) return true;
		else 
			return false;
	}


}
