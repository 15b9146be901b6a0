/*
 * Runs a trip-planning request off the UI thread: doInBackground fetches the plan over HTTP as XML
 * and parses it into a Response kept in a field. onPostExecute then reads that field on the UI
 * thread. For each itinerary it builds an array of TripSteps: a start step, one step per WALK,
 * SUBWAY, RAIL or BUS leg, and an end step. It also builds a TripSummary holding a mode sequence
 * string, the decoded path and fares. Both lists go to activity.setupStepsPannel; a missing or
 * empty plan goes to tripRequestReturnError instead.
 */
package com.elvatix.stm;

import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.elvatix.maputils.MapUtils;
import com.elvatix.otp.BusStep;
import com.elvatix.otp.OTPRequest;
import com.elvatix.otp.SubwayStep;
import com.elvatix.otp.TrainStep;
import com.elvatix.otp.TripEnd;
import com.elvatix.otp.TripStart;
import com.elvatix.otp.TripStep;
import com.elvatix.otp.TripSummary;
import com.elvatix.otp.WalkStep;

import de.mastacode.http.Http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.opentripplanner.api.model.Leg;
import org.opentripplanner.api.ws.Response;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Reconstructs the trip and displays it on the main activity.  
 */
public class TripRequest extends AsyncTask<OTPRequest, Integer, Long> {
	private MapMainActivity activity;
	private Response response;

