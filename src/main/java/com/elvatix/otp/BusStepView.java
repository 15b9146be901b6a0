/*
 * Fills a bus-leg popup from a BusStep. Once the layout's child views exist, init looks each one
 * up by id and sets its text, white color and bold or regular font. The route label and stop codes
 * come straight from the BusStep, and the start and end titles follow CfgManager.LOCALE. STM
 * routes numbered 300 to 399 get the night bus icon.
 */
package com.elvatix.otp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.stm.R;
import com.elvatix.transitobj.Bus;
import com.elvatix.utils.FontsManager;

public class BusStepView extends RelativeLayout
{

	private TextView	stepDuration, busLineIdentifier, startTime, startFrom, endTime, endTo;

	public BusStepView(Context context)
	{
		super(context);

	}

	public BusStepView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public BusStepView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after the child views are inflated into this layout, since every findViewById here
	 * searches this view; a missing id gives null and then a NullPointerException.
	 */
	public void init(BusStep bs)
	{
		
		// Set the popup frame as the background of this bus step view.
		setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_frame));
				
		// Set up the text time duration for the full bus step
		stepDuration = (TextView) findViewById(R.id.stepDuration);
		stepDuration.setTypeface(FontsManager.getBoldFont());
		stepDuration.setText("(" + bs.duration + ")");

		busLineIdentifier = (TextView) findViewById(R.id.busIdentifier);
		busLineIdentifier.setTextColor(Color.WHITE);
		busLineIdentifier.setTypeface(FontsManager.getBoldFont());		
		busLineIdentifier.setMaxLines(1);
		busLineIdentifier.setEllipsize(TextUtils.TruncateAt.END);
		busLineIdentifier.setTextSize(17);

		// STM labels append Bus.getSmallDirection of the direction letter; other agencies use
		// getSmallDirectionCleanText instead.
		if(bs.agencyId.equalsIgnoreCase("STM"))
		{
			busLineIdentifier.setText(bs.routeName + Bus.getSmallDirection(bs.direction));

			// For STM, routeName must parse as an integer or Integer.valueOf throws
			// NumberFormatException. For example, "355" falls in 300 to 399 and swaps in the night
			// icon, while "55" keeps the layout's own image.
			if((Integer.valueOf(bs.routeName).intValue() > 299 && Integer.valueOf(bs.routeName).intValue() < 400)) // Night bus
			{
		        ImageView busImage = (ImageView) findViewById(R.id.busImage);
		        busImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bus_nuit));
			}
		}
		else
		{
			busLineIdentifier.setText((bs.routeName + Bus.getSmallDirectionCleanText(bs.direction)));
		}

		((TextView) findViewById(R.id.startStopCode)).setText("[" + bs.fromStopCode + "]");
		((TextView) findViewById(R.id.endStopCode)).setText("[" + bs.toStopCode + "]");
		(( TextView)findViewById(R.id.startStopCode)).setTextColor(Color.WHITE);
		(( TextView)findViewById(R.id.endStopCode)).setTextColor(Color.WHITE);
		(( TextView)findViewById(R.id.startStopCode)).setTypeface(FontsManager.getRegularFont());
		(( TextView)findViewById(R.id.endStopCode)).setTypeface(FontsManager.getRegularFont());

		startTime = (TextView) findViewById(R.id.startTime);
		startTime.setTextColor(Color.WHITE);
		startTime.setText(bs.startTime);
		startTime.setTypeface(FontsManager.getBoldFont());
		
		startFrom = (TextView) findViewById(R.id.startFrom);
		startFrom.setTextColor(Color.WHITE);
		startFrom.setSingleLine(true);
		startFrom.setEllipsize(TextUtils.TruncateAt.END); 
		startFrom.setTypeface(FontsManager.getRegularFont());
		startFrom.setText(bs.fromName);

		((TextView) findViewById(R.id.startTitle)).setTypeface(FontsManager.getBoldFont());
		((TextView) findViewById(R.id.endTitle)).setTypeface(FontsManager.getBoldFont());

		// Titles are chosen on each init call from the current locale; "fr" is matched ignoring
		// case, and any other value gets English.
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
		
		endTime = (TextView) findViewById(R.id.endTime);
		endTime.setTextColor(Color.WHITE);
		endTime.setText(bs.endTime);
		endTime.setTypeface(FontsManager.getBoldFont());
		
		endTo = (TextView) findViewById(R.id.endTo);
		endTo.setTextColor(Color.WHITE);
		endTo.setSingleLine(true);
		endTo.setEllipsize(TextUtils.TruncateAt.END);
		endTo.setText(bs.toName);
		endTo.setTypeface(FontsManager.getRegularFont());
	}
		
}
