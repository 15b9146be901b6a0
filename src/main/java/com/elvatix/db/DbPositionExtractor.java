/*
 * Answers location queries about transit stops from a stops SQLite file kept under external
 * storage. On construction it checks whether that file opens and, if not, copies the bundled
 * stop_index.db asset there before opening it through a helper that creates no tables. Queries
 * parse the stored latitude and longitude text into doubles or GeoPoint microdegrees, and the
 * proximity queries split rows into metro stations (codes 10001 to 10999) and bus stops, returning
 * sorted ProximityObject lists. Callers must close the instance when finished.
 */
package com.elvatix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.google.android.maps.GeoPoint;
import com.elvatix.maputils.MapUtils;
import com.elvatix.proximity.ProximityObject;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.MetroStation;
import com.elvatix.transitobj.Stop;
import com.elvatix.transitobj.StopCoords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbPositionExtractor {

	/**
	 * Static and shared by every instance; checkDataBase, copyDataBase and the helper all use
	 * DB_PATH + DB_NAME.
	 */
	private static String DB_PATH = Environment.getExternalStorageDirectory().toString() + "/stm/stm/"; 
	private final String DB_NAME = "stops_and.db";
	private final int DB_VERSION = 1;
	private Context context;
	private SQLiteDatabase db;

	// Location of the last bus stop found by checkIfStopExist
	public static GeoPoint lastBusStopGeoPoint = null;

	public DbPositionExtractor(Context context) {
		this.context = context;

		// A file that fails to open with any SQLiteException counts as absent, and the copy then
		// overwrites that path.
		boolean dbExist = checkDataBase();
		
		if (!dbExist) {
			try {
				// The copy makes the folder when it is missing; if it still throws, the exception is
				// only printed and db is left unassigned.
				copyDataBase();
				PositionSQLite transitDb = new PositionSQLite(context);
				db = transitDb.getReadableDatabase();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			PositionSQLite transitDb = new PositionSQLite(context);
			db = transitDb.getReadableDatabase();
		}
	}

	public void close() {
		db.close();
	}

	/**
	 * Returns true when any row has this stop code and stores the last such row's position in the
	 * static lastBusStopGeoPoint; when nothing matches, the field keeps its earlier value.
	 */
	public boolean checkIfStopExist(String stopId) {
		String query;
		boolean ok = false;
		
		query = "SELECT * from stops WHERE stopCode = ?";
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(stopId) });
		cur.isBeforeFirst();
		while (cur.moveToNext()) {
			double latitude = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_lat")));
			double longitude = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_long")));

			// GeoPoint takes integer microdegrees, so latitude 45.5 becomes 45500000; the cast
			// truncates toward zero, dropping digits past the sixth decimal place.
			lastBusStopGeoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
				
			ok = true;
		}
		cur.close();
				
		return ok;
	}
	
	/**
	 * Maps a stop_pid to its stopCode, taking the last matching row, or returns an empty string
	 * when none match.
	 */
	public String getStopId(String pid) {
		String id = "";
		
		Cursor cur = db.rawQuery("SELECT stopCode from stops WHERE stop_pid=?", new String[] { String.valueOf(pid) });
		cur.isBeforeFirst();
		while (cur.moveToNext()) {
			id = cur.getString(cur.getColumnIndex("stopCode"));
			cur.isAfterLast();
		}
		cur.close();
		
		return id;
	}

	/**
	 * Keeps stops whose latitude lies strictly between sWestLatitude and nEastLatitude and whose
	 * longitude lies strictly between nEastLongitude and sWestLongitude; with latitude bounds 45.4
	 * and 45.6, a stop at 45.5 is kept but one at exactly 45.6 is not.
	 */
	public List<StopCoords> getPositionsList(double nEastLatitude, double sWestLatitude, double nEastLongitude, double sWestLongitude) {
		List<StopCoords> stopCoordsList = new ArrayList<StopCoords>();
		
		String query;
		
		query = "SELECT * from stops WHERE stop_lat < " + nEastLatitude + " AND stop_lat > " + sWestLatitude +
		         " AND stop_long > " + nEastLongitude + " AND stop_long < " + sWestLongitude;
		Cursor cur = db.rawQuery(query, new String[] {	});
		cur.isBeforeFirst();
		while (cur.moveToNext()) {
			double latitude = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_lat")));
			double longitude = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_long")));
			String code = cur.getString(cur.getColumnIndex("stopCode"));
			
			stopCoordsList.add(new StopCoords(code, latitude, longitude));
			cur.isAfterLast();
		}
		cur.close();
		
		return stopCoordsList;
	}
	
	/**
	 * Returns the last matching row's position in microdegrees, or null when the code is unknown;
	 * unlike checkIfStopExist, it leaves lastBusStopGeoPoint untouched.
	 */
	public GeoPoint getGeoPointForId(String id) {
		String query;
		GeoPoint geoPoint = null;
		
		query = "SELECT * from stops WHERE stopCode = ?";
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(id) });
		cur.isBeforeFirst();
		while (cur.moveToNext()) {
			double latitude = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_lat")));
			double longitude = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_long")));

			geoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		}
		cur.close();
		
		return geoPoint;
	}
	
    /**
     * Pairs every metro station with its distance from the given point. The SQL range is checked
     * again after the code is parsed with Integer.valueOf, and a code that is not an integer
     * throws NumberFormatException.
     */
    public ArrayList<ProximityObject> getSubwayCloseToLocation(double latitude, double longitude) {
        
        ArrayList<ProximityObject> poList = new ArrayList<ProximityObject>();
                
        String query;
        
        query = "SELECT * from stops WHERE stopCode>10000 AND stopCode<11000";
        Cursor cur = db.rawQuery(query, new String[] { });
        cur.isBeforeFirst();
        while (cur.moveToNext()) {
            String stopCode = cur.getString(cur.getColumnIndex("stopCode"));
            double lat = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_lat")));
            double lon = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_long")));
            // The argument order is longitude first, then latitude, for both points.
            double distance = MapUtils.calculateDistanceMeters(longitude, latitude, lon, lat);
                
            if (Integer.valueOf(stopCode) > 10000 && Integer.valueOf(stopCode) < 11000) {
                String stationName = cur.getString(cur.getColumnIndex("stop_name"));
                MetroStation ms = new MetroStation(stopCode, stationName);
                poList.add(new ProximityObject(ProximityObject.TYPE_SUBWAY, ms, distance));
            }
        }
        cur.close();
        Collections.sort(poList);
        
        return poList;
    }

	
    /**
     * Scans every stop, skips the metro range and keeps only codes that StopListReader resolves to
     * a Stop, each paired with its distance.
     */
    public ArrayList<ProximityObject> getStopCloseToLocation(double latitude, double longitude) {
	    
	    ArrayList<ProximityObject> poList = new ArrayList<ProximityObject>();
	            
	    String query;
	    
	    query = "SELECT * from stops";
	    Cursor cur = db.rawQuery(query, new String[] { });
	    cur.isBeforeFirst();
	    while (cur.moveToNext()) {
            String stopCode = cur.getString(cur.getColumnIndex("stopCode"));
            double lat = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_lat")));
            double lon = Double.parseDouble(cur.getString(cur.getColumnIndex("stop_long")));
            double distance = MapUtils.calculateDistanceMeters(longitude, latitude, lon, lat);
            
            if (Integer.valueOf(stopCode) > 10000 && Integer.valueOf(stopCode) < 11000)
                continue;
            
            Stop s = StopListReader.getStopForStopId(stopCode);
            if (s != null)
                poList.add(new ProximityObject(ProximityObject.TYPE_BUS_STOP, s, distance));
	    }
	    cur.close();
	    Collections.sort(poList);
	    
	    return poList;
	}
	
	/**
	 * Reports whether the file at DB_PATH + DB_NAME opens read-only; any SQLiteException counts as
	 * absent, and a successful handle is closed at once.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException sqle) {
			// The database does not exist yet
		}

		if (checkDB != null) { checkDB.close(); }

		return checkDB == null ? false : true;
	}

	private void copyDataBase() throws IOException {
		// Copies in 1024-byte chunks and overwrites any file at the target path. FileOutputStream
		// does not create the directory, so it is made first.
		String outFileName = DB_PATH + DB_NAME;
		new File(DB_PATH).mkdirs();
		// Try-with-resources closes both streams even when a read or write throws, and the
		// exception then reaches the constructor.
		try (InputStream myInput = context.getAssets().open("stop_index.db");
				OutputStream myOutput = new FileOutputStream(outFileName)) {

			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		}
	}

	/**
	 * The version is fixed at 1, and the tables come only from the copied file.
	 */
	private class PositionSQLite extends SQLiteOpenHelper {

		public PositionSQLite(Context context) {
			super(context, DB_PATH + DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
