/*
 * Fills a popup panel for one walking leg with a "walk to" line and a duration-plus-distance line,
 * in French or English according to CfgManager.LOCALE. The constructors only pass through to
 * RelativeLayout. init must run after the child views with ids duration and walkTo exist, and it
 * reads WalkStep fields that its setters have already formatted.
 */
package com.elvatix.otp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.stm.R;
import com.elvatix.utils.FontsManager;

public class WalkStepView extends RelativeLayout{
	
	private TextView durationTextView;
	private TextView walkTo; 
	private String locale;
	
	public WalkStepView(Context context){
		super(context);
	}
	
	public WalkStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WalkStepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}

	public void init(WalkStep walkStep){
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.popup_frame));
		locale = CfgManager.LOCALE;
		durationTextView = (TextView) this.findViewById(R.id.duration);
		durationTextView.setTextColor(Color.WHITE);
		durationTextView.setTypeface(FontsManager.getBoldFont());
		
		walkTo = (TextView) this.findViewById(R.id.walkTo);
		walkTo.setTextColor(Color.WHITE);
		walkTo.setTypeface(FontsManager.getBoldFont());
		
		// Only "fr", in any letter case, selects French; every other locale value gets English.
		if(locale.equalsIgnoreCase("fr")){
			walkTo.setText("Marcher jusqu'à "+walkStep.toName);
			// The distance already carries its parentheses and unit from WalkStep.setDistance, so
			// a 400.4 m leg ends with "(400 m)".
			durationTextView.setText("Environ "+walkStep.duration+" "+walkStep.distance);
		}
		else{
			walkTo.setText("Walk to "+walkStep.toName);
			durationTextView.setText("About "+walkStep.duration +" "+walkStep.distance);
		}
	}
}
