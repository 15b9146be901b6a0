// Stand-in for the OpenTripPlanner 0.x API model (org.opentripplanner.api), written for this build:
// a Simple XML client model of the trip planner's XML answer, holding only what the app reads.
package org.opentripplanner.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;plan&gt;: its &lt;itineraries&gt; list of &lt;itinerary&gt; (empty if absent).
 */
@Root(name = "plan", strict = false)
public class TripPlan {

	@ElementList(name = "itineraries", entry = "itinerary", required = false)
	public List<Itinerary> itinerary = new ArrayList<Itinerary>();

	public TripPlan() {
	}
}
