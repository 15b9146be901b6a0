// Stand-in for the OpenTripPlanner 0.x API model (org.opentripplanner.api), written for this build:
// a Simple XML client model of the trip planner's XML answer, holding only what the app reads.
package org.opentripplanner.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * &lt;from&gt; or &lt;to&gt; of a leg: name, stopId (transit stops only), lat and lon in degrees.
 */
@Root(strict = false)
public class Place {

	@Element(required = false)
	public String name;

	@Element(required = false)
	public AgencyAndId stopId;

	@Element(required = false)
	public double lon;

	@Element(required = false)
	public double lat;

	public Place() {
	}
}
