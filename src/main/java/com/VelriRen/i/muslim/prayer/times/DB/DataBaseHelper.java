/*
 * Keeps a prebuilt locations SQLite database, shipped as the raw resource locations, at the app's
 * database path. The constructor copies it in only when the existing file cannot be opened, and
 * onUpgrade copies it again whenever the stored version is below the one passed to super. onCreate
 * is empty because the tables come from the copied file.
 */
package com.VelriRen.i.muslim.prayer.times.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.VelriRen.i.muslim.prayer.times.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper{

	Context mContext;
	public DataBaseHelper(Context context) {
		super(context, "locations.sqlite", null, 2);
		mContext=context;
		if(checkDataBase()==false)
		{
			try{
				// Opening and closing first makes SQLite create the file and its directory, so the
				// FileOutputStream in copy() has a place to write.
				getReadableDatabase();
				this.close();
				copy();
				}
			catch(Exception x)
				{try{
					// The same open, close and copy sequence is tried once more, and a second
					// failure is only printed.
					getReadableDatabase();
					this.close();
					copy();
					}
				catch(Exception xx)
					{
					xx.printStackTrace();}
				x.printStackTrace();
				}
		}
	}

    private boolean checkDataBase(){
       SQLiteDatabase checkDB = null;
       try{
    	   checkDB = SQLiteDatabase.openDatabase(
               mContext.getDatabasePath("locations.sqlite").getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
       }
       catch(SQLiteException e){
          e.printStackTrace();
       }

       if(checkDB != null){
          checkDB.close();
       }

       return checkDB != null ? true : false;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if(newVersion > oldVersion)
			try {
				copy();
			} catch (IOException e) {
				e.printStackTrace();
				// Thrown on, so the version stays and the copy is tried again.
				throw new RuntimeException(e);
			}

    }	
		
	//Copies the bundled database from the raw resources over the database file.
		void copy() throws IOException
		{
			InputStream input = mContext.getResources().openRawResource(R.raw.locations);
			File destinationFile = mContext.getDatabasePath("locations.sqlite");
			OutputStream output = new FileOutputStream(destinationFile);
			byte[] buffer = new byte[1024];
			int length;
			try {
		    // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
		    while ((length = input.read(buffer))>0)
		    {

		        output.write(buffer, 0, length);
		    }
			} finally {
		    input.close();
		    output.close();
			}
		}
		
}
