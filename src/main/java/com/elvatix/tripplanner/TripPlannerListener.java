/*
 * Callbacks for trip-planning events; TripPlannerEngine calls onSwapDepartureWithDestination and
 * onReset after changing its shared endpoints.
 */
package com.elvatix.tripplanner;

public interface TripPlannerListener 
{
	public void onSubmit();
	public void onErrorReturned();
	public void onTripReceivedWithSuccess();
	public void onSwapDepartureWithDestination(String fromDepartureAddress, String toDestinationAddress);
	public void onReset();
	public void onTripCancelled();
}
