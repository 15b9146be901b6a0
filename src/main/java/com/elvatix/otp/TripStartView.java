/*
 * Fills a popup panel with the opening card of a trip: a swipe hint, the total fare, the sequence
 * of trip modes, the start-to-arrival time range and the duration. The three constructors only
 * pass their arguments to RelativeLayout, and nothing is shown until init is called. init looks up
 * existing child views by id, so it must run after the panel's children exist. The fare text comes
 * from TripSummary.getTotalFares, the times and duration from TripStart, and the sequence string
 * is passed on to TripSequenceLayout.
 */
package com.elvatix.otp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.stm.R;
import com.elvatix.utils.FontsManager;

public class TripStartView extends RelativeLayout{
	private TextView tripInstruction;
	private TextView fareTextView;
	private TextView startTimeTextView;
	private TextView durationTextView;
	
	public TripStartView(Context context){
		super(context);
	}
	
	public TripStartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TripStartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}

	/**
	 * Each findViewById here returns null when no child has that id, and the setter call that
	 * follows then throws a NullPointerException.
	 */
	public void init(TripStart tripStart, TripSummary tripSummary, String tripSequence, Activity activity){
		
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.popup_frame));
		
		tripInstruction = (TextView) this.findViewById(R.id.tripInstruction);
		tripInstruction.setTypeface(FontsManager.getRegularFont());
		tripInstruction.setTextColor(Color.WHITE);
		tripInstruction.setTextSize(9);
		tripInstruction.setSingleLine(true);
		// A single line with marquee ellipsizing keeps a long hint on one row instead of wrapping
		// it.
		tripInstruction.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Only "fr", in any letter case, selects French; every other locale value gets the English
		// hint.
		if(!(CfgManager.LOCALE).equalsIgnoreCase("fr")){
			tripInstruction.setText("Swipe left for navigate the steps...");
		}
		else{
			tripInstruction.setText("Glisser un doigt à gauche pour naviguer les étapes");
		}
		//Trip Cost
		fareTextView = (TextView) this.findViewById(R.id.tripCost);		
		fareTextView.setTypeface(FontsManager.getBoldFont());
		fareTextView.setTextColor(Color.WHITE);
		// getTotalFares returns an empty string when any agency fare is inexact, so this field can
		// be left blank.
		fareTextView.setText(tripSummary.getTotalFares());
		
		//Trip Sequence
		TripSequenceLayout sequenceLayout = (TripSequenceLayout) this.findViewById(R.id.sequenceLayout);
		sequenceLayout.initWithTripSequence(tripSequence,activity,true);
		
		//Trip startTime 
		startTimeTextView = (TextView)this.findViewById(R.id.startTime);
		startTimeTextView.setTypeface(FontsManager.getBoldFont());
		startTimeTextView.setTextColor(Color.WHITE);
		startTimeTextView.setTextSize(17);
		// The time strings are joined exactly as TripStart holds them, with no reformatting.
		startTimeTextView.setText(tripStart.startTime + " - " + tripStart.arrivalTime);
		
		//Trip duration 
		durationTextView = (TextView)this.findViewById(R.id.tripDuration);
		durationTextView.setTypeface(FontsManager.getBoldFont());
		durationTextView.setTextColor(Color.WHITE);
		durationTextView.setText("(" + tripStart.totalDuration + ")");
	}
	
	
	
}
