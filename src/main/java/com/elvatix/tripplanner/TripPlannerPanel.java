/*
 * A LinearLayout that adds no behaviour; its two constructors let it be built in code or inflated
 * from XML.
 */
package com.elvatix.tripplanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TripPlannerPanel extends LinearLayout
{

	public TripPlannerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TripPlannerPanel(Context context) {
		super(context);
	}	
}
