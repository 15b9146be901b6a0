// Stand-in for the OpenTripPlanner 0.x API model (org.opentripplanner.api), written for this build:
// a Simple XML client model of the trip planner's XML answer, holding only what the app reads.
package org.opentripplanner.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * &lt;stopId&gt;&lt;agencyId&gt;STM&lt;/agencyId&gt;&lt;id&gt;..&lt;/id&gt;&lt;/stopId&gt;; only the id is read.
 */
@Root(name = "stopId", strict = false)
public class AgencyAndId {

	@Element(required = false)
	private String id;

	public AgencyAndId() {
	}

	public String getId() {
		return id;
	}
}
