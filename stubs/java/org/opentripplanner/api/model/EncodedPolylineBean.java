// Stand-in for the OpenTripPlanner 0.x API model (org.opentripplanner.api), written for this build:
// a Simple XML client model of the trip planner's XML answer, holding only what the app reads.
package org.opentripplanner.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * &lt;legGeometry&gt;&lt;points&gt;(encoded polyline)&lt;/points&gt;...&lt;/legGeometry&gt;.
 */
@Root(name = "legGeometry", strict = false)
public class EncodedPolylineBean {

	@Element(required = false)
	private String points;

	public EncodedPolylineBean() {
	}

	public String getPoints() {
		return points;
	}
}
