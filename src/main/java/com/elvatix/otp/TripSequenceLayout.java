/*
 * Draws a trip's legs as rows of small icons joined by arrow images. initWithTripSequence splits a
 * semicolon-separated string into tokens, then builds the rows with formatForWhiteMode or format,
 * which share one algorithm. Each token recognized as WALK, SUBWAY, TRAIN or BUS adds an icon and
 * adds 20 to a running weight, and an arrow follows each item except the last. A row is appended
 * to this layout when the weight reaches the row limit or the tokens run out. The two builders
 * differ in row limit (80 versus 100), arrow drawable, bus label color and a few margins.
 */
package com.elvatix.otp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatix.stm.R;
import com.elvatix.transitobj.MetroLine;
import com.elvatix.utils.FontsManager;

public class TripSequenceLayout extends LinearLayout {

	private Activity	activity;
	private String[]	sequence	= new String[0];

	public TripSequenceLayout(Context ctx) {
		super(ctx);
	}

	public TripSequenceLayout(Context ctx, AttributeSet aset) {
		super(ctx, aset);
	}

	/**
	 * Stores the activity used as context for the child views, then builds the rows at once;
	 * sequence must be non-null. Views already in this layout are not removed, so a second call
	 * appends further rows.
	 */
	public void initWithTripSequence(String sequence, Activity activity, boolean whiteMode) {
		this.activity = activity;

		// An empty string keeps the previous array, which is empty at first. This matters because
		// "".split(";") would give one empty token; with an empty array neither builder adds
		// anything.
		if (sequence.length() > 0) {
			this.sequence = sequence.split(";");
		}

		if(whiteMode){
			formatForWhiteMode();
		}else{
			format();
		}
		
	}
	
	/**
	 * Closes a row at weight 80, so a row holds at most four recognized legs. Example
	 * "WALK;BUS-55;WALK;BUS-80;WALK;WALK": legs one to four bring the weight to 20, 40, 60 and 80,
	 * with arrows after the first three, and the row is added. Row two then opens with an arrow,
	 * takes the fifth leg, an arrow and the sixth leg, and is added because it holds the last
	 * token.
	 */
	private void formatForWhiteMode(){
		int cnt = 0, row=0, weightCnt=0;
		LinearLayout rowLayout = null;
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		rlp.setMargins(0, 0, 0, 0);
		for (String seq : sequence) {
			// Only the first row is created here; later rows are created when the previous one
			// closes. Until something recognized is added, each token recreates the first row, so
			// an arrow after a leading unrecognized token is dropped. A continued row opens with
			// an arrow whose left margin is 11 instead of 5.
			if (row == 0 && weightCnt == 0) {
				rowLayout = new LinearLayout(activity);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setLayoutParams(rlp);
			} else if (row > 0 && weightCnt == 0) {
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(15, 15);
				imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				imageParams.setMargins(11, 0, 5, 0);
				ImageView dotImage = new ImageView(activity);
				dotImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.fleche));
				dotImage.setLayoutParams(imageParams);
				rowLayout.addView(dotImage);
			}

