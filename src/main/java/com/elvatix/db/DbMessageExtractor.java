/*
 * Looks up a stop's message text, in French or English, in a messages SQLite file on external
 * storage. The file is opened through a helper whose onCreate and onUpgrade do nothing. Create an
 * instance, call getMessage as needed, then close it.
 */
package com.elvatix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class DbMessageExtractor {
	
	private final String DB_NAME = Environment.getExternalStorageDirectory().toString() + "/stm/stm/messages.db";
	private final int DB_VERSION = 1;
	private Context context;
	private SQLiteDatabase db;
	
	public DbMessageExtractor(Context context) {
		this.context = context;
		TransitSQLite transitDb = new TransitSQLite(context);
	    db = transitDb.getReadableDatabase();
	}
	
	public void close() {
		db.close();
	}
	
	/**
	 * A locale of "fr", in any case, reads messageFr; every other value reads messageEn. The text
	 * of the last matching row is returned, or an empty string when none match.
	 */
	public String getMessage(String busNumber, String directionId, String stopNumber, String dayIdentifier, String locale) {
		String message = "";

		String column;
		String statement;
		if (locale.equalsIgnoreCase("fr")) {
			column = "messageFr";
			statement = "SELECT messageFr FROM messages where busNumber=? AND busDirection=? AND stopCode=? AND dayIdentifier=?";
		} else {
			column = "messageEn";
			statement = "SELECT messageEn FROM messages where busNumber=? AND busDirection=? AND stopCode=? AND dayIdentifier=?";
		}
		// The direction is uppercased, so "e" and "E" match the same rows.
		Cursor cur = db.rawQuery(statement, new String[] { String.valueOf(busNumber), directionId.toUpperCase(), String.valueOf(stopNumber), String.valueOf(dayIdentifier) });
		cur.isBeforeFirst();
		while (cur.moveToNext()) {
			message = cur.getString(cur.getColumnIndex(column));
			cur.isAfterLast();
		}
		cur.close();
		
		return message;
	}
	
    private class TransitSQLite extends SQLiteOpenHelper {
    	
    	public TransitSQLite(Context context) {
    		super(context, DB_NAME, null, DB_VERSION);
    	}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
    	
    }
	
}
