/*
 * Loads the raw comma-separated schedule of one route, stop, direction and day from the database
 * and turns each entry into a Passage. Passages are kept by the accessibility settings, and the
 * list goes to DateTimeUtils.findNextPassage to mark the upcoming ones. firstNextPositionIndex is
 * shared static state: both methods reset it, and the DateTimeUtils marking methods set it, so it
 * is valid only after such a call returns. getTimeList skips building when the cleaned string has
 * three characters or fewer and strips spaces from the date given to each Passage;
 * getTimeListForToday does neither.
 */
package com.elvatix.utils;

import android.content.Context;

import com.elvatix.config.CfgManager;
import com.elvatix.db.DbExtractor;
import com.elvatix.transitobj.Passage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeTable {

	/**
	 * Index in the last built passage list of the first passage marked as next; 0 when none is
	 * marked.
	 */
	public static int firstNextPositionIndex = 0;

	public static ArrayList<Passage> getTimeList(String busId, String stopId, String directionId, String dayId, String date, Context context)
			throws ParseException {

		firstNextPositionIndex = 0;
		ArrayList<Passage> passageList = new ArrayList<Passage>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmm");
		// The date must be yyyyMMdd, else parse throws ParseException; the database helper
		// receives midnight of that day.
		Date reqDate = sdf.parse(date + " " + "0000");
		DbExtractor db = new DbExtractor(context, reqDate);
		String passageString = db.getRawSchedule(busId, stopId, directionId, dayId);
		db.close();

		// Double quotes are removed from the stored string before it is split on commas.
		passageString = passageString.replace("\"", "");

		// A string of three characters or fewer cannot hold an HHmm entry, so the list stays empty
		// and no marking happens.
		if (passageString.length() > 3) {
			String[] rawTimes = DateTimeUtils.convertRawTimesToArray(passageString);
			for (int i = 0; i < rawTimes.length; i++) {
				Passage p = new Passage(rawTimes[i], busId, stopId, directionId, dayId, date.replace(" ", ""), context);
				// A passage is kept for wheelchair access when that setting is on, for reduced
				// mobility when that one is on, and otherwise only when regular passages are
				// enabled; an adapted passage with reduced mobility off still passes on the
				// regular setting.
				if (p.passageTime != null) {
					if (p.wheelchair && CfgManager.getWheelChairState()) {
						passageList.add(p);
					} else if (p.adapted && CfgManager.getReducedMobilityState()) {
						passageList.add(p);
					} else if (CfgManager.getRegularState())
						passageList.add(p);
				}

			}
			// The list is marked in place and the same list is returned.
			passageList = DateTimeUtils.findNextPassage(passageList, DateTimeUtils.convertStringToDate(date));
		}
		return passageList;

	}

	public static ArrayList<Passage> getTimeListForToday(String busId, String stopId, String directionId, String dayId, String date, Context context)
			throws ParseException {
		firstNextPositionIndex = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmm");
		Date reqDate = sdf.parse(date + " " + "0000");

		String passageString;
		ArrayList<Passage> passageList = new ArrayList<Passage>();
		DbExtractor db = new DbExtractor(context, reqDate);
		passageString = db.getRawSchedule(busId, stopId, directionId, dayId);
		db.close();

		passageString = passageString.replace("\"", "");

		// No length check here, so an empty schedule still gives one empty entry passed to
		// Passage.
		String[] rawTimes = DateTimeUtils.convertRawTimesToArray(passageString);

		for (int i = 0; i < rawTimes.length; i++) {
			Passage p = new Passage(rawTimes[i], busId, stopId, directionId, dayId, date, context);
			if (p.passageTime != null) {
				if (p.wheelchair && CfgManager.getWheelChairState()) {
					passageList.add(p);
				} else if (p.adapted && CfgManager.getReducedMobilityState()) {
					passageList.add(p);
				} else if (CfgManager.getRegularState())
					passageList.add(p);
			}
		}

		passageList = DateTimeUtils.findNextPassage(passageList, DateTimeUtils.convertStringToDate(date));
		return passageList;

	}
}
