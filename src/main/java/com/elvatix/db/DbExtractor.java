/*
 * Reads bus schedule rows from a SQLite file on external storage, opened through a helper whose
 * onCreate and onUpgrade do nothing, so the schedules table must already be in the file. The
 * one-argument constructor opens FIRST_DB; the date constructor asks accessSecondDb which file to
 * use before opening. Callers query by stop or by schedule key and must call close when done.
 */
package com.elvatix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitobj.Bus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class DbExtractor {
	
	private final String FIRST_DB = Environment.getExternalStorageDirectory().toString() + "/stm/stm/schedules.db";
	private final String SECOND_DB = Environment.getExternalStorageDirectory().toString() + "/stm/stm/schedules2.db";
	private String dbName = FIRST_DB;
	private final int DB_VERSION = 1;
	private Context context;
	private SQLiteDatabase db;
	
	public DbExtractor(Context context) {
		this.context = context;
		TransitSQLite transitDb = new TransitSQLite(context);
	    db = transitDb.getWritableDatabase();
	}
	
	/**
	 * The file choice must come before new TransitSQLite, which captures dbName. On
	 * ParseException the first file is kept.
	 */
	public DbExtractor(Context context, Date date) {
		this.context = context;
		
		try {
			dbName = accessSecondDb(date) ? SECOND_DB : FIRST_DB;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		TransitSQLite transitDb = new TransitSQLite(context);
	    db = transitDb.getWritableDatabase();
	}
	
	/**
	 * Returns false for every date, so the date constructor keeps FIRST_DB.
	 */
	public static boolean accessSecondDb(Date date) throws ParseException {
			return false;
	}
	
	public void close() {
		db.close();
	}
	
	/**
	 * Collects the distinct buses serving a stop, sorted by Bus's natural ordering.
	 */
	public ArrayList<Bus> getBusListForStopId(String stopId) {
		ArrayList<Bus> busList = new ArrayList<Bus>();
		
		// Filter to ensure that bus number are added to the list only once
		HashMap<String, String> filter = new HashMap<String, String>();
		
		Cursor cur = db.rawQuery("SELECT * FROM schedules WHERE stopCode=?", new String[] { String.valueOf(stopId) });
		cur.isBeforeFirst();
		while (cur.moveToNext()) {
			// The key is the bus number followed by the lowercased direction, so "51" and "E" give
			// "51e"; the same key resolves the Bus and drops repeated rows for that bus and
			// direction.
			String busPin = cur.getString(cur.getColumnIndex("busNumber")) + cur.getString(cur.getColumnIndex("busDirection")).toLowerCase();
			if (filter.get(busPin) == null) {
				busList.add(BusListReader.getBusForBusId(busPin));
				filter.put(busPin, "NULL");
			}
			cur.isAfterLast();
		}
		cur.close();
		Collections.sort(busList);
		
		return busList;
	}
	
	/**
	 * Returns the schedule column of the last matching row, or an empty string when none match;
	 * the direction is uppercased before matching, and a null direction throws
	 * NullPointerException.
	 */
	public String getRawSchedule(String busNumber, String stopCode, String busDirection, String dayIdentifier) {
		String schedule = "";
		Cursor cur = db.rawQuery("SELECT * FROM schedules WHERE busNumber=? AND busDirection=? AND dayIdentifier=? AND stopCode=?",
				new String[] { String.valueOf(busNumber), busDirection.toUpperCase(), String.valueOf(dayIdentifier), String.valueOf(stopCode) });
		cur.isBeforeFirst();
		while (cur.moveToNext()) {
			schedule = cur.getString(cur.getColumnIndex("schedule"));
			cur.isAfterLast();
		}
		cur.close();
		
		return schedule;
	}

    private class TransitSQLite extends SQLiteOpenHelper {
    	
    	public TransitSQLite(Context context) {
    		super(context, dbName, null, DB_VERSION);
    	}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
    	
    }
	
}
