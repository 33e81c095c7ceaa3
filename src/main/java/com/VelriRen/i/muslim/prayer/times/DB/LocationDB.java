/*
 * Searches and extends the locations table in the database file that DataBaseHelper puts in place.
 * The constructor builds that helper so the file exists before any query. Each method then opens
 * its own connection by file name, runs one statement and closes it, so the shared db and cursor
 * fields only hold values during a call.
 */
package com.VelriRen.i.muslim.prayer.times.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.VelriRen.i.muslim.prayer.times.Location.LocationTemplate;

public class LocationDB {
	String dbName="locations.sqlite";

	DataBaseHelper helper;
	Context cont;
	protected Cursor cursor;
	SQLiteDatabase db;

	private static final String TAG = "zxcLocationDB";

	public LocationDB(Context cont) //constructor
	{
		
		helper = new DataBaseHelper(cont);
		this.cont=cont;
	}	
	
	public boolean deleteDb()
	{
		return cont.deleteDatabase("locations.sqlite");
	}
	
	public LocationTemplate[] getLocations(String startsWith)
	{
		LocationTemplate[] ret=null;

		// The one prefix pattern is bound to all four name columns, so "Ca" matches rows whose
		// city or country, in English or Arabic, starts with "Ca".
		String pattern = startsWith + "%";
		String Quary="select * from locations " + "WHERE en_city LIKE ? OR ar_country LIKE ? OR en_country LIKE ? OR ar_city LIKE ? ;";
		db=cont.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE, null);
		
		cursor=db.rawQuery(Quary, new String[] { pattern, pattern, pattern, pattern });
		
		// No match returns null rather than an empty array, so callers must check for null.
		if(cursor.getCount() == 0)
		{

			cursor.close();
			db.close();
			return null;
		}
		
		
		ret = new LocationTemplate[cursor.getCount()];
		
        if (cursor.moveToFirst()) 
        {

            for (int i=0;i<cursor.getCount();i++)
            {	
            	ret[i]=new LocationTemplate();
            	ret[i].arCountry = cursor.getString(cursor.getColumnIndex("ar_country"));
            	ret[i].arCity = cursor.getString(cursor.getColumnIndex("ar_city"));
            	ret[i].enCountry = cursor.getString(cursor.getColumnIndex("en_country"));
            	ret[i].enCity = cursor.getString(cursor.getColumnIndex("en_city"));
            	ret[i].lat = cursor.getFloat(cursor.getColumnIndex("lat"));
            	ret[i].loong = cursor.getFloat(cursor.getColumnIndex("loong"));
				int indexOfTimeZone = cursor.getColumnIndex("time_zone");


				// A table without a time_zone column also yields null, dropping any rows already
				// read.
				if( indexOfTimeZone == -1 ) //Error in DB (Doesn't have the TimeZone Column)
				{
					Log.d(TAG, "Updating DB");

					cursor.close();
					db.close();
					return null;
				}
            	ret[i].time_zone_str = cursor.getString(indexOfTimeZone);

                cursor.moveToNext();
            }
        }
        
		cursor.close();
		db.close();	
		return ret;
	}


	
	public void addLocation(String arCountry, String enCountry, String arCity, String enCity, float lat, float loong, float timeZone_float)
	{
		String signedTimeZoneHHmm="";
		if( timeZone_float < 0 )
			signedTimeZoneHHmm+="-";
		else
			signedTimeZoneHHmm+="+";

		// Works in minutes of the absolute offset: -3.5 gives "-", then 210 minutes, which is 3
		// hours and 30 minutes, stored as "-03:30".
		timeZone_float = Math.abs(timeZone_float) * 60;
		int hours = (int)(timeZone_float/60);
		int minutes = (int) ( timeZone_float % 60 );
		signedTimeZoneHHmm+=String.format("%02d:%02d", hours, minutes);



		String QuaryString="INSERT INTO locations (ar_country,en_city,lat,loong,en_country,ar_city,time_zone) VALUES (?, ?, ?, ?, ?, ?, ? );";
						
		db=cont.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE, null);
			
		// Values follow the statement's column order, not the method's parameter order.
		db.execSQL(QuaryString, new Object[] { arCountry, enCity, lat, loong, enCountry, arCity, signedTimeZoneHHmm });
		db.close();
	}
	


}
