/*
 * Collects the totals of one planned trip (times, duration, transfer count, path and mode
 * sequence) and works out its fare. addFareForAgencyId is called once per agency used; it stores a
 * fixed fare for each recognised agency in faresForAgency, or flags the trip as having inexact
 * fares. getTotalFares then sums the stored fares into a display string with a comma decimal
 * separator and a dollar suffix. totalFare is a separate field set by setIsRegularFare;
 * getTotalFares does not read it.
 */
package com.elvatix.otp;

import com.google.android.maps.GeoPoint;
import com.elvatix.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TripSummary {
	
	/* REGULAR FARE */
	public static final String STM_REGULAR_FARE 	= "3.25";
	/**
	 * Fares are kept as strings and parsed with Double.valueOf only when getTotalFares sums them.
	 */
	public static final String STL_REGULAR_FARE 	= "3.25";
	public static final String RTL_REGULAR_FARE 	= "3.25";
	public static final String AMT_EXPRESS_REGULAR_FARE = "3.25";
	
	public static final String CITCRC_REGULAR_FARE	= "7.75";
	public static final String CITHSL_REGULAR_FARE	= "7.75";
	public static final String CITLR_REGULAR_FARE = "6.75";
	
	/* SPECIAL FARE */
	public static final String STM_SPECIAL_FARE = "10.00";

	
	public String startTime = "";
	public String endTime = "";
	
	public String duration = "";
	/**
	 * setIsRegularFare replaces this default with a bare number that has no "$" suffix.
	 */
	public String totalFare = "0$";
	public String totalTransfers = "";
	public List<GeoPoint> tripPath;

	public String tripSequence = "";

	
	/**
	 * Keys are upper-case agency names, so each agency counts once however many legs use it; two
	 * STM legs add a single 3.25.
	 */
	public HashMap<String, String> faresForAgency = new HashMap<String, String>();
	/**
	 * Nothing resets this flag, so one inexact agency keeps getTotalFares empty for the rest of
	 * this object's life.
	 */
	boolean nonAccurateFares = false;
	public ArrayList<String> nonAccurateList = new ArrayList<String>();
	
	/**
	 * Matching ignores case, but keys are stored in upper case, so "stm" and "STM" share one entry
	 * and the last call decides regular versus special. Ids matching no branch change neither the
	 * map nor the flag, and a null id throws NullPointerException.
	 */
	public void addFareForAgencyId(String agencyId,boolean isSpecial){	
		if(agencyId.equalsIgnoreCase("STM")){
			if(isSpecial){
				faresForAgency.put("STM", STM_SPECIAL_FARE);
			}
			else{
				faresForAgency.put("STM", STM_REGULAR_FARE);
			}
		}
		else if(agencyId.equalsIgnoreCase("RTL")){
			faresForAgency.put("RTL", RTL_REGULAR_FARE);
		}
		else if(agencyId.equalsIgnoreCase("EXPRESS")){
			faresForAgency.put("EXPRESS", AMT_EXPRESS_REGULAR_FARE);
		}
		else if(agencyId.equalsIgnoreCase("STL")){
			faresForAgency.put("STL", STL_REGULAR_FARE);
		}
		
		//CIT
		else if(agencyId.equalsIgnoreCase("CITCRC")){
			// Inexact agencies store no fare; their ids are appended to nonAccurateList, repeats
			// included.
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
		}
		else if(agencyId.equalsIgnoreCase("CITHSL")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
		}
		else if(agencyId.equalsIgnoreCase("CITLA")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("CITPI")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("CRTL")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("CITLR")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("CITROUS")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("CITSV")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("CITSO")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		
		//MRC and trains
		else if(agencyId.equalsIgnoreCase("MRCLASSO")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("MRC2M")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("TRAINS")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("MRCLM")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
		else if(agencyId.equalsIgnoreCase("OMITSJU")){
			nonAccurateList.add(agencyId);
			nonAccurateFares = true;
			}
	}
	
	public boolean hasAccurateFare(){
		return !nonAccurateFares;
	}
	
	/**
	 * Returns an empty string when any fare is inexact and "0$" when no agency was added.
	 * Otherwise the fares are summed as doubles. For example, STM 3.25 + RTL 3.25 = 6.5 prints as
	 * "6.5", is padded to "6.50$", and the decimal point then becomes a comma: "6,50$". A total
	 * with two decimals, such as 3.25, only gets the suffix: "3,25$".
	 */
	public String getTotalFares(){
		String totalFares = "";
		String fare = "0.00";
		
		double total = 0.00;
		int count = 0;
		String keys[] = new String[faresForAgency.keySet().size()] ;
		keys = faresForAgency.keySet().toArray(keys);
		if(nonAccurateFares){
			totalFares = "";
		}
		else{
			if(keys.length==0){
				totalFares = "0$";
			}
			else{
				int nbKeys = keys.length;
				while(count<nbKeys){
					fare = faresForAgency.get(keys[count]);
					total += Double.valueOf(fare);
					count++;
				}
				
				// Double.toString always yields at least one decimal digit, for example "3.25",
				// "6.5" or "13.0".
				totalFares = String.valueOf(total);
				
				
				
				if(totalFares.length() == 1){
					totalFares = totalFares+".00$";
				}
				else if(totalFares.length() == 2){
					totalFares = totalFares+".00$";
				}
				else if(totalFares.length() == 3){
					totalFares = totalFares+"0$";
				}
				else{
					// At ten or more, a four-character result such as "13.0" becomes "13.00$",
					// while "13.25" only gets "$". Below ten, "9.75" also only gets "$".
					if(total>=10.00){		
						if(totalFares.length() == 2){
							totalFares = totalFares+".00$";
						}
						else if(totalFares.length() == 4){
							totalFares = totalFares+"0$";
						}
						else{
							totalFares = totalFares+"$";
						}
					}
					else{
						totalFares = totalFares+"$";
					}
				}
				
				totalFares = totalFares.replace(".", ",");
			}
		}
		
		return totalFares;
	}
	
	/**
	 * Only totalFare changes here; faresForAgency and getTotalFares are unaffected.
	 */
	public void setIsRegularFare(boolean isRegularFare){
		if(isRegularFare){
			this.totalFare = STM_REGULAR_FARE;
		}
		else{
			this.totalFare = STM_SPECIAL_FARE;
		}
	}

	public void setStartTime(String starttime){
		// The raw timestamp string is converted to display time by DateTimeUtils before it is
		// stored.
		this.startTime = DateTimeUtils.timeStampstoTime(starttime);
	}

	public void setEndTime(String endtime){
		this.endTime = DateTimeUtils.timeStampstoTime(endtime);
	}

	public void setTripPath(List<GeoPoint> tripPath){
		this.tripPath = tripPath;
	}

	public void setTripSequence(String tripSequence){
		this.tripSequence = tripSequence;
	}

	public void setTripDuration(long duration){
		// The false flag is passed through to DateTimeUtils.getTimesByLong, which does the
		// formatting.
		this.duration = DateTimeUtils.getTimesByLong(duration, false);
	}

	public void setTransfersCount(int totalTransfers){
		this.totalTransfers = String.valueOf(totalTransfers);
	}
}
