/*
 * Fills a popup card describing one train leg of a trip from a TrainStep. The card must already
 * contain the child TextViews that init looks up by id, so init has to run after the layout is
 * inflated; the constructors only pass through to RelativeLayout. init styles each label with
 * FontsManager fonts and picks French or English wording from CfgManager.LOCALE. It keeps
 * references to the labels in fields.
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

public class TrainStepView extends RelativeLayout {
	private TextView metroStationIdentifier;
	private TextView metroLineIdentifier;
	private TextView startTime;
	private TextView startFrom;
	private TextView endTime;
	private TextView endTo;
	private TextView stepDuration;
	public TrainStepView(Context context) {
		super(context);
	}

	public TrainStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrainStepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Every lookup goes through findViewById, so a missing id yields null and fails on the first
	 * setter. step.trainName and step.direction are dereferenced directly and must be non-null.
	 */
	public void init(TrainStep step){
		setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_frame));
		((TextView)findViewById(R.id.startTitle)).setTypeface(FontsManager.getBoldFont());
		((TextView)findViewById(R.id.endTitle)).setTypeface(FontsManager.getBoldFont());
		
		metroStationIdentifier = (TextView) findViewById(R.id.metroStationIdentifier);
		metroStationIdentifier.setTextColor(Color.WHITE);
		metroStationIdentifier.setTypeface(FontsManager.getBoldFont());
		metroStationIdentifier.setSingleLine(true);
		metroStationIdentifier.setEllipsize(TruncateAt.END);
		metroStationIdentifier.setTextSize(17);
		// Only the locale "fr", in any case, selects French; every other value falls back to
		// English. For example, fromName "Central" shows "Gare Central" in French and "Central
		// station" otherwise.
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
			((TextView)findViewById(R.id.startTitle)).setText("Départ:");
			((TextView)findViewById(R.id.endTitle)).setText("Arrivée:");
			metroStationIdentifier.setText("Gare " + step.fromName);
		}
		else{
			((TextView)findViewById(R.id.startTitle)).setText("Depart:");
			((TextView)findViewById(R.id.endTitle)).setText("Arrive: ");
			metroStationIdentifier.setText(step.fromName + " station");
		}
		metroLineIdentifier = (TextView) findViewById(R.id.metroLineIdentifier);
		metroLineIdentifier.setTextColor(Color.WHITE);
		metroLineIdentifier.setTypeface(FontsManager.getBoldFont());
		metroLineIdentifier.setSingleLine(true);
		metroLineIdentifier.setEllipsize(TruncateAt.END);
		metroLineIdentifier.setTextSize(16);
		
		// Maps a short line code, matched ignoring case, to a full line name. A code outside these
		// five leaves the label with whatever text the layout gave it.
		if(step.trainName.equalsIgnoreCase("BL")){
			metroLineIdentifier.setText("Blainville-St-Jérôme");
		} else if(step.trainName.equalsIgnoreCase("DM")){
			metroLineIdentifier.setText("Deux-Montagnes");
		}else if(step.trainName.equalsIgnoreCase("DRIG")){
			metroLineIdentifier.setText("Vaudreuil-Hudson");
		}else if(step.trainName.equalsIgnoreCase("STH")){
			metroLineIdentifier.setText("Mont-Saint-Hilaire");
		}else if(step.trainName.equalsIgnoreCase("DEL")){
			metroLineIdentifier.setText("Candiac");
		}

		startTime = (TextView) findViewById(R.id.startTime);
		startTime.setTextColor(Color.WHITE);
		startTime.setText(step.startTime);
		startTime.setTypeface(FontsManager.getBoldFont());
				
		startFrom = (TextView) findViewById(R.id.startFrom);
		startFrom.setTextColor(Color.WHITE);
		startFrom.setMaxLines(2);
		startFrom.setEllipsize(TruncateAt.END);
		startFrom.setTypeface(FontsManager.getRegularFont());
		// replace removes every occurrence of "Direction ", so "Direction Candiac" becomes "Train
		// towards Candiac" in English or "Train direction Candiac" in French.
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
		startFrom.setText("Train direction "+step.direction.replace("Direction ", ""));
		else
			startFrom.setText("Train towards "+step.direction.replace("Direction ", ""));

		endTime = (TextView) findViewById(R.id.endTime);
		endTime.setTextColor(Color.WHITE);
		endTime.setText(step.endTime);
		endTime.setTypeface(FontsManager.getBoldFont());

		endTo = (TextView) findViewById(R.id.endTo);
		endTo.setTextColor(Color.WHITE);
		endTo.setText(step.toName);
		endTo.setTypeface(FontsManager.getRegularFont());
		endTo.setMaxLines(1);
		endTo.setMarqueeRepeatLimit(-1);
		endTo.setEllipsize(TruncateAt.END);
		
		stepDuration = (TextView) findViewById(R.id.stepDuration);
		stepDuration.setTypeface(FontsManager.getBoldFont());
		// The duration string is shown as given, wrapped in parentheses: "25 min" becomes "(25
		// min)".
		stepDuration.setText("("+step.duration+")");
		
	}

}