			// Kinds are tested with contains in this order, so a token mentioning several kinds
			// takes the first match. A token matching none adds no icon and no weight, but it can
			// still be followed by an arrow.
			if (seq.contains("WALK")) {
				weightCnt += 20;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
				lp.setMargins(5, 0, 5, 0);
				LinearLayout walkLayout = new LinearLayout(activity);
				walkLayout.setOrientation(LinearLayout.HORIZONTAL);
				walkLayout.setLayoutParams(lp);
				walkLayout.setBackgroundColor(activity.getResources().getColor(R.color.stmblue));
				LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(20, 20);
				iLParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				iLParams.setMargins(5, 0, 0, 0);
				ImageView pietonImage = new ImageView(activity);
				pietonImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.pieton));
				pietonImage.setLayoutParams(iLParams);
				walkLayout.addView(pietonImage);
				rowLayout.addView(walkLayout);
			} else if (seq.contains("SUBWAY")) {
				weightCnt += 20;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
				lp.setMargins(5, 0, 5, 0);
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				LinearLayout metroLayout = new LinearLayout(activity);
				metroLayout.setOrientation(LinearLayout.HORIZONTAL);
				metroLayout.setLayoutParams(lp);
				// A SUBWAY token must carry an id after a hyphen: "SUBWAY-2" passes "2" to
				// MetroLine.getColorForLineId for the square's background. Without a hyphen, the
				// [1] index throws ArrayIndexOutOfBoundsException.
				metroLayout.setBackgroundColor(MetroLine.getColorForLineId(seq.split("-")[1]));
				LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(20, 20);
				iLParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				iLParams.setMargins(5, 0, 0, 0);
				ImageView metroImage = new ImageView(activity);
				metroImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.metro_seq));
				metroImage.setLayoutParams(iLParams);
				metroLayout.addView(metroImage);
				rowLayout.addView(metroLayout);
			} else if (seq.contains("TRAIN")) {
				weightCnt += 20;
				LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(32, 32);
				iLParams.gravity = Gravity.CENTER_VERTICAL;
				iLParams.setMargins(5, -1, 1, 0);
				ImageView trainImage = new ImageView(activity);
				trainImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.amt));
				trainImage.setLayoutParams(iLParams);
				rowLayout.addView(trainImage);
			} else if (seq.contains("BUS")) {
				weightCnt += 20;
				LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(32, 32);
				iLParams.gravity = Gravity.CENTER_VERTICAL;
				iLParams.setMargins(5, -1, 1, 0);
				ImageView busImage = new ImageView(activity);
				// The segment after the first hyphen must parse as an integer, or Integer.valueOf
				// throws NumberFormatException. Numbers from 300 to 399 get icon_bus_nuit and all
				// others get icon_bus, so "BUS-361" and "BUS-55" differ; the same text is shown as
				// the label beside the icon.
				if (Integer.valueOf(seq.split("-")[1]) > 299 && Integer.valueOf(seq.split("-")[1]) < 400) {
					busImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_bus_nuit));
				} else {
					busImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_bus));
				}
				busImage.setLayoutParams(iLParams);
				LinearLayout.LayoutParams busTVParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				busTVParams.gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM;
				busTVParams.setMargins(0, 0, 5, 0);
				TextView busIdentifier = new TextView(activity);
				busIdentifier.setTypeface(FontsManager.getBoldFont());
				busIdentifier.setTextColor(Color.WHITE);
				busIdentifier.setText(seq.split("-")[1]);
				busIdentifier.setLayoutParams(busTVParams);
				rowLayout.addView(busImage);
				rowLayout.addView(busIdentifier);
			}

			// No arrow follows the last token or a leg that fills the row; the next row's leading
			// arrow takes its place.
			if (cnt != (sequence.length - 1) && weightCnt != 80) {
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(15, 15);
				imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				imageParams.setMargins(5, 0, 5, 0);
				ImageView dotImage = new ImageView(activity);
				dotImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.fleche));
				dotImage.setLayoutParams(imageParams);
				rowLayout.addView(dotImage);
			}

			// A full row is attached and a fresh one started. If this was also the last token, the
			// fresh row is never attached, so no empty row trails; otherwise the last token
			// attaches the partial row below.
			if (weightCnt == 80) {
				addView(rowLayout);
				row++;
				weightCnt = 0;
				rowLayout = new LinearLayout(activity);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				// Later rows get their own params, so the rows already added keep their margins.
				rlp = new LinearLayout.LayoutParams(rlp);
				rlp.setMargins(5, 2, 0, 0);
				rowLayout.setLayoutParams(rlp);
			} else if (cnt==(sequence.length-1)) {
				addView(rowLayout);
			}
			cnt++;
		}

	}

	/**
	 * Same algorithm as formatForWhiteMode, but a row closes at 100, so it holds up to five
	 * recognized legs. Arrows use fleche_grise, and bus numbers take their color from the
	 * regular_text_color state list.
	 */
	private void format() {
		int cnt = 0, row = 0, weightCnt = 0;
		LinearLayout rowLayout = null;
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		rlp.setMargins(0, 0, 0, 0);
		for (String seq : sequence) {

			if (row == 0 && weightCnt == 0) {
				rowLayout = new LinearLayout(activity);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setLayoutParams(rlp);
			} else if (row > 0 && weightCnt == 0) {
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(15, 15);
				imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				imageParams.setMargins(11, 0, 5, 0);
				// A few children are built with the application context rather than the activity,
				// while every drawable still comes from the activity's resources.
				ImageView dotImage = new ImageView(activity.getApplicationContext());
				dotImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.fleche_grise));
				dotImage.setLayoutParams(imageParams);
				rowLayout.addView(dotImage);
			}

			if (seq.contains("WALK")) {
				weightCnt += 20;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
				lp.setMargins(5, 0, 5, 0);
				LinearLayout walkLayout = new LinearLayout(activity.getApplicationContext());
				walkLayout.setOrientation(LinearLayout.HORIZONTAL);
				walkLayout.setLayoutParams(lp);
				walkLayout.setBackgroundColor(activity.getResources().getColor(R.color.stmblue));
				LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(20, 20);
				iLParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				iLParams.setMargins(5, 0, 0, 0);
				ImageView pietonImage = new ImageView(activity);
				pietonImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.pieton));
				pietonImage.setLayoutParams(iLParams);
				walkLayout.addView(pietonImage);
				rowLayout.addView(walkLayout);
			} else if (seq.contains("SUBWAY")) {
				weightCnt += 20;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
				lp.setMargins(5, 0, 5, 0);
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				LinearLayout metroLayout = new LinearLayout(activity);
				metroLayout.setOrientation(LinearLayout.HORIZONTAL);
				metroLayout.setLayoutParams(lp);
				metroLayout.setBackgroundColor(MetroLine.getColorForLineId(seq.split("-")[1]));
				LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(20, 20);
				iLParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				iLParams.setMargins(5, 0, 0, 0);
				ImageView metroImage = new ImageView(activity);
				metroImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.metro_seq));
				metroImage.setLayoutParams(iLParams);
				metroLayout.addView(metroImage);
				rowLayout.addView(metroLayout);
			} else if (seq.contains("TRAIN")) {
				weightCnt += 20;
				LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(32, 32);
				iLParams.gravity = Gravity.CENTER_VERTICAL;
				iLParams.setMargins(5, 0, 5, 0);
				ImageView trainImage = new ImageView(activity);
				trainImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.amt));
				trainImage.setLayoutParams(iLParams);
				rowLayout.addView(trainImage);
			} else if (seq.contains("BUS")) {
				weightCnt += 20;
				LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(32, 32);
				iLParams.gravity = Gravity.CENTER_VERTICAL;
				iLParams.setMargins(5, -1, 1, 0);
				ImageView busImage = new ImageView(activity);
				if (Integer.valueOf(seq.split("-")[1]) > 299 && Integer.valueOf(seq.split("-")[1]) < 400) {
					busImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_bus_nuit));
				} else {
					busImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_bus));
				}
				busImage.setLayoutParams(iLParams);
				LinearLayout.LayoutParams busTVParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				busTVParams.gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM;
				busTVParams.setMargins(0, 0, 5, 0);
				TextView busIdentifier = new TextView(activity);
				busIdentifier.setTypeface(FontsManager.getBoldFont());
				busIdentifier.setTextColor(getResources().getColorStateList(R.drawable.regular_text_color));
				busIdentifier.setText(seq.split("-")[1]);
				busIdentifier.setLayoutParams(busTVParams);
				rowLayout.addView(busImage);
				rowLayout.addView(busIdentifier);
			}

			// This 100 must match the row-closing check below, or a full row would get a trailing
			// arrow or never close.
			if (cnt != (sequence.length - 1) && weightCnt != 100) {
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(15, 15);
				imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				imageParams.setMargins(5, 0, 5, 0);
				ImageView dotImage = new ImageView(activity);
				dotImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.fleche_grise));
				dotImage.setLayoutParams(imageParams);
				rowLayout.addView(dotImage);
			}

			if (weightCnt == 100) {
				addView(rowLayout);
				row++;
				weightCnt = 0;
				rowLayout = new LinearLayout(activity);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				// Later rows get their own params, so the rows already added keep their margins.
				rlp = new LinearLayout.LayoutParams(rlp);
				rlp.setMargins(5, 2, 0, 0);
				rowLayout.setLayoutParams(rlp);
			} else if (cnt == (sequence.length - 1)) {
				addView(rowLayout);
			}
			cnt++;
		}
	}

}
