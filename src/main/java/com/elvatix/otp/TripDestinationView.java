/*
 * A RelativeLayout subclass with the three standard view constructors, so it can be created from
 * code or inflated from an XML layout.
 */
package com.elvatix.otp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TripDestinationView extends RelativeLayout {

	public TripDestinationView(Context context) {
		super(context);
	}

	public TripDestinationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TripDestinationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(){
	}	
	
	
}
