// Stand-in for the OpenTripPlanner 0.x API model (org.opentripplanner.api), written for this build:
// a Simple XML client model of the trip planner's XML answer, holding only what the app reads.
package org.opentripplanner.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * &lt;itinerary&gt;. Times are kept as sent (xsd:dateTime, e.g. 2025-01-10T08:00:00-05:00);
 * duration is in milliseconds.
 */
@Root(name = "itinerary", strict = false)
public class Itinerary {

	@Element(required = false)
	public long duration;

	@Element(required = false)
	public String startTime;

	@Element(required = false)
	public String endTime;

	@Element(required = false)
	public int transfers;

	@ElementList(name = "legs", entry = "leg", required = false)
	public List<Leg> legs = new ArrayList<Leg>();

	public Itinerary() {
	}
}
