/*
 * Looks up buses in BusListReader's full bus list and reports matches to one listener, which must
 * be set before searching. A numeric query matches bus numbers exactly, ignoring case. Any other
 * query matches buses whose name starts with it, ignoring case.
 */
package com.elvatix.searchengine;

import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.utils.StringUtils;

import java.util.ArrayList;

public class BusSearchEngine {
	private BusSearchListener busSearchListener;

	public interface BusSearchListener{

		public void onSearchFinished(ArrayList<Bus> busses);

		public void onSearchFinishedWithNoResult();

	}

	public void setBusSearchListener(BusSearchListener listener){
		this.busSearchListener = listener;
	}
	/*
	 * 
	 * Searches buses by number or by the beginning of their name
	 * */
	public void searchBus(String busName) {
		ArrayList<Bus> searchResult = new ArrayList<Bus>();
		
			
			if (StringUtils.isNumeric(busName)) {
				//Search bus by number
				for(int i = 0;i < BusListReader.getFullBusList().size();i++){
					if(BusListReader.getFullBusList().get(i).getNumber().equalsIgnoreCase(busName)){
						searchResult.add(BusListReader.getFullBusList().get(i));
					}
				}

			} else {								
				// Search bus by text 
				for(int i = 0;i < BusListReader.getFullBusList().size();i++){
					try{
					// A bus name shorter than the query makes substring throw; the empty catch
					// skips that bus and keeps scanning.
					if(BusListReader.getFullBusList().get(i).getName().toLowerCase().substring(0,busName.length()).contains(busName.toLowerCase())){
						
							searchResult.add(BusListReader.getFullBusList().get(i));
					}
					}catch(Exception ex){
						
					}

			}
		
			
	}
		// Each search makes exactly one callback: the match list, or the no-result signal.
		if(searchResult.size()>0){
			busSearchListener.onSearchFinished(searchResult);
		}else{
			busSearchListener.onSearchFinishedWithNoResult();
		}

}
	
}
