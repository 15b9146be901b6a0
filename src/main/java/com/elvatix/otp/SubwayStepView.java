/*
 * Fills a metro-leg popup from a SubwayStep by looking up each child view of this layout by id and
 * setting its text, color and font. The header shows the boarding station, and the line label
 * takes its color from MetroLine for the line code. The start row shows the direction. The titles
 * and the direction prefix follow CfgManager.LOCALE.
 */
package com.elvatix.otp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.stm.R;
import com.elvatix.transitobj.MetroLine;
import com.elvatix.utils.FontsManager;

public class SubwayStepView extends RelativeLayout
{

	private TextView	stepDuration, metroLineIdentifier, startTime, metroStationIdentifier, endTime, endTo, startFrom;

	public SubwayStepView(Context context)
	{
		super(context);

	}

	public SubwayStepView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public SubwayStepView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after the layout's children are inflated; a missing id gives null and then a
	 * NullPointerException.
	 */
	public void init(SubwayStep ss)
	{
		// Set the popup frame as the background of this metro step view.
		setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_frame));
		
		((TextView) findViewById(R.id.startTitle)).setTypeface(FontsManager.getBoldFont());
		((TextView) findViewById(R.id.endTitle)).setTypeface(FontsManager.getBoldFont());

		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
		{
			((TextView) findViewById(R.id.startTitle)).setText("Départ:");

			((TextView) findViewById(R.id.endTitle)).setText("Arrivée:");
		}
		else
		{
			((TextView) findViewById(R.id.startTitle)).setText("Depart:");

			((TextView) findViewById(R.id.endTitle)).setText("Arrive: ");
		}

		metroStationIdentifier = (TextView) findViewById(R.id.metroStationIdentifier);
		metroStationIdentifier.setTextColor(Color.WHITE);
		metroStationIdentifier.setTypeface(FontsManager.getBoldFont());		
		metroStationIdentifier.setSingleLine(true);
		metroStationIdentifier.setEllipsize(TextUtils.TruncateAt.END);
		metroStationIdentifier.setTextSize(17);
		// The boarding station name goes in this header, so the start row below shows the
		// direction rather than fromName.
		metroStationIdentifier.setText(ss.fromName);
		
		metroLineIdentifier = (TextView) findViewById(R.id.metroLineIdentifier);
		// The color comes from the numeric code, while the text is the localized name set by
		// SubwayStep.setMetroLineCode; a code with no name shows empty text.
		metroLineIdentifier.setTextColor(MetroLine.getColorForLineId(ss.metroLineCode));
		metroLineIdentifier.setTypeface(FontsManager.getBoldFont());		
		metroLineIdentifier.setSingleLine(true);
		metroLineIdentifier.setEllipsize(TextUtils.TruncateAt.END);
		metroLineIdentifier.setTextSize(16);
		metroLineIdentifier.setText(ss.metroLineName);

		startTime = (TextView) findViewById(R.id.startTime);
		startTime.setTextColor(Color.WHITE);
		startTime.setText(ss.startTime);
		startTime.setTypeface(FontsManager.getBoldFont());

		startFrom = (TextView) findViewById(R.id.startFrom);
		startFrom.setTextColor(Color.WHITE);
		startFrom.setMaxLines(2);
		startFrom.setEllipsize(TextUtils.TruncateAt.END); 
		startFrom.setTypeface(FontsManager.getRegularFont());
		// A headsign "X" reads "direction X" when the locale is "fr" and "towards X" otherwise.
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
			startFrom.setText("direction " + ss.direction);
		else
			startFrom.setText("towards " + ss.direction);

		endTime = (TextView) findViewById(R.id.endTime);
		endTime.setTextColor(Color.WHITE);
		endTime.setText(ss.endTime);
		endTime.setTypeface(FontsManager.getBoldFont());

		endTo = (TextView) findViewById(R.id.endTo);
		endTo.setTextColor(Color.WHITE);
		endTo.setText(ss.toName);
		endTo.setTypeface(FontsManager.getRegularFont());
		endTo.setMaxLines(1);
		endTo.setMarqueeRepeatLimit(-1);
		endTo.setEllipsize(TextUtils.TruncateAt.END);

		// Set up the text time duration for the full metro step
		stepDuration = (TextView) findViewById(R.id.stepDuration);
		stepDuration.setTypeface(FontsManager.getBoldFont());
		stepDuration.setText("(" + ss.duration + ")");
	}
}
