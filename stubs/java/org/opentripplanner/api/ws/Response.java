// Stand-in for the OpenTripPlanner 0.x API model (org.opentripplanner.api), written for this build:
// a Simple XML client model of the trip planner's XML answer, holding only what the app reads.
package org.opentripplanner.api.ws;

import org.opentripplanner.api.model.TripPlan;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The planner's answer, &lt;response&gt;. When no trip is found the server sends an &lt;error&gt;
 * and no &lt;plan&gt;; getPlan() is then null. Other children are ignored.
 */
@Root(name = "response", strict = false)
public class Response {

	@Element(name = "plan", required = false)
	private TripPlan plan;

	public Response() {
	}

	public TripPlan getPlan() {
		return plan;
	}
}
