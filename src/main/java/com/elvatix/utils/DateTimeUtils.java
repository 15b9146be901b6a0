/*
 * Converts between Date values and the compact schedule strings: yyyyMMdd dates, HHmm times and
 * year;month;day triples. It also builds French or English readable labels, picks a service-day
 * identifier and marks the next passages of a timetable. getReadableDateStringForDate,
 * getReadableTodayDateStringForLocale and getServiceIdForDate get year, month and day by splitting
 * the semicolon triple made by the getSmartDate methods. findNextPassage and returnNextPassage set
 * isNext on Passage objects and write the index of the first one into the shared
 * TimeTable.firstNextPositionIndex. findNextPassage also reads the static afterMidnight and
 * specialCase flags of BusStopTimeTableActivity. Each method builds its own formatter, so no
 * formatter is shared between calls.
 */
package com.elvatix.utils;

import com.elvatix.config.CfgManager;
import com.elvatix.stm.BusStopTimeTableActivity;
import com.elvatix.transitfiles.HolidayListReader;
import com.elvatix.transitobj.Passage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DateTimeUtils {

	/**
	 * Result codes of compareDates; the TIME constants reuse the same numbers 1 to 3 for
	 * compareTimes.
	 */
	public final static int DATE1_AFTER_DATE2 = 3;
	public final static int DATE1_BEFORE_DATE2 = 2;
	public final static int DATE1_EQUAL_DATE2 = 1;
	public final static int TIME1_AFTER_TIME2 = 3;
	public final static int TIME1_BEFORE_TIME2 = 2;
	public final static int TIME1_EQUAL_TIME2 = 1;
	public final static int ERROR = -1;
	public final static int NULL_VALUE = 0;

	public DateTimeUtils() {
	}

	public static Date convertDateTimeStringToDate(String vDate, String vTime) {

		Date result = null;

		// A three-digit time such as "930" is padded to "0930" so it fits the HHmm part of the
		// pattern; other lengths are parsed as given.
		if (vTime.length() == 3)
			vTime = "0" + vTime;
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmm");
		try {
			result = formatter.parse(vDate + " " + vTime);
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and null is returned, so callers must
			// handle a null Date.
			e.printStackTrace();
		}

		return result;
	}

	public static Date convertStringToDate(String vDate) {

		Date result = null;

		DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		try {
			// Spaces are stripped before parsing; a string that still is not yyyyMMdd yields null
			// after the stack trace is printed.
			result = formatter.parse(vDate.replace(" ", ""));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String currentDateToString() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(cal.getTime());
	}

	public static String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		// Returns zero-padded HHmm, so 9:05 gives "0905", which findNextPassage reads as the
		// integer 905.
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		return sdf.format(cal.getTime());

	}

	public static String dateToString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}

	public static String fullDateToString(Date date) {
		// With this pattern the date part always takes 10 characters and "hh:mm a" takes the 8
		// characters from index 11 to 19.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
		String currentDate = sdf.format(date);

		String myDate = currentDate.substring(0, 10);
		String myTime = currentDate.substring(11, 19);

		// The space before the AM/PM marker is written as %20, so 3:45 PM ends the string with
		// "T03:45%20PM".
		return myDate.trim() + "T" + myTime.trim().replace(" ", "%20");
	}

	public static HashMap<String, String> fullDateToParams(String fulldate) {
		// Splits the output of fullDateToString back apart; a string without "T" makes params[1]
		// throw ArrayIndexOutOfBoundsException.
		String params[] = fulldate.split("T");
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("date", params[0]);
		hm.put("time", params[1]);

		return hm;
	}

	public static String getSmartDateForToday() {

		Calendar cal = Calendar.getInstance();
		// Semicolons separate the fields so callers can split the result into year, month and day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy;MM;dd");

		return sdf.format(cal.getTime());
	}

	public static String getSmartDateForDate(Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy;MM;dd");

		return sdf.format(date);
	}

	public static Date getCurrentDate() {
		Calendar currentDate = Calendar.getInstance();
		return currentDate.getTime();
	}

	public static Date getPreviousDate() {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}

	public static Date getNextDate() {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		return cal.getTime();
	}

	public static Date[] getDateArray() {

		// Four entries: the current moment, then the same time one, two and three days ahead.
		ArrayList<Date> dates = new ArrayList<Date>();

		Calendar cal = Calendar.getInstance();
		dates.add(cal.getTime());
		cal.add(Calendar.DATE, 1);
		dates.add(cal.getTime());
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 2);
		dates.add(cal.getTime());
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 3);
		dates.add(cal.getTime());

		return dates.toArray(new Date[dates.size()]);
	}

	public static Date[] getNightDateArray() {

		// Five entries: the same time yesterday, today and each of the next three days, all
		// stepped from one Calendar.
		ArrayList<Date> dates = new ArrayList<Date>();

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		dates.add(cal.getTime());
		cal.add(Calendar.DATE, 1);
		dates.add(cal.getTime());
		cal.add(Calendar.DATE, 1);
		dates.add(cal.getTime());
		cal.add(Calendar.DATE, 1);
		dates.add(cal.getTime());
		cal.add(Calendar.DATE, 1);
		dates.add(cal.getTime());

		return dates.toArray(new Date[dates.size()]);
	}

	public static int compareDates(Date date1, Date date2) {
		int relation = -1;

		// Date.equals compares full millisecond values, so two moments on the same day are equal
		// only if their times match exactly; the result is always one of the three codes, never
		// the initial -1.
		if (date1.equals(date2))
			relation = DATE1_EQUAL_DATE2;
		else if (date1.before(date2))
			relation = DATE1_BEFORE_DATE2;
		else
			relation = DATE1_AFTER_DATE2;

		return relation;
	}

	public static int compareTimes(Date date1, Date date2) throws ParseException {
		int relation = -1;

		SimpleDateFormat parser = new SimpleDateFormat("HH:mm");

		// Only hours and minutes are kept and both strings are parsed on the same base day, so
		// seconds and the calendar date take no part; "9:5" parses because the numeric fields are
		// read leniently.
		String time1 = "" + date1.getHours() + ":" + date1.getMinutes();
		String time2 = "" + date2.getHours() + ":" + date2.getMinutes();

		Date d1 = parser.parse(time1);
		Date d2 = parser.parse(time2);

		if (d1.equals(d2))
			relation = TIME1_EQUAL_TIME2;
		else if (d1.before(d2))
			relation = TIME1_BEFORE_TIME2;
		else
			relation = TIME1_AFTER_TIME2;

		return relation;
	}

	public static ArrayList<Passage> findNextPassage(ArrayList<Passage> passageList, Date theDate) throws ParseException {

		int cnt = 0;
		// The shared index is reset first, so it stays 0 when nothing is marked.
		TimeTable.firstNextPositionIndex = 0;

		// This branch runs when the requested day is today by yyyyMMdd and afterMidnight is false.
		if (currentDateToString().equalsIgnoreCase(dateToString(theDate)) && !BusStopTimeTableActivity.afterMidnight) {
			Calendar cal = Calendar.getInstance();

			for (int i = 0; i < passageList.size(); i++) {

				if (BusStopTimeTableActivity.specialCase && BusStopTimeTableActivity.afterMidnight) {
					if (passageList.get(i).passageDateTime.after(cal.getTime()) && cnt < 3 && Integer.parseInt(passageList.get(i).passageTime) > 0
							&& Integer.parseInt(passageList.get(i).passageTime) < 400 && cnt < 3
							&& Integer.parseInt(passageList.get(i).passageTime) > Integer.parseInt(getCurrentTime())) {
						passageList.get(i).isNext = true;
						if (cnt == 0)
							TimeTable.firstNextPositionIndex = i;
						cnt++;
					}
				} else {
					// The first passage later than now marks itself and the next two list entries,
					// whatever their times; cnt then becomes 1, so no later passage is marked
					// again. With passages 0900, 0930, 1000, 1030 and now 0915, index 1 is stored
					// and 0930, 1000 and 1030 are marked.
					if (passageList.get(i).passageDateTime.after(cal.getTime()) && cnt < 3) {
						if (cnt == 0) {
							TimeTable.firstNextPositionIndex = i;
							passageList.get(i).isNext = true;

							if ((i + 1) < passageList.size())
								passageList.get(i + 1).isNext = true;

							if ((i + 2) < passageList.size())
								passageList.get(i + 2).isNext = true;

							cnt++;
						}

					}
				}
			}
		} else { // Otherwise only after-midnight passages later than now
					// are marked, up to 3
			for (int i = 0; i < passageList.size(); i++) {
				// Needs both flags set; passageTime must parse as an integer between 1 and 399 and
				// exceed the current HHmm. At 01:05, a 0130 passage qualifies (130 > 105), but
				// 0400 does not; a non-numeric passageTime throws NumberFormatException.
				if (BusStopTimeTableActivity.specialCase && BusStopTimeTableActivity.afterMidnight
						&& Integer.parseInt(passageList.get(i).passageTime) > 0 && Integer.parseInt(passageList.get(i).passageTime) < 400 && cnt < 3
						&& Integer.parseInt(passageList.get(i).passageTime) > Integer.parseInt(getCurrentTime())) {
					passageList.get(i).isNext = true;
					if (cnt == 0)
						TimeTable.firstNextPositionIndex = i;
					cnt++;
				}
			}
		}

		return passageList;
	}

	/**
	 * Marks and collects, in list order, up to three passages strictly later than theDate, and
	 * stores the index of the first in TimeTable; isNext flags already set on other passages are
	 * not cleared.
	 */
	public static ArrayList<Passage> returnNextPassage(ArrayList<Passage> passageList, Date theDate) {

		ArrayList<Passage> nextList = new ArrayList<Passage>();
		int cnt = 0;

		for (int i = 0; i < passageList.size(); i++) {

			if (compareDates(theDate, passageList.get(i).passageDateTime) == DATE1_BEFORE_DATE2 && cnt < 3) {

				if (cnt == 0)
					TimeTable.firstNextPositionIndex = i;

				passageList.get(i).isNext = true;
				nextList.add(passageList.get(i));
				cnt++;
			}
		}
		return nextList;
	}

	public static String getReadableDateStringForLocale(Integer year, Integer month, Integer date, String locale) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Set to the given day
		cal.set(Calendar.YEAR, year.intValue());
		// Month is taken 1-based here and shifted to the 0-based Calendar.MONTH; the same 1-based
		// value indexes the month names after subtracting 1.
		cal.set(Calendar.MONTH, month.intValue() - 1);
		cal.set(Calendar.DATE, date.intValue());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence weekday - 1 as the index
		// into the Sunday-first name arrays.
		Integer weekday = cal.get(Calendar.DAY_OF_WEEK);
		String[] dayFr = { "dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi" };
		String[] dayEn = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		String[] monthFr = { "janvier", "février", "mars", "avril", "mai", "juin", "juillet", "août", "septembre", "octobre", "novembre", "décembre" };
		String[] monthEn = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

		// Both forms end with a line break and "à " or "at ", so the caller's text follows on the
		// next line.
		if (locale.equalsIgnoreCase(LocalesManager.FRENCH))
			return dayFr[weekday - 1] + " " + date.toString() + " " + monthFr[month - 1] + " " + year.toString() + "\nà ";
		else
			return dayEn[weekday - 1] + " " + date.toString() + " " + monthEn[month - 1] + ", " + year.toString() + "\nat ";
	}
	
	public static String getReadableDateStringForNight(Date date){
		DateFormat dateFormat = new SimpleDateFormat("HHmm");
		
		Calendar cal = Calendar.getInstance();
		int time = Integer.parseInt(dateFormat.format(cal.getTime()));
		
		new SimpleDateFormat("yyyyMMdd");
		
		// Before 6:00 the night started on the previous day
		if(time < 600 && time > 0){
			Calendar calPrev = Calendar.getInstance();
			calPrev.setTime(date);
			calPrev.add(Calendar.DATE, -1);
			date=calPrev.getTime();
		}
		
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy"); 
		Calendar nextDay = Calendar.getInstance(); 
		nextDay.clear();
		// getMonth is 0-based like Calendar.MONTH and the cleared calendar starts at midnight, so
		// adding one day rolls over months and years correctly.
		nextDay.set(Integer.valueOf(simpleDateformat.format(date)), date.getMonth(),date.getDate()); 
		nextDay.add(Calendar.DAY_OF_YEAR, 1);  
		Date next = nextDay.getTime();
		
		String[] dayFr = { "dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi" };
		String[] dayEn = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		
		String dateStr = "";
		// This method reads CfgManager.LOCALE against the literal "fr"; getDay returns 0 for
		// Sunday, matching the array order.
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
		{
			dateStr = "Nuit de "+ dayFr[date.getDay()] + " (" + date.getDate() + ") à "+ dayFr[next.getDay()] + " (" + next.getDate() + ")";
		}
		else
		{
			// At 02:30 with a Saturday date, the date moves to Friday and the label reads "Friday
			// night (d) to Saturday (d+1) morning".
			dateStr = dayEn[date.getDay()]+" night "+"(" + date.getDate() + ") to "+ dayEn[next.getDay()] + " (" + next.getDate() + ") morning";
		}
		
		return dateStr;
	}

	public static Date getDate(int year, int month, int date) {
		Calendar cal = Calendar.getInstance();
		// Clearing zeroes the time fields, so the result is midnight; month is 0-based here,
		// unlike getReadableDateStringForLocale.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, date);
		return cal.getTime();
	}

	public static String getReadableDateStringForDate(Date theDate) {

		Calendar cal = Calendar.getInstance();
		String locale = CfgManager.LOCALE;
		String[] smartValuesForCurrentDate = getSmartDateForDate(theDate).split(";");

		int year = Integer.parseInt(smartValuesForCurrentDate[0]);
		int month = Integer.parseInt(smartValuesForCurrentDate[1]);
		int date = Integer.parseInt(smartValuesForCurrentDate[2]);
		// The calendar is not cleared, but only DAY_OF_WEEK is read afterwards, so the leftover
		// time of day does not change the weekday.
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, date);
		Integer weekday = cal.get(Calendar.DAY_OF_WEEK);
		String[] dayFr = { "dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi" };
		String[] dayEn = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		String[] monthFr = { "janvier", "février", "mars", "avril", "mai", "juin", "juillet", "août", "septembre", "octobre", "novembre", "décembre" };
		String[] monthEn = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

		// French puts the day number before the month name, English puts the month name first;
		// both have the weekday on its own line.
		if (locale.equalsIgnoreCase(LocalesManager.FRENCH))
			return dayFr[weekday - 1] + "\n" + date + " " + monthFr[month - 1] + " " + year;
		else
			return dayEn[weekday - 1] + "\n" + monthEn[month - 1] + " " + date + " " + year;

	}

	public static String getReadableTodayDateStringForLocale() {
		String locale = CfgManager.LOCALE;
		Calendar cal = Calendar.getInstance();
		cal.clear();

		// Year, month and day come from today's semicolon triple, so this gives the same text as
		// getReadableDateStringForDate for the current date.
		String[] smartValuesForCurrentDate = getSmartDateForToday().split(";");

		int year = Integer.parseInt(smartValuesForCurrentDate[0]);
		int month = Integer.parseInt(smartValuesForCurrentDate[1]);
		int date = Integer.parseInt(smartValuesForCurrentDate[2]);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, date);
		Integer weekday = cal.get(Calendar.DAY_OF_WEEK);
		String[] dayFr = { "dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi" };
		String[] dayEn = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		String[] monthFr = { "janvier", "février", "mars", "avril", "mai", "juin", "juillet", "août", "septembre", "octobre", "novembre", "décembre" };
		String[] monthEn = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

		if (locale.equalsIgnoreCase(LocalesManager.FRENCH))
			return dayFr[weekday - 1] + "\n" + date + " " + monthFr[month - 1] + " " + year;
		else
			return dayEn[weekday - 1] + "\n" + monthEn[month - 1] + " " + date + " " + year;
	}

	public static String getServiceIdForDate(Date vDate) {

		String serviceId = "1";

		String[] dateValues = getSmartDateForDate(vDate).split(";");

		int year = Integer.parseInt(dateValues[0]);
		int month = Integer.parseInt(dateValues[1]);
		int date = Integer.parseInt(dateValues[2]);

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, date);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setCalendar(cal);
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		// Saturday maps to "2", Sunday to "3" and every other weekday to "1".
		switch (weekday) {
		case Calendar.SATURDAY:
			serviceId = "2";
			break;
		case Calendar.SUNDAY:
			serviceId = "3";
			break;
		default:
			serviceId = "1";
			break;
		}
		String value = serviceId;
		// A date in the holiday list overrides the weekday code with the identifier that list
		// gives for that yyyyMMdd date.
		if (HolidayListReader.isHoliday(dateToString(vDate)))
			value = HolidayListReader.getDayIdentifierForDate(dateToString(vDate));
		return value;
	}

	public static String getServiceIdForToday() {

		String serviceId = "1";

		Calendar cal = Calendar.getInstance();

		// The weekday and the holiday lookup both use this one Calendar, so they refer to the same
		// moment.
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		switch (weekday) {
		case Calendar.SATURDAY:
			serviceId = "2";
			break;
		case Calendar.SUNDAY:
			serviceId = "3";
			break;
		default:
			serviceId = "1";
			break;
		}
		String value = serviceId;
		if (HolidayListReader.isHoliday(dateToString(cal.getTime())))
			value = HolidayListReader.getDayIdentifierForDate(dateToString(cal.getTime()));
		return value;
	}

	public static String[] convertRawTimesToArray(String rawTimes) {

		rawTimes = rawTimes.trim();
		// Only one trailing comma is removed; "0900,0930," yields ["0900", "0930"], and an empty
		// string yields a single empty element.
		if (rawTimes.endsWith(","))
			rawTimes = rawTimes.substring(0, rawTimes.length() - 1);

		return rawTimes.split(",");
	}

	public static String getTimesByLong(long time, Boolean isShort) {

		// Milliseconds are turned into whole seconds; 3,900,000 ms gives 3900 s, so 1 hour and 5
		// minutes.
		time = time / 1000;
		String seconds = Integer.toString((int)(time % 60));
		String minutes = Integer.toString((int)((time % 3600) / 60));
		String hours = Integer.toString((int)(time / 3600));
		String rTime = "";

		// Each field is left-padded to at least two digits, so 5 becomes "05".
		for (int i = 0; i < 2; i++) {
			if (seconds.length() < 2) {
				seconds = "0" + seconds;
			}
			if (minutes.length() < 2) {
				minutes = "0" + minutes;
			}
			if (hours.length() < 2) {
				hours = "0" + hours;
			}
		}

		if (hours.equalsIgnoreCase("00")) {

			if (minutes.length() > 1) {
				// Under one hour a leading zero is dropped from the minutes: "05" becomes "5"
				// while "45" stays.
				if (Integer.valueOf(minutes.substring(0, minutes.length() - 1)) == 0) {
					minutes = minutes.substring(1);
				}
			}

			// Zero and one take the singular word, so 300,000 ms yields "5 minutes" and 60,000 ms
			// yields "1 minute".
			if (Integer.valueOf(minutes) < 2) {
				rTime = minutes + " minute";
			} else {
				rTime = minutes + " minutes";
			}

		} else {
			// Drop the leading zero of the padded hours
			if (hours.startsWith("0"))
				hours = hours.substring(1);
			// With an hour or more the result is like "1h05", minutes kept padded.
			rTime = hours + "h" + minutes;
		}

		return rTime;
	}

	public static String timeStampstoTime(String timestamps) {
		String values[] = timestamps.split("T");
		String time = values[1];

		// Returns the first five characters after the first "T", e.g. "14:30" from a time part
		// "14:30:00"; fewer than five characters or no "T" throws.
		return "" + time.charAt(0) + time.charAt(1) + time.charAt(2) + time.charAt(3) + time.charAt(4);
	}

}
