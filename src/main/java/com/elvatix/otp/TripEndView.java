/*
 * Fills the final popup card of an itinerary from a TripEnd: destination title, arrival time and a
 * scrolling hint about swiping back to earlier steps. init reads child TextViews by id, so it must
 * run after the layout is inflated. All wording switches between French and English on
 * CfgManager.LOCALE, where only "fr" in any case selects French.
 */
package com.elvatix.otp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.stm.R;
import com.elvatix.utils.FontsManager;

public class TripEndView extends RelativeLayout {
	private TextView destinationTitle;
	private TextView arrivalTitle;
	private TextView arrivalTime;
	private TextView navigationInstruction;
	public TripEndView(Context context) {
		super(context);
	}

	public TripEndView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TripEndView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public void init(TripEnd te){
		setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_frame));		
		
		destinationTitle = (TextView) findViewById(R.id.destinationTitle);
		destinationTitle.setTextColor(Color.WHITE);
		destinationTitle.setTypeface(FontsManager.getBoldFont());
		destinationTitle.setTextSize(17);
		destinationTitle.setMaxLines(2);
		destinationTitle.setEllipsize(TruncateAt.END);
		// te.toPlace must be non-null here because toLowerCase is called on it; TripEnd starts it
		// as an empty string.
		String myPlaceName = te.toPlace;
		
		// Names containing "path" or "road" in any case are replaced by a generic end-of-trip
		// label, so "Road 12" or "Pathway" both show "End of trip" in English. The second check
		// cannot match an already replaced label, since neither label contains "road".
		if(myPlaceName.toLowerCase().contains("path")){
			if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
				myPlaceName = "Fin du trajet";
			else
				myPlaceName = "End of trip";
		} else {
			myPlaceName = te.toPlace;
		}
		
		if(myPlaceName.toLowerCase().contains("road") ){
			if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
				myPlaceName = "Fin du trajet";
			else
				myPlaceName = "End of trip";
		}
		
		destinationTitle.setText(myPlaceName);
		
		
		arrivalTitle = (TextView) findViewById(R.id.endTitle);
		arrivalTitle.setTypeface(FontsManager.getBoldFont());
		
		
		arrivalTime = (TextView) findViewById(R.id.endTime);
		arrivalTime.setTypeface(FontsManager.getBoldFont());
		arrivalTime.setTextColor(Color.WHITE);
		
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
			arrivalTitle.setText("Arrivée:");
		else
			arrivalTitle.setText("Arrive: ");
		
		arrivalTime.setText(te.endTime);
		
		
		navigationInstruction = (TextView) findViewById(R.id.navigationInstruction);
		navigationInstruction.setTypeface(FontsManager.getRegularFont());
		navigationInstruction.setTextColor(Color.WHITE);
		navigationInstruction.setTextSize(9);
		navigationInstruction.setSingleLine(true);
		navigationInstruction.setMarqueeRepeatLimit(10);
		navigationInstruction.setEllipsize(TruncateAt.MARQUEE);
		// A MARQUEE ellipsize scrolls only while the TextView is selected, so this call starts the
		// hint moving; it repeats ten times.
		navigationInstruction.setSelected(true);
		
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
			navigationInstruction.setText("Glisser un doigt à droite pour naviguer les étapes précédentes...");
		else
			navigationInstruction.setText("Swipe right for navigate the previous steps...");
		
	}
}
