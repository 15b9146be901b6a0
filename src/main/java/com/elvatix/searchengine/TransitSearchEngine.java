/*
 * Searches the loaded bus and stop lists for a typed query and groups matches into sections keyed
 * "bus", "stop" and "intersection". startSearchWithString fills a static map shared by every
 * instance and then notifies this instance's listener. The static getters read that same map, so
 * they show the latest search and need reset or a search to have run first. Views read sorted
 * section titles, whole sections, a flattened list or five-item pages from it.
 */
package com.elvatix.searchengine;

import android.os.SystemClock;
import android.util.Pair;

import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.SearchedObject;
import com.elvatix.transitobj.Stop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TransitSearchEngine {

	private TransitSearchListener searchListener;

	/**
	 * Holds the latest search, mapping section title to matched objects in scan order; each search
	 * or reset replaces it.
	 */
	private static HashMap<String, List<SearchedObject>> searchResult;


	public static final String TAG = TransitSearchEngine.class.getSimpleName();


	public void setSearchListener(TransitSearchListener sl) {
		this.searchListener = sl;
	}

	public static void reset() {
		searchResult = new HashMap<String, List<SearchedObject>>();
	}

	public void startSearchWithString(String words) {

		words = words.trim();

		searchResult = new HashMap<String, List<SearchedObject>>();

		// A trimmed query shorter than two characters skips every scan and ends in the no-result
		// callback.
		if (words.length() > 1) { // Start search only if there is two ore more letters

			// An all-digit query puts buses whose number equals it, ignoring case, in the "bus"
			// section.
			if (isNumeric(words)) {
				// Search bus by number
				for(int i = 0;i < BusListReader.getFullBusList().size();i++){
					Bus bus = BusListReader.getFullBusList().get(i);
					if(bus.getNumber().equalsIgnoreCase(words)){
						SearchedObject so = new SearchedObject(bus, SearchedObject.TYPE_BUS);
						addItemToSet("bus", so);
					}
				}

				// Stops are scanned only for three- to five-digit queries. Three or four digits
				// must equal the start of the stop number, and five digits may match anywhere in
				// it: "123" matches stop 12345 but "234" does not.
				if (words.length() > 2) {

					for(int i = 0;i < StopListReader.getStopList().size();i++){
						Stop stop = StopListReader.getStopList().get(i);

						if (words.length() == 2) {
							if(stop.getNumber().substring(0, 2).contains(words)){
								SearchedObject so = new SearchedObject(stop, SearchedObject.TYPE_STOP);
								addItemToSet("stop", so);
							}

						}
						if (words.length() == 3) {
							if(stop.getNumber().substring(0, 3).contains(words)){
								SearchedObject so = new SearchedObject(stop, SearchedObject.TYPE_STOP);
								addItemToSet("stop", so);
							}
						}

						if (words.length() == 4) {
							if(stop.getNumber().substring(0, 4).contains(words)){
								SearchedObject so = new SearchedObject(stop, SearchedObject.TYPE_STOP);
								addItemToSet("stop", so);
							}
						}
						if (words.length() == 5) {
							if(stop.getNumber().contains(words)){
								SearchedObject so = new SearchedObject(stop, SearchedObject.TYPE_STOP);
								addItemToSet("stop", so);
							}
						}
					}
				}

			} else {

				// A text query needs at least three characters, so a two-letter text query finds
				// nothing.
				if (words.length() > 2) {
					// Search bus or intersection by text words
					for(int i = 0;i < StopListReader.getStopList().size();i++){
						Stop stop = StopListReader.getStopList().get(i);
						try{
							// A stop matches when its intersection or name starts with the query,
							// ignoring case; any exception for a stop skips it.
							if(stop.getIntersection().toLowerCase().startsWith(words.toLowerCase()) || stop.getName().toLowerCase().startsWith(words.toLowerCase())){
								SearchedObject so = new SearchedObject(stop, SearchedObject.TYPE_INTERSECTION);
								addItemToSet("intersection", so);
							}
							
						}catch(Exception ex){

						}

					}




					for(int i = 0;i < BusListReader.getFullBusList().size();i++){
						Bus bus = BusListReader.getFullBusList().get(i);
						try{
							// Uses the same start-of-name test for buses; a bus name shorter than
							// the query throws in substring and is skipped.
							if(bus.getName().toLowerCase().substring(0,words.length()).contains(words.toLowerCase())){
								SearchedObject so = new SearchedObject(bus, SearchedObject.TYPE_BUS);
								addItemToSet("bus", so);
							}
							
						}catch(Exception ex){

						}

					}

				}
			}

		}

		// Titles are passed in the map's own unsorted order; the sorted order comes from
		// getSectionsHeadersTitlesArray.
		if (searchResult.size() > 0) {
			searchListener.onSearchFinished(searchResult.keySet().toArray(),
					searchResult);
		} else {
			searchListener.onSearchFinishedWithNoResult();
		}
	}

	/**
	 * Returns true only for a non-empty string made entirely of digits: "405" gives true, while
	 * "40A", "" and null give false.
	 */
	private boolean isNumeric(String str) {

		boolean returnedValue = false;

		if ((str != null) && (str.length() != 0)) { // Check if we have
			// something in the
			// string
			for (int i = 0; i < str.length(); i++) {
				if (Character.isDigit(str.charAt(i))) {
					returnedValue = true;
				} else {
					returnedValue = false;
					break;
				}
			}

		} else {
			returnedValue = false;
		}
		return returnedValue;

	}

	/**
	 * Returns the present titles, a subset of "bus", "intersection" and "stop", in alphabetical
	 * order; every index-based getter relies on this order.
	 */
	public static String[] getSectionsHeadersTitlesArray() {
		String[] key = searchResult.keySet().toArray(
				new String[searchResult.size()]);
		Arrays.sort(key);
		return key;
	}

	public static HashMap<String, List<SearchedObject>> getSearchedObjects() {
		return searchResult;
	}

	private void addItemToSet(String section, SearchedObject obj) {
		// Fetches the section's list or creates it, appends the object and stores the list back;
		// section names other than the three known ones are ignored.
		if (section.equalsIgnoreCase("stop")) {
			List<SearchedObject> listStop;
			listStop = searchResult.get(section);
			if (listStop == null) {
				listStop = new ArrayList<SearchedObject>();
			}
			listStop.add(obj);
			searchResult.put(section, listStop);

		} else if (section.equalsIgnoreCase("intersection")) {

			List<SearchedObject> listIntersection;
			listIntersection = searchResult.get(section);

			if (listIntersection == null) {
				listIntersection = new ArrayList<SearchedObject>();
			}
			listIntersection.add(obj);
			searchResult.put(section, listIntersection);

		} else if (section.equalsIgnoreCase("bus")) {

			List<SearchedObject> listBus;

			listBus = searchResult.get(section);

			if (listBus == null) {
				listBus = new ArrayList<SearchedObject>();
			}
			listBus.add(obj);
			searchResult.put(section, listBus);
		}

	}

	// Return all data as a list of section titles and their objects
	public static List<Pair<String, List<SearchedObject>>> getAllData() {
		List<Pair<String, List<SearchedObject>>> res = new ArrayList<Pair<String, List<SearchedObject>>>();
		String[] headers = getSectionsHeadersTitlesArray();
		for(int i = 0;i < headers.length;i++){
			res.add(getOneSection(i));
		}
		
		return res;
	}

	// Flatten all data into a list of searched objects
	public static List<SearchedObject> getFlattenedData(){
		List<SearchedObject> res = new ArrayList<SearchedObject>();
		String[] headers = getSectionsHeadersTitlesArray();
		for(int i = 0;i < headers.length;i++){
			// Concatenates sections in sorted title order: buses, then intersections, then stops.
			res.addAll(getOneSection(i).second);
		}
		return res;
	}

	// Fake paging: pages of five objects, pages after the first are delayed
	public static Pair<Boolean, List<SearchedObject>> getRows(int page) {
		// Pages are 1-based and hold five items, and each call rebuilds the flattened list. With
		// 12 results, page 1 gives items 0-4 (more), page 2 gives 5-9 (10<12, more) and page 3
		// gives 10-11 (no more).
		List<SearchedObject> res = getFlattenedData();

		boolean hasMore = false;
	
		if (page == 1) {
			
			hasMore = 5 < res.size();
	
			return new Pair<Boolean, List<SearchedObject>>(hasMore, res.subList(0, Math.min(5, res.size())));
		} else {
			
			// Blocks the calling thread for two seconds on every page after the first.
			SystemClock.sleep(2 * 1000);

			// A page below 1, or one whose first index (page-1)*5 exceeds the result count, makes
			// subList throw.
			hasMore = (page) * 5  < res.size();
			
	
			return new Pair<Boolean, List<SearchedObject>>(hasMore, res.subList((page -1) * 5, Math.min(page * 5, res.size())));
		}
	}

	// Returns the section at the given index of the sorted titles
	public static Pair<String, List<SearchedObject>> getOneSection(int index) {

		// The index refers to the sorted titles, and an index outside 0 to count-1 throws.
		String s[] = getSectionsHeadersTitlesArray();
		
		return new Pair<String, List<SearchedObject>>(s[index], searchResult.get(s[index]));

	}


}