	public TripRequest (MapMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute(){
	}
	
	protected Long doInBackground(OTPRequest... reqs) {
		int count = reqs.length;
		long totalSize = 0;
		for (int i = 0; i < count; i++) {
			// response keeps whatever the last call returned; it is null after a network or parse
			// failure, which onPostExecute treats as an error.
			response = requestPlan(reqs[0]);
		}
		return totalSize;
	}
	
	@Override
	protected void onPostExecute(Long result) {
		
		// A null response, a null plan or an empty itinerary list all lead to the error callback.
		if(response!=null && response.getPlan()!=null && !response.getPlan().itinerary.isEmpty()){
			
			ArrayList<TripStep[]> trips = new ArrayList<TripStep[]>();
			ArrayList<TripSummary> summaryList = new ArrayList<TripSummary>();
			
			for(int i=0;i<response.getPlan().itinerary.size();i++){
				
				// Collects one token per recognised leg with a trailing ';'. For example,
				// "WALK;BUS-24;WALK;" is trimmed below to "WALK;BUS-24;WALK".
				String tripSequence = "";
				
				List<Leg> legs = response.getPlan().itinerary.get(i).legs;
				ArrayList<TripStep> currentTrip = new ArrayList<TripStep>();
				List<GeoPoint> tripGeometry = new ArrayList<GeoPoint>();

				TripStart ts = new TripStart();
				TripSummary tripSum = new TripSummary();

				// An itinerary without legs adds nothing to trips, but a summary is still added to
				// summaryList below, so the two lists can differ in length.
				if(!legs.isEmpty()){

					int position = 0;
					Leg firstLeg = legs.get(0);

					ts.setStartTime(response.getPlan().itinerary.get(i).startTime);
					ts.setArrivalTime(response.getPlan().itinerary.get(i).endTime);
					ts.setTotalTransfer(response.getPlan().itinerary.get(i).transfers);
					ts.setTotalDuration(response.getPlan().itinerary.get(i).duration);
					ts.setGeoPoint(firstLeg.from.lat, firstLeg.from.lon);
					// The start step takes position 0, and each leg step takes the next position.
					currentTrip.add(new TripStep(TripStep.STEP_TYPE_START, position, ts));
					position++;

					for(Leg leg: legs){
						// Legs with any other mode add no step, but their geometry is still
						// appended after this chain.
						if(leg.mode.equals("WALK")){

							tripSequence+="WALK;";
							WalkStep ws = new WalkStep();
							ws.setToName(leg.to.name);
							ws.setFromName(leg.from.name);
							ws.setDuration(leg.duration);
							ws.setGeoPoint(leg.from.lat, leg.from.lon);
							ws.setDistance(leg.distance);
							currentTrip.add(new TripStep(TripStep.STEP_TYPE_WALK, position, ws));
							position++;

						} else if(leg.mode.equals("SUBWAY")){

							ts.setIsRegularFare(true);
							tripSequence+="SUBWAY-"+leg.route+";";
							SubwayStep ss = new SubwayStep();
							ss.setFromName(leg.from.name);
							ss.setMetroLineCode(leg.route);
							ss.setToName(leg.to.name);
							ss.setDuration(leg.duration);
							ss.setDirection(leg.headsign);
							ss.setGeoPoint(leg.from.lat, leg.from.lon);
							ss.setStartTime(leg.startTime);
							ss.setEndTime(leg.endTime);

							// Subway fares are always recorded under the "STM" id, not the leg's
							// own agencyId.
							tripSum.addFareForAgencyId("STM", false);
							
							currentTrip.add(new TripStep(TripStep.STEP_TYPE_SUBWAY, position, ss));
							position++;

						} else if(leg.mode.equals("RAIL")){
							tripSequence+="TRAIN;";
							TrainStep trs = new TrainStep();

							trs.setFromName(leg.from.name);
							
							tripSum.addFareForAgencyId(leg.agencyId, false);
							
							trs.setMetroLineCode(leg.route);
							trs.setToName(leg.to.name);
							trs.setDuration(leg.duration);
							trs.setDirection(leg.headsign);
							trs.setGeoPoint(leg.from.lat, leg.from.lon);
							trs.setStartTime(leg.startTime);
							trs.setEndTime(leg.endTime);

							currentTrip.add(new TripStep(TripStep.STEP_TYPE_TRAIN, position, trs));
							position++;

						}else if(leg.mode.equals("BUS")){

							BusStep bs = new BusStep();
							
							tripSequence+="BUS-"+leg.route+";";

							bs.setAgencyId(leg.agencyId);
							bs.setStartTime(leg.startTime);
							bs.setEndTime(leg.endTime);
							bs.setFromStopCode(leg.from.stopId.getId(),activity.getParent());
							bs.setToStopCode(leg.to.stopId.getId(),activity.getParent());
							bs.setGeoPoint(leg.from.lat, leg.from.lon);
							bs.setFromName(leg.from.name);
							bs.setRouteName(leg.route);
							
							// The start step's TripStart is updated for bus legs. Route "747"
							// marks it non-regular and passes true to the summary's fare call;
							// every other route passes false.
							TripStart startContent = ((TripStart) currentTrip.get(0).getContent());
							if(leg.route.equalsIgnoreCase("747")){
								startContent.setIsRegularFare(false);
								tripSum.addFareForAgencyId(leg.agencyId, true);
							} else {
								startContent.setIsRegularFare(true);
								tripSum.addFareForAgencyId(leg.agencyId, false);
							}
							
							// ts refers to the same TripStart again, so the totalFare read when
							// filling the summary comes from this object.
							ts = startContent;
							
							// The start step is replaced at index 0 with a new TripStep at
							// position 0 wrapping the updated TripStart, so the step order is
							// unchanged.
							currentTrip.remove(0);
							
							currentTrip.add(0, new TripStep(TripStep.STEP_TYPE_START, 0, ts));
							
							bs.setRouteDirection(leg.headsign);
							bs.setToName(leg.to.name);
							
							bs.setDuration(leg.duration);

							currentTrip.add(new TripStep(TripStep.STEP_TYPE_BUS, position, bs));
							position++;
							
						}
						// Each leg's encoded polyline is decoded and appended in leg order, giving
						// one continuous path for the map.
						List<GeoPoint> points = MapUtils.decodePoly(leg.legGeometry.getPoints());
						tripGeometry.addAll(points);
					}

					TripEnd te = new TripEnd();
					te.setArrivalTime(response.getPlan().itinerary.get(i).endTime);
					// The end marker uses the destination of the last leg.
					te.setGeoPoint(response.getPlan().itinerary.get(i).legs.get(legs.size()-1).to.lat, response.getPlan().itinerary.get(i).legs.get(legs.size()-1).to.lon);
					te.setToPlace(response.getPlan().itinerary.get(i).legs.get(legs.size()-1).to.name);
					currentTrip.add(new TripStep(TripStep.STEP_TYPE_END, position, te));
					
					trips.add(currentTrip.toArray(new TripStep[currentTrip.size()]));

				}

				if(tripSequence.length()>0){
					tripSequence=tripSequence.substring(0, tripSequence.length()-1);
				}
				tripSum.setTripSequence(tripSequence);
				tripSum.setStartTime(response.getPlan().itinerary.get(i).startTime);
				tripSum.setEndTime(response.getPlan().itinerary.get(i).endTime);
				tripSum.setTripPath(tripGeometry);
				tripSum.setTripDuration(response.getPlan().itinerary.get(i).duration);
				tripSum.setTransfersCount(response.getPlan().itinerary.get(i).transfers);
				// The summary's fare total is copied from the trip's TripStart.
				tripSum.totalFare = ts.totalFare;
				summaryList.add(tripSum);
			}
			
			activity.setupStepsPannel(trips,summaryList);
			
		} else {
			
			activity.tripRequestReturnError();
			
		}
	}

	private Response requestPlan(OTPRequest request){

		// A new client is created per request, and its connection manager is shut down in finally
		// on both success and failure.
		HttpClient client = new DefaultHttpClient();
		String result = null;
		try {
			// XML is requested because the body is parsed with the Simple XML Persister below.
			result = Http.get(request.getRequest()).use(client)
					.header("Accept", "application/xml")
					.header("Keep-Alive","timeout=60, max=100")
					.charset("UTF-8")
					.followRedirects(true)
					.asString();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} finally {
			// One client per request: its connections go with it.
			client.getConnectionManager().shutdown();
		}
		Serializer serializer = new Persister();
		Response response = null;
		try {

			// Any parse exception yields null, which onPostExecute reports through
			// tripRequestReturnError.
			response = serializer.read(Response.class, result);
			if(response==null){
				response=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			response=null;
		}
		return response;
	}
}
