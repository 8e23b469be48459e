/*
 * Stores finished meditation sessions in a single SQLite table and reads them back. Each row holds
 * the session's values flattened to one comma-separated text column, plus its minutes and seconds.
 * getMedStringFromArray and getMedArrayFromString convert between that text and double arrays. The
 * constructor opens one writable database that all methods share and creates the table on first
 * use through the inner helper, so close() must come after every other call. The "last" session is
 * the row with the highest _id.
 */
package com.telsatec.transcend2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {
	
    private static final String DATABASE_NAME = "Transcend2.db";
    private static final int DATABASE_VERSION = 1;
    private MySQLiteHelper sqlHelper;
    private SQLiteDatabase database;
    private static final String SESSION_TABLE_NAME = "meditationSessions";
    /**
     * _id INTEGER PRIMARY KEY aliases the SQLite rowid, so a row inserted without an id normally
     * gets one above the current maximum. The ORDER BY _id DESC queries rely on this.
     */
    private static final String CREATE_SESSION_TABLE = "CREATE TABLE "+SESSION_TABLE_NAME+"("
    								+"_id INTEGER PRIMARY KEY, "
    								+"meditationValues TEXT, "
    								+"timeMinutes\tINTEGER, "
    								+"timeSeconds INTEGER)";


    public DBHelper(Context context) {
    	
    	sqlHelper = new MySQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    	database = sqlHelper.getWritableDatabase(); 	

    }
    

    public void close() {
    	database.close();
    }
    
    
    /**
     * Counts by fetching every row; returns 0 on an empty table.
     */
    public int getNumberOfSessions() {
    	Cursor cursor = database.rawQuery("SELECT * FROM "+SESSION_TABLE_NAME,null);
    	int numbOfRecords = cursor.getCount();
    	cursor.close();
    	return numbOfRecords;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert; the session's own id field is
     * neither read nor updated.
     */
    public long insertMeditationSession(MeditationSession meditationSession) {
   	
    	ContentValues values = new ContentValues();
    	
    	double[] medValues = meditationSession.getMeditationValues();
    	
    	//Creating meditation string to save to DB
    	String medValuesString = getMedStringFromArray(medValues);

		values.put("meditationValues",medValuesString);
		values.put("timeMinutes",meditationSession.getTimeMin());
		values.put("timeSeconds",meditationSession.getTimeSec());
		long recordId = database.insert(SESSION_TABLE_NAME, null, values);
		
		return recordId;
    }
    

    /**
     * Returns null when the table is empty; otherwise it returns a new session rebuilt from the
     * newest row.
     */
    public MeditationSession getLastMeditationSession() {
   	
    	MeditationSession lastMeditationSession = null;
    	
    	Cursor cursor = database.rawQuery("SELECT _id,meditationValues, timeMinutes, timeSeconds " + 
    										"FROM "+SESSION_TABLE_NAME+" ORDER BY _id DESC LIMIT 1",null);

    	
    	// For an empty result, isAfterLast is true after moveToFirst, so that test doubles as the
    	// empty check.
    	cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
        	lastMeditationSession = new MeditationSession();
        	
        	String meditationValuesString = cursor.getString(cursor.getColumnIndex("meditationValues"));
        	lastMeditationSession.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        	lastMeditationSession.setTimeMin(cursor.getInt(cursor.getColumnIndex("timeMinutes")));
        	lastMeditationSession.setTimeSec(cursor.getInt(cursor.getColumnIndex("timeSeconds")));
        	
        	// A session saved with no values is stored as an empty string, which reads back as none.
        	double[] meditationValues = getMedArrayFromString(meditationValuesString);
        	for(int i= 0; i < meditationValues.length ; i++) {
        		lastMeditationSession.addPoint(meditationValues[i]);
        	}
        }
        
        //Make sure to close the cursor
        cursor.close();

        return lastMeditationSession;
    }   
    
    public void clearMeditationSessions() {
    	database.delete(SESSION_TABLE_NAME, null, null); 
    	
    }

    /**
     * Deletes nothing when the table is empty.
     */
    public void deleteLastMeditationSession() {
    	
    	Cursor cursor = database.rawQuery("SELECT _id FROM " + SESSION_TABLE_NAME + 
				" ORDER BY _id DESC LIMIT 1",null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
		
			long lastMedSessionId = cursor.getLong(cursor.getColumnIndex("_id"));
    	
    	
    	database.delete(SESSION_TABLE_NAME, "_id"+" = "+lastMedSessionId, null); 
		}
		cursor.close();
    	
    }
    
    /**
     * Every stored point counts once, so longer sessions weigh more. Rows "1.0,3.0" and "5.0" give
     * (1+3+5)/3 = 3.0, not 3.5, the mean of the session means. The method returns 0 when no points
     * exist.
     */
    public double getOverallMeditationAverage() {
    	
    	//Average over all data points of all meditation sessions
    	double  medSum=0,medAverage=0;
    	int numberOfDataPoints = 0;
    	Cursor cursor = database.rawQuery("SELECT meditationValues " + 
											"FROM "+SESSION_TABLE_NAME,null); 

		cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String  medSessionStr = cursor.getString(cursor.getColumnIndex("meditationValues"));
            
 			
            double[] medSessionValues = getMedArrayFromString(medSessionStr);
            numberOfDataPoints+=medSessionValues.length;
            for(int i=0; i < medSessionValues.length; i++) {
            	medSum+=medSessionValues[i];
            }

            cursor.moveToNext();
        }
        cursor.close();

        if(numberOfDataPoints > 0 ) {
        	medAverage = medSum/numberOfDataPoints;
        }
			
        return medAverage;
    }


      

	/**
	 * Used by getWritableDatabase in the constructor; onCreate runs only when the database file
	 * does not yet exist.
	 */
	private class MySQLiteHelper extends SQLiteOpenHelper  {

		public MySQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			db.execSQL(CREATE_SESSION_TABLE);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//Do nothing for now
		}
		
	}    

	/**
	 * Joins the values in Java's double-to-string form, so {0.5, 2.0} becomes "0.5,2.0"; an empty
	 * array gives the empty string.
	 */
	private String getMedStringFromArray(double[] medArray) {
		String medValuesString = "";
    	for(int i = 0 ; i < medArray.length; i++) {
    		if(i > 0) {
    			medValuesString +=",";
    		}
    		medValuesString+=medArray[i];
    	}
    	
    	return medValuesString;
	}

	private double[] getMedArrayFromString(String commaSepValues) {
		// An empty string holds no values; split would give [""].
		if(commaSepValues.length() == 0) {
			return new double[0];
		}
		// Double.valueOf throws NumberFormatException for any piece that is not a number.
		String[] stringValues = commaSepValues.split(",");
		double[] medValues = new double[stringValues.length];
		for(int i=0; i < medValues.length; i++) {
			medValues[i] = Double.valueOf(stringValues[i]);
		}
		
		return medValues;
	}



}
