// Stand-in for the OpenTripPlanner 0.x API model (org.opentripplanner.api), written for this build:
// a Simple XML client model of the trip planner's XML answer, holding only what the app reads.
package org.opentripplanner.api.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * &lt;leg mode=".." route=".." headsign=".." agencyId=".."&gt;: mode is WALK, BUS, SUBWAY, RAIL...
 * Times are kept as sent (xsd:dateTime); duration is in milliseconds, distance in metres.
 */
@Root(name = "leg", strict = false)
public class Leg {

	@Attribute(required = false)
	public String mode;

	@Attribute(required = false)
	public String route;

	@Attribute(required = false)
	public String headsign;

	@Attribute(required = false)
	public String agencyId;

	@Element(required = false)
	public String startTime;

	@Element(required = false)
	public String endTime;

	@Element(required = false)
	public long duration;

	@Element(required = false)
	public double distance;

	@Element(required = false)
	public Place from;

	@Element(required = false)
	public Place to;

	@Element(required = false)
	public EncodedPolylineBean legGeometry;

	public Leg() {
	}
}
