/*
 * Keeps the app's local SQLite store of singers, songs, type lists, favourite songs, downloaded
 * recordings and MAC address lists, and offers every read and write as a static method. init must
 * run once before any other call, because open() hands out the writable database of the single
 * DataBaseHelper that init creates; nearly every method opens that database, runs its SQL and
 * closes it again. The song listing methods build SQL text from escaped arguments, count the
 * matching rows through getCountSongData, then work out an offset and a page size of 50. They
 * leave that outcome in shared static fields, which getFinish_paging and getTotal_search read
 * back. The bulk import methods feed tab-separated or SQL text lines from a BufferedReader into
 * the tables, and DataBaseHelper builds the schema and rebuilds it from nothing on an upgrade.
 */
package com.talvitix.android.know.database.persistance;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talvitix.android.know.database.model.LangTypeData;
import com.talvitix.android.know.database.model.SingerData;
import com.talvitix.android.know.database.model.SingerTypeData;
import com.talvitix.android.know.database.model.SongData;
import com.talvitix.android.know.database.model.SongTypeData;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	/**
	 * When true, init and DataBaseHelper write informational lines to the Android log; the
	 * System.out prints in the query methods run whatever this flag says.
	 */
	public static final boolean DEBUG = true;
	public static final String LOG_TAG = "DBAdapter";

	public static final String DATABASE_NAME = "talvitix.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. onUpgrade drops
	 * and recreates every table, so favourites, recordings and MAC lists are lost along with the
	 * imported catalogue.
	 */
	public static final int DATABASE_VERSION = 24;
    
	//TABLE //
	public static final String SINGER_TYPE = "singer_type";
	public static final String SONG_TYPE = "song_type";
	public static final String LANG_TYPE = "lang_type";
	public static final String SINGER = "singer";
	public static final String SONG = "song";
	/**
	 * Rows pair an iduser text with an idsong. An empty iduser marks favourites stored without a
	 * login; UpdateFavoritsSong later gives those rows a login and checkRecordFavoriteNoLogin
	 * looks for them.
	 */
	public static final String FAVORITS_SONG = "favorits_song";
	/**
	 * The upload status column holds 'UPLOADED' once UpdateRecordDownload has run for a file id,
	 * and DeleteRecordAfterLogout removes only rows in that state.
	 */
	public static final String RECORDING = "recording";
	public static final String MAC_ADDR_WHITELIST = "mac_addr_whitelist";
	public static final String MAC_ADDR_WHITELIST_EMBEDDED = "mac_addr_whitelist_embedded";
	/**
	 * statussend is '0' on insert and '1' after UpdateMac_Addr_Suspicious;
	 * getAll_Mac_Addr_Suspicious returns only the '0' rows.
	 */
	public static final String MAC_ADDR_SUSPICIOUS = "mac_addr_suspicious";
	
	
	/**
	 * getAllSingerTypeData reads columns a to d with SELECT * at cursor indexes 1 to 4, because
	 * _id takes index 0, so reordering or inserting columns here shifts what it reads.
	 */
	private static final String CREATE_TABLE_SINGER_TYPE =   "create table " 
        +  SINGER_TYPE 
        + "(_id integer primary key autoincrement, "
        + "a text not null, "
    	+ "b text not null, "   
    	+ "c text not null, "   
    	+ "d text not null);";
	
	/**
	 * getAllSongTypeData reads only a and b, at indexes 1 and 2 after _id; column c is stored but
	 * never returned.
	 */
	private static final String CREATE_TABLE_SONG_TYPE =   "create table " 
        +  SONG_TYPE 
        + "(_id integer primary key autoincrement, "
        + "a text not null, "
    	+ "b text not null, "   
    	+ "c text not null);";
	
	/**
	 * getSongDataCount(String) matches its keyword against column a of this table.
	 */
	private static final String CREATE_TABLE_LANG_TYPE =   "create table " 
	        +  LANG_TYPE 
	        + "(_id integer primary key autoincrement, "
	        + "a text not null, "
	    	+ "b text not null);";
			
	
	/**
	 * Singer lists read only b and c. d and e act as filters in getAreaSingerData and
	 * getSearchAreaSingerData, compared there as text such as '3', which INT affinity turns into
	 * numbers before comparing.
	 */
	private static final String CREATE_TABLE_SINGER =  "create table " 
	        +  SINGER 
	        + "(_id integer primary key autoincrement, "
	        + "a NVARCHAR (50) NOT NULL DEFAULT (''), "
	        + "b NVARCHAR (30) NOT NULL, "
	        + "c NVARCHAR (50) NOT NULL DEFAULT (''), "
	        + "d INT DEFAULT (0), "
	        + "e INT DEFAULT (0));";

	/**
	 * Column order matters twice: ImportSONGSinger binds its eleven tab fields to a to k in this
	 * order, and getSearchSong reads SELECT * indexes 1 to 11 as a to k. Lookups match on a,
	 * singer filters on h, language on e, category on f, and j is the default descending sort key.
	 */
	private static final String CREATE_TABLE_SONG =  "create table " 
	        +  SONG 
	        + "(_id integer primary key autoincrement, "
	        + "a INTEGER NOT NULL, "
	        + "b NVARCHAR (10) DEFAULT ('0'), "
	        + "c NVARCHAR (50) NOT NULL DEFAULT (''), "
	        + "d INT (0), "
	        + "e INT DEFAULT (0), "
	        + "f INT DEFAULT (0), "
	        + "g INT DEFAULT (0), "
	        + "h NVARCHAR (50) DEFAULT (''), "
	        + "i NVARCHAR (50) DEFAULT (''), "
	        + "j INT DEFAULT (0), "
	        + "k INT DEFAULT (0));";
	
	/**
	 * InsertFavoritsSong never binds status, so new rows take the default 0, which is what
	 * getFavoritsSongSendServer selects on.
	 */
	private static final String CREATE_TABLE_FAVORITS_SONG = "create table "
	        + FAVORITS_SONG
	        + "(_id integer primary key autoincrement, "
	        + "iduser text not null, "
	        + "idsong INTEGER NOT NULL, "
	        + "status INT DEFAULT (0));";
	
	/**
	 * statusUpload is declared in mixed case while the queries write statusupload; SQLite column
	 * names ignore case, so both spellings name the same column. fileidmp3 is NOT NULL and is the
	 * key most recording lookups and deletes match on.
	 */
	private static final String CREATE_TABLE_RECORDING = "create table "
	        + RECORDING
	        + "(_id integer primary key autoincrement,"
	        + "iduserlogin text,"
	        + "socialmedia text,"
	        + "artist_userlogin text, "
	        + "title text, "
	    	+ "downloaddate text, "
	        + "fileidmp3 text not null, "
	        + "recidtimestamp NVARCHAR (50) NOT NULL DEFAULT (''), "
	        + "statusUpload NVARCHAR (10));";
	
	/**
	 * Same shape as the embedded table below; getAll_Mac_Addr_Whitelist merges the two, while
	 * getMacAddr and getMacAddr_Embedded test each one separately.
	 */
	private static final String CREATE_TABLE_MAC_ADDR_WHITELIST =   "create table " 
	        +  MAC_ADDR_WHITELIST 
	        + "(_id integer primary key autoincrement, "
	        + "mac_addr text);";
	
	private static final String CREATE_TABLE_MAC_ADDR_WHITELIST_EMBEDDED =   "create table " 
	        +  MAC_ADDR_WHITELIST_EMBEDDED 
	        + "(_id integer primary key autoincrement, "
	        + "mac_addr text);";
	
	/**
	 * Coordinates and the location name are stored as text exactly as passed in;
	 * getAll_Mac_Addr_Suspicious joins them back with '#'.
	 */
	private static final String CREATE_TABLE_MAC_ADDR_SUSPICIOUS =   "create table " 
	        +  MAC_ADDR_SUSPICIOUS 
	        + "(_id integer primary key autoincrement, "
	        + "mac_addr text, "
	    	+ "latitude text, "   
	    	+ "longitude text, "   
	    	+ "location_name text, "   
	    	+ "statussend NVARCHAR (1));";
	
	
	
	// Array of all tables //
	private static final String[] ALL_TABLES = { SINGER_TYPE, SONG_TYPE, LANG_TYPE, SINGER, SONG, 
		FAVORITS_SONG, RECORDING, MAC_ADDR_WHITELIST, MAC_ADDR_WHITELIST_EMBEDDED, MAC_ADDR_SUSPICIOUS };
	
	/**
	 * Created once by init and never replaced. It stays null until init succeeds, so open(), and
	 * through it every data method, throws NullPointerException if init has not run or failed.
	 */
	private static DataBaseHelper DBHelper;

	/**
	 * All state and behaviour are static, so no instance is needed to use this class.
	 */
	protected DBAdapter() {
	}

	/**
	 * Once the helper exists, later calls do nothing, so a different context passed afterwards is
	 * ignored. Runtime exceptions are printed and swallowed: with DEBUG on, a null context fails
	 * at context.toString(), DBHelper stays null, and the failure only shows up later as a
	 * NullPointerException in open().
	 */
	public static void init(Context context) {
		try {
			if (DBHelper == null) {
				if (DEBUG)
					Log.i(LOG_TAG, context.toString());
				DBHelper = new DataBaseHelper(context);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (RuntimeException e2){
			e2.printStackTrace();
		}
	}

	/**
	 * The lock covers only fetching the database, not the SQL run on it afterwards.
	 * SQLiteOpenHelper returns its cached database while it is open and reopens the file after a
	 * close, which is what lets each method open, work and close in turn.
	 */
	private static synchronized SQLiteDatabase open() throws SQLException, RuntimeException {	
		return DBHelper.getWritableDatabase();
	}

	/**
	 * Quotes the caller doubled are undone, then DatabaseUtils.sqlEscapeString wraps the text in single
	 * quotes and doubles each quote: O'Neil and O''Neil give 'O''Neil', trimmed to O''Neil. Callers must add
	 * the surrounding quotes themselves. Null gives "". The LIKE wildcards % and _ are left as
	 * they are and still act as wildcards.
	 */
	private static String sqlEscapeString(String aString) {
		String aReturn = "";

		if (null != aString) {
			// call Android's SqlEscapeString method, but remove wrapping quotes
			aReturn = DatabaseUtils.sqlEscapeString(sqlUnEscapeString(aString));
			aReturn = aReturn.substring(1, aReturn.length() - 1);
		}

		return aReturn;
	}

	/**
	 * Collapses each pair of quotes to one, scanning left to right without overlap: "a''''b"
	 * becomes "a''b" and "a'''b" also becomes "a''b". sqlEscapeString runs this first so that text
	 * already escaped once is not escaped twice.
	 */
	private static String sqlUnEscapeString(String aString) {
		String aReturn = "";

		if (null != aString) {
			aReturn = aString.replace("''", "'");
		}

		return aReturn;
	}
	
	/**
	 * Each non-empty line goes whole to execSQL, so every statement must sit on a single line.
	 * There is no transaction, so each line commits on its own; an IOException ends the read, and
	 * statements already run stay applied.
	 */
	public static void ImportInsertSQL(BufferedReader reader) {
		/*
		 * read a text file line by line and parse each line for exact sql
		 * statements to be executed.
		 */
		try {			
			SQLiteDatabase db = open();
			String strLine = null;
			try {
				// read through the file and exec each statement
				while ((strLine = reader.readLine()) != null) {
					// Only truly empty lines are skipped; a line of spaces still reaches execSQL.
					if(!strLine.isEmpty()) {
						try {
							// A statement that fails is logged and skipped, and the lines after it
							// still run.
							db.execSQL(strLine);
						} catch (SQLiteException e) {
							Log.e("SQL Script", e.getMessage());
						}
					}
				}
			} catch (IOException e) {
				Log.e("SQL Script", e.getMessage());
			}
			// close the database //
			db.close();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} 
	}
		
	/**
	 * Empties the five catalogue tables but leaves favourites, recordings and the MAC tables
	 * alone. With no transaction, a failing DELETE skips the ones after it while the earlier ones
	 * have already taken effect.
	 */
	public static void DeleteAllSQL() {
		SQLiteDatabase db = open();
		try{
			db.execSQL("DELETE FROM " + SINGER_TYPE);
			db.execSQL("DELETE FROM " + SONG_TYPE);
			db.execSQL("DELETE FROM " + LANG_TYPE);
			db.execSQL("DELETE FROM " + SINGER);
			db.execSQL("DELETE FROM " + SONG);
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}		
		db.close();
	}
	
	/**
	 * moveToFirst returns false on an empty table, so the result is an empty list rather than
	 * null; a failing query is printed and also yields whatever was collected.
	 */
	public static List<SingerTypeData> getAllSingerTypeData() {
        List<SingerTypeData> dataList = new ArrayList<SingerTypeData>();
        // Writes the shared selectQuery field, which the next call to almost any query method
        // overwrites.
        selectQuery = "SELECT  * FROM " + SINGER_TYPE;
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SingerTypeData data = new SingerTypeData();
	            	data.setA(cursor.getString(1));
	            	data.setB(cursor.getString(2));
	            	data.setC(cursor.getString(3));
	            	data.setD(cursor.getString(4));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
	
	/**
	 * Reads a and b at cursor indexes 1 and 2, after _id at index 0.
	 */
	public static List<LangTypeData> getAllLangTypeData() {
        List<LangTypeData> dataList = new ArrayList<LangTypeData>();
        selectQuery = "SELECT  * FROM " + LANG_TYPE;
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	LangTypeData data = new LangTypeData();
	            	data.setA(cursor.getString(1));
	            	data.setB(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
	
	/**
	 * Same pattern as getAllLangTypeData, over the song type table.
	 */
	public static List<SongTypeData> getAllSongTypeData() {
        List<SongTypeData> dataList = new ArrayList<SongTypeData>();
        selectQuery = "SELECT  * FROM " + SONG_TYPE;
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongTypeData data = new SongTypeData();
	            	data.setA(cursor.getString(1));
	            	data.setB(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
	
	/**
	 * Scratch text shared by many methods. Each one sets it and runs it within the same call;
	 * methods such as getSearchSong declare a local of the same name instead, so they leave this
	 * field alone.
	 */
	public static String selectQuery = "";
	/**
	 * Language condition built by the last category, language or ranking call. It begins with "
	 * and " where it follows another filter, and with " where " in the ranking methods, where it
	 * is the inner query's only condition; " " means no filter.
	 */
	public static String language = "";
	/**
	 * The keyword condition last built: a chain of LIKE tests joined by OR, which is why callers
	 * wrap it in parentheses wherever it is ANDed with other filters.
	 */
	public static String keysearch = "";
	public static char ch;
	
	/**
	 * Row total used by the last paging calculation and returned by getTotal_search;
	 * getSingerSongData and ranks 1 and 2 leave it unchanged.
	 */
	public static Integer totalRecords = 0;
	/**
	 * offset and limit are appended as "LIMIT offset, limit", SQLite's form in which the first
	 * number is the count of rows skipped and the second the most rows returned.
	 */
	public static Integer offset = 0;
	public static Integer limit = 0;
	/**
	 * True when the page just built holds the last rows. It starts true, and a call that skips
	 * paging leaves the previous value in place.
	 */
	public static boolean finish_paging = true;
	
	/**
	 * page is zero-based and each page holds up to 50 rows. Only a, c and h are fetched, into
	 * SongData's A, C and H.
	 */
	public static List<SongData> getAllSongData(final Integer page) {
        List<SongData> dataList = new ArrayList<SongData>();
        
        // count(a) equals the row count because a is NOT NULL; the ORDER BY has no effect on a
        // one-row aggregate.
        totalRecords = getCountSongData("SELECT count(a)as tot FROM " + SONG + " order by j");
        System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
        
        // pages hold 50 rows each
        if(totalRecords < 50){
        	// Below 50 rows everything fits on page 0. For example, 30 rows give offset 0 and
        	// limit 30, any later page returns an empty list at once, and zero rows give LIMIT 0,
        	// 0 and an empty list.
        	finish_paging = true;
        	
        	if(page > 0){
        		return dataList;
        	}
        	else{
        		offset = 0;
        		limit = totalRecords;
        	}
        }
        else{
        	// From 50 rows on, page n skips n*50 rows. With 120 rows, page 1 gives offset 50 with
        	// 70 left, so finish_paging is false; page 2 gives offset 100 with 20 left, so
        	// finish_paging turns true and LIMIT 100, 50 returns 20 rows.
        	offset = page * 50;
            
            // Past the end, for example 120 rows and page 3, offset is 150 and limit 30; SQLite
            // skips beyond the last row, so the list comes back empty.
            if(offset > totalRecords){
            	finish_paging = true;
            	limit = offset - totalRecords;
            }
            else{
            	finish_paging = false;
            	// At an exact multiple, for example 100 rows and page 2, offset 100 is not greater
            	// than 100, so this branch runs with 0 rows left: finish_paging is true and the
            	// page is empty.
            	if((totalRecords - offset) < 50){
            		finish_paging = true;
            	}
            	limit = 50;
            }
        }
        
        System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit);
        
        // Rows come out with the highest j first, matching the unfiltered count above, so every
        // song can be reached by paging.
        selectQuery = "SELECT a,c,h FROM " +   SONG + " order by j desc LIMIT " + offset + ", " + limit; 
		
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
	
	/**
	 * keywords must not be null, since length() is called on it. An empty keyword takes the
	 * substring branch and becomes '%%', which matches every row because c is NOT NULL.
	 */
	public static List<SongData> getSearchSongData(final String keywords, final Integer page) {
        List<SongData> dataList = new ArrayList<SongData>();
        
        // a single letter or digit matches titles and writers starting with it
        if(keywords.length() == 1){
        	// The test admits only ASCII letters and digits, which is why ch can be inlined
        	// unescaped. For example "7" becomes "c like '7%' or i like '7%'", a prefix match on c
        	// or i that leaves h out.
        	ch = keywords.charAt(0);
        	if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
        	    keysearch = "c like '" + ch + "%' or i like '" + ch + "%'";
        	}
        	else{
        		// Any other single character, such as '#' or an accented letter, is searched
        		// anywhere in c, h or i. A lone % stays a wildcard and matches every row.
        		keysearch = "c like '%" + sqlEscapeString(keywords) + "%' or h like '%" + sqlEscapeString(keywords) + "%'  or i like '%" + sqlEscapeString(keywords) + "%'";
        	}
        }
        else{
        	// SQLite's LIKE ignores case only for ASCII letters, so "abc" finds "ABC" but accented
        	// letters must match case exactly.
        	keysearch = "c like '%" + sqlEscapeString(keywords) + "%' or h like '%" + sqlEscapeString(keywords) + "%'  or i like '%" + sqlEscapeString(keywords) + "%'";
        }
        
        // The count uses the same WHERE as the select below, so the paging total matches the rows
        // the select can return.
        totalRecords = getCountSongData("SELECT count(a)as tot FROM " + SONG + " where " + keysearch);
        System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
        
        if(totalRecords < 50){
        	finish_paging = true;
        	
        	if(page > 0){
        		return dataList;
        	}
        	else{
        		offset = 0;
        		limit = totalRecords;
        	}
        }
        else{
        	offset = page * 50;
            
            if(offset > totalRecords){
            	finish_paging = true;
            	limit = offset - totalRecords;
            }
            else{
            	finish_paging = false;
            	if((totalRecords - offset) < 50){
            		finish_paging = true;
            	}
            	limit = 50;
            }
        }
        
        System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit);
        
        // No ORDER BY is given, so the row order, and which rows land on each page, follow
        // SQLite's scan order.
        selectQuery = "SELECT a,c,h FROM " +   SONG + " where " + keysearch + " LIMIT " + offset + ", " + limit;
        System.out.println(selectQuery);
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
	
	/**
	 * Returns all matches at once with no paging, and leaves totalRecords, offset, limit and
	 * finish_paging as the previous call set them. singer, keyword and sortby must not be null.
	 */
	public static List<SongData> getSingerSongData(final String singer, final String keyword, final String sortby) {
        List<SongData> dataList = new ArrayList<SongData>();
        
        // The default equals the "j" case, so any sortby other than "c" or "h" sorts by j
        // descending, then c, then h.
        String order = " j desc,c,h";
        
        if(sortby.equals("j")){
        	order = " j desc,c,h";
        }
        else if(sortby.equals("c")){
        	order = " c,h,j desc";
        }
        else if(sortby.equals("h")){
        	order = " h,c,j desc";
        }
        
        
    	if(keyword.equals("")){
    		// h matches the singer exactly or as one slash-separated part. With singer "X", the h
    		// values "X", "X/Y", "Y/X" and "Y/X/Z" match, but "XY" does not.
    		selectQuery = "SELECT a,c,h FROM " + SONG + " where " + "(h='" + sqlEscapeString(singer) + "' or h like '" + 
        			sqlEscapeString(singer) + "/%' or h like '%/" + sqlEscapeString(singer) + "' or h like '%/" + sqlEscapeString(singer) + "/%')" + " order by " + order; 
            
    	}
    	else{
    		// The keyword here is tested only against c and i, never h, unlike the other search
    		// methods.
    		if(keyword.length() == 1){
            	ch = keyword.charAt(0);
            	if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
            		// The keyword inlined here is the single letter or digit already checked
            		// through ch.
            		keysearch = "c like '" + keyword + "%' or i like '" + ch + "%'";
            	}
            	else{
            		keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or i like '%" + sqlEscapeString(keyword) + "%'";
            	}
            }
            else{
            	keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or i like '%" + sqlEscapeString(keyword) + "%'";
            }
    		
    		// The inner select first narrows the rows to the singer's songs, so the outer WHERE
    		// can hold keysearch's ORs without parentheses. i and j are carried through the
    		// subquery so that the outer filter and ORDER BY can use them.
    		selectQuery = "SELECT a,c,h,i,j FROM (select a,c,h,i,j from song where (h='" + sqlEscapeString(singer) + "' or h like '" + 
        			sqlEscapeString(singer) + "/%' or h like '%/" + sqlEscapeString(singer) + "' or h like '%/" + sqlEscapeString(singer) + "/%')) as temp where " + keysearch + " order by " + order;   		        		 	
    	}
    	
		System.out.println(selectQuery);
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	// Only a, c and h are copied out, even though i and j were selected.
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }     
	
	/**
	 * Pages songs whose f equals category, optionally narrowed by language and keyword. Paging
	 * follows the same 50-row rules traced in getAllSongData.
	 */
	public static List<SongData> getCategorySongData(final String category, final String keyword, final String sortby, final String lang, final Integer page) {
        List<SongData> dataList = new ArrayList<SongData>();
        
        // "88888" means all languages
        if(lang.equals("88888")){
    		// lang "88888" adds no language condition; any other value adds e = lang.
    		language = " ";
        }
        else{
        	// Begins with " and " because it follows the f condition in every query below.
        	language = " and e='" + sqlEscapeString(lang) + "' ";
        }
        
        String order = " j desc,c,h";
        
        if(sortby.equals("j")){
        	order = " j desc,c,h";
        }
        else if(sortby.equals("c")){
        	order = " c,h,j desc";
        }
        else if(sortby.equals("h")){
        	order = " h,c,j desc";
        }
        
    	if(keyword.equals("")){
    		// Same filter as the select at the end of this branch, so the total and the rows
    		// returned agree.
    		totalRecords = getCountSongData("SELECT count(a)as tot FROM " + SONG + " where f='" + sqlEscapeString(category) + "' " + language + " order by " +  order);
            System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
            
            if(totalRecords < 50){
            	finish_paging = true;
            	
            	if(page > 0){
            		return dataList;
            	}
            	else{
            		offset = 0;
            		limit = totalRecords;
            	}
            }
            else{
            	offset = page * 50;
                
                if(offset > totalRecords){
                	finish_paging = true;
                	limit = offset - totalRecords;
                }
                else{
                	finish_paging = false;
                	if((totalRecords - offset) < 50){
                		finish_paging = true;
                	}
                	limit = 50;
                }
            }
            
            System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit);
            
    		selectQuery = "SELECT a,c,h FROM " +   SONG + " where f='" + sqlEscapeString(category) + "' " + language + " order by " + order + " LIMIT " + offset + ", " + limit;
            
    	}
    	else{
    		
    		if(keyword.length() == 1){
            	ch = keyword.charAt(0);
            	if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
            	    // The single letter or digit is used as a prefix on c and i only; other
            	    // keywords below search c, h and i.
            	    keysearch = "c like '" + keyword + "%' or i like '" + ch + "%'";
            	}
            	else{
            		keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or h like '%" + sqlEscapeString(keyword) + "%'  or i like '%" + sqlEscapeString(keyword) + "%'";
            	}
            }
            else{
            	keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or h like '%" + sqlEscapeString(keyword) + "%'  or i like '%" + sqlEscapeString(keyword) + "%'";
            }
    		
    		// The parentheses around keysearch matter. Without them, "f='x' and e='y' and c like
    		// ... or i like ..." would group as "(f and e and c) or i", letting songs from every
    		// category in through the i test.
    		totalRecords = getCountSongData("SELECT count(a)as tot FROM " + SONG + " where f='" + sqlEscapeString(category) + "' " + language + " and (" + keysearch + ") order by " + order);
            System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
            
            if(totalRecords < 50){
            	finish_paging = true;
            	
            		if(page > 0){
            			return dataList;
            		}
            			else{
            			offset = 0;
            			limit = totalRecords;
            			}
            }
            else{
            	offset = page * 50;
                
                if(offset > totalRecords){
                	finish_paging = true;
                	limit = offset - totalRecords;
                }
                else{
                	finish_paging = false;
                	if((totalRecords - offset) < 50){
                		finish_paging = true;
                	}
                	limit = 50;
                }
            }
            
            System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit);
            
    		selectQuery = "SELECT a,c,h FROM " +   SONG + " where f='" + sqlEscapeString(category) + "' " + language + " and (" + keysearch + ") order by " + order + " LIMIT " + offset + ", " + limit;
    		
    	}
    	
		System.out.println(selectQuery);
		SQLiteDatabase db = open();
		// This rawQuery sits outside the try, so an SQLiteException from the query reaches the
		// caller instead of being printed.
		Cursor cursor = db.rawQuery(selectQuery, null);
        try{
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
	
	/**
	 * Runs any query and returns column 0 of the last row as an int, or 0 when there are no rows;
	 * callers pass one-row count queries. The parameter hides the static selectQuery, so this call
	 * does not overwrite it, and a failing query is not caught.
	 */
	public static Integer getCountSongData(final String selectQuery){
		Integer a = 0;
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	a = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        db.close();
        return a;
	}
	
	/**
	 * lang sets the e condition. lang_song adds a further condition on the same column unless it
	 * is "88888". Keyword and paging rules match getCategorySongData.
	 */
	public static List<SongData> getLanguageSongData(final String lang, final String keyword, final String sortby, final String lang_song, final Integer page) {
        List<SongData> dataList = new ArrayList<SongData>();
        
        if(lang_song.equals("88888")){
    		language = " ";
        }
        else{
        	language = " and e='" + sqlEscapeString(lang_song) + "' ";
        }
        
        String order = " j desc,c,h";
        
        if(sortby.equals("j")){
        	order = " j desc,c,h";
        }
        else if(sortby.equals("c")){
        	order = " c,h,j desc";
        }
        else if(sortby.equals("h")){
        	order = " h,c,j desc";
        }
        
    	if(keyword.equals("")){
    		// Count and select share the same WHERE so that the page arithmetic fits the rows
    		// returned.
    		totalRecords = getCountSongData("SELECT count(a)as tot FROM " + SONG + " where e='" + sqlEscapeString(lang) + "' " + language + " order by " + order);
            System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
            
            if(totalRecords < 50){
            	finish_paging = true;
            	
            	if(page > 0){
            		return dataList;
            	}
            	else{
            		offset = 0;
            		limit = totalRecords;
            	}
            }
            else{
            	offset = page * 50;
                
                if(offset > totalRecords){
                	finish_paging = true;
                	limit = offset - totalRecords;
                }
                else{
                	finish_paging = false;
                	if((totalRecords - offset) < 50){
                		finish_paging = true;
                	}
                	limit = 50;
                }
            }
            
            System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit); 
            
    		selectQuery = "SELECT a,c,h FROM " +   SONG + " where e='" + sqlEscapeString(lang) + "' " + language + " order by " + order + " LIMIT " + offset + ", " + limit;
            
    	}
    	else{
    		if(keyword.length() == 1){
            	ch = keyword.charAt(0);
            	if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
            		keysearch = "c like '" + keyword + "%' or i like '" + ch + "%'";
            	}
            	else{
            		keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or h like '%" + sqlEscapeString(keyword) + "%'  or i like '%" + sqlEscapeString(keyword) + "%'";
            	}
            }
            else{
            	keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or h like '%" + sqlEscapeString(keyword) + "%'  or i like '%" + sqlEscapeString(keyword) + "%'";
            }    		 
    		
    		// keysearch is parenthesised for the same reason as in getCategorySongData: the AND
    		// filters must apply to every OR branch.
    		totalRecords = getCountSongData("SELECT count(a)as tot FROM " + SONG + " where e='" + sqlEscapeString(lang) + "' " + language + " and (" + keysearch + ") order by " + order);
            System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
            
            if(totalRecords < 50){
            	finish_paging = true;
            	
            	if(page > 0){
            		return dataList;
            	}
            	else{
            		offset = 0;
            		limit = totalRecords;
            	}
            }
            else{
            	offset = page * 50;
                
                if(offset > totalRecords){
                	finish_paging = true;
                	limit = offset - totalRecords;
                }
                else{
                	finish_paging = false;
                	if((totalRecords - offset) < 50){
                		finish_paging = true;
                	}
                	limit = 50;
                }
            }
            
            System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit); 
            
    		selectQuery = "SELECT a,c,h FROM " +   SONG + " where e='" + sqlEscapeString(lang) + "' " + language + " and (" + keysearch + ") order by " + order + " LIMIT " + offset + ", " + limit;
    		
    	}
    	
		System.out.println(selectQuery);
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
	
	/**
	 * The inner query takes the countlimit rows with the highest j, optionally within one
	 * language, and the outer query re-sorts and pages them. countlimit must parse as an integer;
	 * otherwise Integer.valueOf throws NumberFormatException, which is not caught here.
	 */
	public static List<SongData> getRankingHitRateSongData(final Integer rank, final String countlimit, 
			final String keyword, final String sortby, final String lang, final Integer page) {
        List<SongData> dataList = new ArrayList<SongData>();
        
        
        if(lang.equals("88888")){
    		language = " ";
        }
        else{
        	// Begins with " where " because the language test is the inner query's only condition.
        	language = " where e='" + sqlEscapeString(lang) + "' ";
        }
        
        String order = " j desc,c,h";
        
        if(sortby.equals("j")){
        	order = " j desc,c,h";
        }
        else if(sortby.equals("c")){
        	order = " c,h,j desc";
        }
        else if(sortby.equals("h")){
        	order = " h,c,j desc";
        }
        
        // Ranks 1 and 2 ignore keyword and page, always take the first 50 rows, and leave
        // totalRecords and finish_paging untouched.
        if(rank == 1 || rank == 2){
        	offset = 0;
        	limit = 50;
        	// For example, countlimit "100" and sortby "c" make the inner query keep the 100 rows
        	// with the highest j; the outer query orders them by c, h, j desc and returns the
        	// first 50.
        	selectQuery = "SELECT a,c,h,j,i,e FROM (select a,c,h,j,i,e from song" + 
    		language + " order by j desc limit " + Integer.valueOf(countlimit) + ") as temp order by " + order + " LIMIT " + offset + ", " + limit;
        	
        	
        }
        else{
        	if(keyword.equals("")){
        		// The total comes from countlimit, not from a count query, so finish_paging
        		// depends only on countlimit and page.
        		totalRecords = Integer.valueOf(countlimit);
                System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
                
                if(totalRecords < 50){
                	finish_paging = true;
                	
                	if(page > 0){
                		return dataList;
                	}
                	else{
                		offset = 0;
                		limit = totalRecords;
                	}
                }
                else{
                	offset = page * 50;
                    
                    if(offset > totalRecords){
                    	finish_paging = true;
                    	limit = offset - totalRecords;
                    }
                    else{
                    	finish_paging = false;
                    	if((totalRecords - offset) < 50){
                    		finish_paging = true;
                    	}
                    	limit = 50;
                    }
                }
                
                System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit);
                
        		selectQuery = "SELECT a,c,h,j,i,e FROM (select a,c,h,j,i,e from song" + 
        		language + " order by j desc limit " + Integer.valueOf(countlimit) + ") as temp order by " + order + " LIMIT " + offset + ", " + limit;
                
        	}
        	else{
        		if(keyword.length() == 1){
                	ch = keyword.charAt(0);
                	if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                	    keysearch = "c like '" + keyword + "%' or i like '" + ch + "%'";
                	}
                	else{
                		keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or h like '%" + sqlEscapeString(keyword) + "%'  or i like '%" + sqlEscapeString(keyword) + "%'";
                	}
                }
                else{
                	keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or h like '%" + sqlEscapeString(keyword) + "%'  or i like '%" + sqlEscapeString(keyword) + "%'";
                }    		 
        		    		        		
        		// The keyword filter is not counted either. With countlimit 100 and a keyword
        		// matching 10 of those rows, page 0 gets offset 0 and limit 50 with finish_paging
        		// false, and the list holds 10 songs.
        		totalRecords = Integer.valueOf(countlimit);
                System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
                
                if(totalRecords < 50){
                	finish_paging = true;
                	
                	if(page > 0){
                		return dataList;
                	}
                	else{
                		offset = 0;
                		limit = totalRecords;
                	}
                }
                else{
                	offset = page * 50;
                    
                    if(offset > totalRecords){
                    	finish_paging = true;
                    	limit = offset - totalRecords;
                    }
                    else{
                    	finish_paging = false;
                    	if((totalRecords - offset) < 50){
                    		finish_paging = true;
                    	}
                    	limit = 50;
                    }
                }
                
                System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit);
                
        		// keysearch filters only the countlimit rows already picked by j, so a song
        		// outside that top set never matches, whatever its text.
        		selectQuery = "SELECT a,c,h,j,i,e FROM (select a,c,h,j,i,e from song" + 
        		language + " order by j desc limit " + Integer.valueOf(countlimit) + ") as temp where (" + keysearch + ") order by " + order + " LIMIT " + offset + ", " + limit;
        		
        	}
        	System.out.println(selectQuery);
        
        }
        
		System.out.println(selectQuery);
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            	// rank 1 only needs the first few rows
	            	if(rank == 1 && dataList.size() > 3) {
	            		// Reached after the fourth add, since size() > 3 first holds at four, so
	            		// rank 1 returns at most four songs.
	            		System.out.println("break " + dataList.size());  
	            		break;
	            	}
	            	
	            } while (cursor.moveToNext());
	        }
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
	
	/**
	 * Works like getRankingHitRateSongData, except that the inner query keeps the countlimit rows
	 * with the highest a, compared as numbers because a is an INTEGER column.
	 */
	public static List<SongData> getRankingNewSongData(final Integer rank, final String countlimit, 
			final String keyword, final String sortby, final String lang, final Integer page) {
        List<SongData> dataList = new ArrayList<SongData>();
        
        if(lang.equals("88888")){
    		language = " ";
        }
        else{
        	language = " where e='" + sqlEscapeString(lang) + "' ";
        }
        
        String order = " j desc,c,h";
        
        if(sortby.equals("j")){
        	order = " j desc,c,h";
        }
        else if(sortby.equals("c")){
        	order = " c,h,j desc";
        }
        else if(sortby.equals("h")){
        	order = " h,c,j desc";
        }
        
        if(rank == 1 || rank == 2){
        	System.out.println("1");
        	offset = 0;
        	limit = 50;
        	// Ranks 1 and 2 again ignore keyword and page and fix offset 0 and limit 50 without
        	// touching totalRecords or finish_paging.
        	selectQuery = "SELECT a,c,h,j,i,e  FROM (select a,c,h,j,i,e from song" + 
        		language + " order by a desc limit " + Integer.valueOf(countlimit) + ") as temp order by " + order + " LIMIT " + offset + ", " + limit;
        }
        else{
        	if(keyword.equals("")){
        		totalRecords = Integer.valueOf(countlimit);
                System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
                
                if(totalRecords < 50){
                	finish_paging = true;
                	
                	if(page > 0){
                		return dataList;
                	}
                	else{
                		offset = 0;
                		limit = totalRecords;
                	}
                }
                else{
                	offset = page * 50;
                    
                    if(offset > totalRecords){
                    	finish_paging = true;
                    	limit = offset - totalRecords;
                    }
                    else{
                    	finish_paging = false;
                    	if((totalRecords - offset) < 50){
                    		finish_paging = true;
                    	}
                    	limit = 50;
                    }
                }
                
                System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit); 
                
        		selectQuery = "SELECT a,c,h,j,i,e  FROM (select a,c,h,j,i,e from song" + 
        		language + " order by a desc limit " + Integer.valueOf(countlimit) + ")  as temp order by " + order + " LIMIT " + offset + ", " + limit;
                
        	}
        	else{
        		if(keyword.length() == 1){
                	ch = keyword.charAt(0);
                	if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                	    keysearch = "c like '" + keyword + "%' or i like '" + ch + "%'";
                	}
                	else{
                		keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or h like '%" + sqlEscapeString(keyword) + "%'  or i like '%" + sqlEscapeString(keyword) + "%'";
                	}
                }
                else{
                	keysearch = "c like '%" + sqlEscapeString(keyword) + "%' or h like '%" + sqlEscapeString(keyword) + "%'  or i like '%" + sqlEscapeString(keyword) + "%'";
                }
        		
        		// The total is taken from countlimit here too, so a narrow keyword can leave a
        		// page holding fewer rows than finish_paging suggests.
        		totalRecords = Integer.valueOf(countlimit);
                System.out.println("PAGINATION TOTAL RECORD : " + totalRecords);     
                
                if(totalRecords < 50){
                	finish_paging = true;
                	
                	if(page > 0){
                		return dataList;
                	}
                	else{
                		offset = 0;
                		limit = totalRecords;
                	}
                }
                else{
                	offset = page * 50;
                    
                    if(offset > totalRecords){
                    	finish_paging = true;
                    	limit = offset - totalRecords;
                    }
                    else{
                    	finish_paging = false;
                    	if((totalRecords - offset) < 50){
                    		finish_paging = true;
                    	}
                    	limit = 50;
                    }
                }
                
                System.out.println("PAGINATION OFFSET : " + offset + ", LIMIT : " + limit);
                
        		selectQuery = "SELECT a,c,h,j,i,e  FROM (select a,c,h,j,i,e from song" + 
        		language + " order by a desc limit " + Integer.valueOf(countlimit) + ")  as temp where (" + keysearch + ") order by " + order + " LIMIT " + offset + ", " + limit;
            	
        	}
        	
        }
        
		System.out.println(selectQuery);
		SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            	// The same cut-off as in getRankingHitRateSongData: rank 1 stops after four
	            	// songs.
	            	if(rank == 1 && dataList.size() > 3) {
	            		System.out.println("break " + dataList.size());  
	            		break;
	            	}
	            	
	            } while (cursor.moveToNext());
	        }
        } catch (SQLiteException e) {
   		 e.printStackTrace();           
		}
        db.close();
        return dataList;
    }
		
	/**
	 * Returns columns a to k of the matching song joined by tabs, giving eleven fields and ten
	 * tabs, or "" when no row matches. If several rows share the same a, each pass overwrites data
	 * and the last row wins. A NULL column appears as the text "null".
	 */
	public static String getSearchSong(final String query){
        SQLiteDatabase db = open();
        
        String selectQuery = "SELECT * FROM " + SONG + " where a='" + sqlEscapeString(query) + "'";
        
		String data = "";
		Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	// all song columns after _id, tab separated
            	data = cursor.getString(1) + "\t";
            	data += cursor.getString(2) + "\t";
            	data += cursor.getString(3) + "\t";
            	data += cursor.getString(4) + "\t";
            	data += cursor.getString(5) + "\t";
            	data += cursor.getString(6) + "\t";
            	data += cursor.getString(7) + "\t";
            	data += cursor.getString(8) + "\t";
            	data += cursor.getString(9) + "\t";
            	data += cursor.getString(10) + "\t";
            	// The last field gets no trailing tab, so splitting on tabs gives exactly eleven
            	// parts unless a field itself contains a tab.
            	data += cursor.getString(11);
	        } while (cursor.moveToNext());
		}
        db.close();
        return data;
    }
	
	/**
	 * Returns h of the last row whose a matches, "" when none does, and null if that row's h is
	 * NULL.
	 */
	public static String getSearchSingerNameSong(final String query){
        SQLiteDatabase db = open();
        
        String selectQuery = "SELECT h FROM " + SONG + " where a='" + sqlEscapeString(query) + "'";
        
		String data = "";
		Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	data = cursor.getString(0);
	        } while (cursor.moveToNext());
		}
        db.close();
        return data;
    }
	
	/**
	 * Returns c of the last matching row, or "" when none matches; c is NOT NULL, so a found row
	 * never gives null.
	 */
	public static String getSearchTitleNameSong(final String query){
        SQLiteDatabase db = open();
        
        String selectQuery = "SELECT c FROM " + SONG + " where a='" + sqlEscapeString(query) + "'";
        
		String data = "";
		Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	data = cursor.getString(0);
	        } while (cursor.moveToNext());
		}
        db.close();
        return data;
    }
	
	/**
	 * Unlike the String lookups above, this returns every row sharing that a, each with A, C and H
	 * filled.
	 */
	public static List<SongData> getSearchSingleSong(final String query){
        List<SongData> dataList = new ArrayList<SongData>();
        
        selectQuery = "SELECT a,c,h FROM " + SONG + " where a='" + sqlEscapeString(query) + "'";
        SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }
    	} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        db.close();
        return dataList;
    }
	
	/**
	 * Counts the rows of the lang_type table whose column a contains keyword, not song rows.
	 * getCount walks the whole result to get the number.
	 */
	public static int getSongDataCount(String keyword) {
        selectQuery = "SELECT  * FROM " + LANG_TYPE + " where a like '%" + sqlEscapeString(keyword) + "%'";
        SQLiteDatabase db = open();
        int count = 0;
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
        	count = cursor.getCount();
        	cursor.close();
        } catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        return count;
    }
	
	/**
	 * Counts every song row by fetching column a from each one and counting the cursor.
	 */
	public static int getSongDataCountAll() {
        selectQuery = "SELECT a FROM " + SONG;
        SQLiteDatabase db = open();
        int count = 0;
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
        	count = cursor.getCount();
        	cursor.close();
        } catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        return count;
    }
	
	/**
	 * Clears the two tables that ImportDATSinger and ImportSONGSinger fill. With no transaction, a
	 * failure in the first DELETE skips the second.
	 */
	public static void DeleteSingerAndSong() {
		SQLiteDatabase db = open();
		try{
			db.execSQL("DELETE FROM " + SINGER);
			db.execSQL("DELETE FROM " + SONG);
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}		
		db.close();
	}
	
	/**
	 * Each line must hold at least five tab-separated fields, or the array index throws and the
	 * import stops, keeping the lines before it. Fields after the fifth are ignored. String.split
	 * drops trailing empty fields, so "x\ty\tz\t\t" yields only three fields and counts as short.
	 */
	public static void ImportDATSinger(BufferedReader reader) {
		/*
		 * read a text file line by line and insert each tab separated
		 * line as a singer row.
		 */
		try {			
			SQLiteDatabase db = open();
			db.beginTransaction();
			SQLiteStatement stmt;
			// _id is left out, and the singer table has no other unique column, so every line
			// inserts a new row and OR REPLACE never replaces one; importing again without
			// clearing keeps the old rows as well.
			stmt = db.compileStatement("INSERT OR REPLACE INTO " + SINGER +
	    			" (a, b, c, d, e)" +
	    			" VALUES ( ?, ?, ?, ?, ? )");
			try {
				String strLine = "";
				while ((strLine = reader.readLine()) != null) {
					String key = strLine;
					String[] arr = key.split("\t");
					
					// Every field is bound as text. Columns d and e have INT affinity, so numeric
					// text such as "3" is stored as the integer 3.
					stmt.bindString(1, "" + arr[0]);
					stmt.bindString(2, "" + arr[1]);
					stmt.bindString(3, "" + arr[2]);
					stmt.bindString(4, "" + arr[3]);
					stmt.bindString(5, "" + arr[4]);
					stmt.execute();
					// Clearing the bindings lets the one compiled statement be reused for every
					// line instead of compiling SQL per row.
					stmt.clearBindings();
				}
			} catch (IOException e) {
				Log.e("SQL Script", e.getMessage());
			} finally {
				// This also runs after an IOException or a short line, so the lines read before
				// it are committed. The whole file is written in one transaction rather than one
				// per row.
				db.setTransactionSuccessful();
				db.endTransaction();
				// close the database //
				db.close();
			}
		}catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Same scheme as ImportDATSinger for the song table, with eleven tab fields bound to a to k. A
	 * line with fewer than eleven fields throws ArrayIndexOutOfBoundsException, the finally block
	 * commits the lines before it, and the outer catch prints the error.
	 */
	public static void ImportSONGSinger(BufferedReader reader) {
		try {			
			SQLiteDatabase db = open();
			SQLiteStatement stmt;
			try {
				// The transaction begins inside this try, so the finally block below also ends it
				// when compileStatement fails.
				db.beginTransaction();
				stmt = db.compileStatement("INSERT OR REPLACE INTO " + SONG + " (a, b, c, d, e, f, g, h, i, j, k)" +
		    			" VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");
				String strLine = "";
				while ((strLine = reader.readLine()) != null) {
					String key = strLine;
					String[] arr = key.split("\t");
					
					// Column a has INTEGER affinity, so numeric text here is stored as a number
					// and later matched by the a='...' lookups through affinity conversion.
					stmt.bindString(1, "" + arr[0]);
					stmt.bindString(2, "" + arr[1]);
					stmt.bindString(3, "" + arr[2]);
					stmt.bindString(4, "" + arr[3]);
					stmt.bindString(5, "" + arr[4]);
					stmt.bindString(6, "" + arr[5]);
					stmt.bindString(7, "" + arr[6]);
					stmt.bindString(8, "" + arr[7]);
					stmt.bindString(9, "" + arr[8]);
					stmt.bindString(10, "" + arr[9]);
					stmt.bindString(11, "" + arr[10]);
					stmt.execute();
					stmt.clearBindings();
				}
			} catch (IOException e) {
				Log.e("SQL Script", e.getMessage());
			} finally {
				// Committing in finally keeps every row inserted before a read error or a short
				// line.
				db.setTransactionSuccessful();
				db.endTransaction();
				// close the database //
				db.close();
			}
		}catch (RuntimeException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} 
	}
			
	/**
	 * Returns true when the user and song pair was not stored yet and false when it was. True is
	 * also returned if the insert then fails with an SQLiteException, which is only logged.
	 */
	public static Boolean InsertFavoritsSong(final String iduser, final String idsong){
		Boolean statusInsert = false;
        String selectQuery = "SELECT  * FROM " + FAVORITS_SONG + " where iduser='" + sqlEscapeString(iduser) + "' and  idsong='" + sqlEscapeString(idsong) + "'";
        SQLiteDatabase db = open();
        // This check is the only thing that keeps the pair from being stored twice, because the
        // table has no unique constraint on it. idsong is compared as text, but INTEGER affinity
        // converts '12' so it matches a stored 12.
        if (db.rawQuery(selectQuery, null).getCount() == 0) {
        	statusInsert = true;
        	db.beginTransaction();
        	SQLiteStatement stmt;        	
        	try{
        		stmt = db.compileStatement("INSERT OR REPLACE INTO " + FAVORITS_SONG +
    	    			" (iduser, idsong)" +
    	    			" VALUES ( ?, ?)");
    	    	// bindString rejects a null value with IllegalArgumentException, which the
    	    	// SQLiteException catch does not handle.
    	    	stmt.bindString(1, iduser);
    	    	stmt.bindString(2, idsong);
    	    	stmt.execute();
    	    	stmt.clearBindings();    	    	
    	    } catch (SQLiteException e) {
       		 Log.e("SQL Script", e.getMessage());           
        	}
        	db.setTransactionSuccessful();
        	db.endTransaction();
        	db.close();
        }
        return statusInsert;
    }
	
	/**
	 * count() always yields exactly one row, so the result is the number of favourites for iduser,
	 * 0 when there are none.
	 */
	public static Integer getCountFavoritsSong(final String iduser){
		Integer a = 0;
        String selectQuery = "SELECT count(idsong)as tot FROM " + FAVORITS_SONG + " where iduser='" + sqlEscapeString(iduser) + "'";
        SQLiteDatabase db = open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
        	if (cursor.moveToFirst()) {
                do {
                	a = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
    	} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	} catch (NullPointerException e){
    		e.printStackTrace();
    	} catch (RuntimeException e){
    		e.printStackTrace();
    	}
        db.close();
        
        return a;
    }
	
	public static List<SongData> getFavoritsSong(final String iduser) {
		List<SongData> dataList = new ArrayList<SongData>();        
        // The LEFT JOIN keeps favourites whose song id has no song row; those come back with A set
        // and C and H null.
        selectQuery = "SELECT favorits_song.idsong,song.c,song.h FROM " + FAVORITS_SONG + " LEFT JOIN " + SONG + 
        " ON favorits_song.idsong=song.a where favorits_song.iduser='" + sqlEscapeString(iduser) + "'";
        SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	data.setH(cursor.getString(2));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }
    	} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	} catch (NullPointerException e){
    		e.printStackTrace();
    	} catch (RuntimeException e){
    		e.printStackTrace();
    	}
        db.close();
        return dataList;
    }
	
	/**
	 * Returns only favourites whose status is still 0, with the song id in A and the other fields
	 * unset.
	 */
	public static List<SongData> getFavoritsSongSendServer(final String iduser) {
		List<SongData> dataList = new ArrayList<SongData>();        
        selectQuery = "SELECT idsong FROM " + FAVORITS_SONG + " where iduser='" + sqlEscapeString(iduser) + "' and status='0'";
        SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }
    	} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        db.close();
        return dataList;
    }
	
	/**
	 * Returns true whenever the DELETE ran, whether or not any row matched.
	 */
	public static Boolean DeleteFavoritsSong(final String iduser, final String idsong){
		SQLiteDatabase db = open();
		try{
			db.execSQL("DELETE FROM " + FAVORITS_SONG + " where iduser='" + sqlEscapeString(iduser) + "' and idsong='" + sqlEscapeString(idsong) + "'");
			db.close();			
			return true;
		} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	} 
		return false;
	}
	
	/**
	 * Gives every favourite stored with an empty iduser to login. Returns true even when there
	 * were no such rows.
	 */
	public static Boolean UpdateFavoritsSong(String login){
		SQLiteDatabase db = open();
		try{
			db.execSQL("UPDATE " + FAVORITS_SONG + " SET iduser='" + sqlEscapeString(login) + "' where iduser=''");
			db.close();			
			return true;
		} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    		return false;
    	} 
	}
	
	/**
	 * True when at least one favourite has an empty iduser, false when none does or when a query
	 * error is caught.
	 */
	public static Boolean checkRecordFavoriteNoLogin(){
		SQLiteDatabase db = open();
		try{
			int ret = 0;
			ret = db.rawQuery("SELECT iduser FROM " + FAVORITS_SONG + " where iduser=''", null).getCount();
			db.close();
			if(ret > 0){
				return true;
			}
		} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	} catch (NullPointerException e){
    		e.printStackTrace();
    	} catch (RuntimeException e){
    		e.printStackTrace();
    	}
		db.close();
		return false;
	}
	
	/**
	 * Removes every favourite of one user and returns true whenever the DELETE ran.
	 */
	public static Boolean DeleteAllFavoritsSong(final String iduser){
		SQLiteDatabase db = open();
		try{
			db.execSQL("DELETE FROM " + FAVORITS_SONG + " where iduser='" + sqlEscapeString(iduser) + "'");
			db.close();			
			return true;
		} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	} 
		return false;
	}
	
	/**
	 * All eight values must be non-null, since bindString throws IllegalArgumentException on null.
	 * Nothing here checks for an existing row; checkExistDownloadRecording answers that by
	 * recidtimestamp.
	 */
	public static Boolean InsertRecordDownload(final String iduserlogin, final String socialmedia, final String artist_userlogin,
			final String title, final String downloaddate, final String fileidmp3, final String statusUpload, final String recidtimestamp){
		SQLiteDatabase db = open();
		db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO " + RECORDING +
    			" (iduserlogin, socialmedia, artist_userlogin, title, downloaddate, fileidmp3, statusupload, recidtimestamp)" +
    			" VALUES ( ?, ?, ?, ?, ?, ?, ?, ?)");
        try{
	    	stmt.bindString(1, iduserlogin);
	    	stmt.bindString(2, socialmedia);
	    	stmt.bindString(3, artist_userlogin);
	    	stmt.bindString(4, title);
	    	stmt.bindString(5, downloaddate);
	    	stmt.bindString(6, fileidmp3);
	    	stmt.bindString(7, statusUpload);
	    	stmt.bindString(8, recidtimestamp);
	    	stmt.execute();
	    	stmt.clearBindings();
	    	// The success mark comes only after execute, so when the insert throws, endTransaction
	    	// in finally rolls it back. The return false in the catch still runs finally first.
	    	db.setTransactionSuccessful();
	    } catch (SQLiteException e) {
   		 Log.e("SQL Script", e.getMessage());
   		 return false;
    	} finally {
    		db.endTransaction();
    		db.close();
    	}
        return true;
    }
	
	public static Integer getCountRecordDownload() {
        SQLiteDatabase db = open();
        // The number of recording rows, found by fetching fileidmp3 from each one.
        int ret = db.rawQuery("SELECT fileidmp3 FROM " + RECORDING, null).getCount();
        db.close();
        return ret;
    }
	
	/**
	 * Reuses SongData for recordings: A is the artist login, B the title, C the download date, D
	 * the file id and E the upload status.
	 */
	public static List<SongData> getRecordDownload() {
		List<SongData> dataList = new ArrayList<SongData>();        
        selectQuery = "SELECT artist_userlogin, title, downloaddate, fileidmp3, statusUpload FROM " + RECORDING;
        SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SongData data = new SongData();
	            	data.setA(cursor.getString(0));
	            	data.setB(cursor.getString(1));
	            	data.setC(cursor.getString(2));
	            	data.setD(cursor.getString(3));
	            	data.setE(cursor.getString(4));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }
    	} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        db.close();
        return dataList;
    }
	
	/**
	 * Removes every recording row with that file id and returns true whenever the DELETE ran.
	 */
	public static Boolean DeleteRecordDownload(final String fileidmp3){
		SQLiteDatabase db = open();
		try{
			db.execSQL("DELETE FROM " + RECORDING + " where fileidmp3='" + sqlEscapeString(fileidmp3) + "'");
			db.close();			
			return true;
		} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	} 
		return false;
	}
	
	/**
	 * Removes only rows marked 'UPLOADED'; recordings not yet uploaded are kept.
	 */
	public static Boolean DeleteRecordAfterLogout(){
		SQLiteDatabase db = open();
		try{
			db.execSQL("DELETE FROM " + RECORDING + " where statusupload='UPLOADED'");
			db.close();			
			return true;
		} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	} 
		return false;
	}
	
	/**
	 * Marks every row with that file id as 'UPLOADED', the value DeleteRecordAfterLogout and
	 * checkRecordingHasBeenUploaded look at.
	 */
	public static Boolean UpdateRecordDownload(final String fileidmp3){
		SQLiteDatabase db = open();
		try{
			db.execSQL("UPDATE " + RECORDING + " SET statusupload='UPLOADED' where fileidmp3='" + sqlEscapeString(fileidmp3) + "'");
			db.close();			
			return true;
		} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    		return false;
    	}
	}
	
	/**
	 * Returns the title of the last recording with that file id, or "" when none exists.
	 */
	public static String getSearchSingerRecording(final String query){
        SQLiteDatabase db = open();
        
        String selectQuery = "SELECT title FROM " + RECORDING + " where fileidmp3='" + sqlEscapeString(query) + "'";
        
		String data = "";
		Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	data = cursor.getString(0);
	        } while (cursor.moveToNext());
		}
        db.close();
        return data;
    }
	
	/**
	 * Returns the download date text of the last recording with that file id, or "" when none
	 * exists.
	 */
	public static String getSearchDownloadDateRecording(final String query){
        SQLiteDatabase db = open();
        
        String selectQuery = "SELECT downloaddate FROM " + RECORDING + " where fileidmp3='" + sqlEscapeString(query) + "'";
        
		String data = "";
		Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	data = cursor.getString(0);
	        } while (cursor.moveToNext());
		}
        db.close();
        return data;
    }
	
	/**
	 * Returns 'UPLOADED' after UpdateRecordDownload, otherwise the status passed at insert time,
	 * and "" when no row has that file id.
	 */
	public static String checkRecordingHasBeenUploaded(final String fileidmp3){
        SQLiteDatabase db = open();
        
        String selectQuery = "SELECT statusupload FROM " + RECORDING + " where fileidmp3='" + sqlEscapeString(fileidmp3) + "'";
        
		String data = "";
		Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
            	data = cursor.getString(0);
	        } while (cursor.moveToNext());
		}
        db.close();
        return data;
    }
	
	/**
	 * True when no recording has this file id, so it is the inverse of an existence test.
	 */
	public static Boolean checkRecordingRecovery(final String fileidmp3){
		Boolean rec = false;
        String selectQuery = "SELECT  * FROM " + RECORDING + " where fileidmp3='" + sqlEscapeString(fileidmp3) + "'";
        SQLiteDatabase db = open();        
        if (db.rawQuery(selectQuery, null).getCount() == 0) {
        	rec = true;
        }
        db.close();   
        return rec;
    }
	
	/**
	 * True when at least one recording carries this recidtimestamp.
	 */
	public static Boolean checkExistDownloadRecording(final String recordingIdTimestamp){
		Boolean rec = false;
        String selectQuery = "SELECT  * FROM " + RECORDING + " where recidtimestamp='" + sqlEscapeString(recordingIdTimestamp) + "'";
        SQLiteDatabase db = open();        
        if (db.rawQuery(selectQuery, null).getCount() > 0) {
        	rec = true;
        }
        db.close();   
        return rec;
    }
	
	/**
	 * Counts all singer rows by walking the cursor of a SELECT *.
	 */
	public static int getSingerDataCount() {
        SQLiteDatabase db = open();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + SINGER, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
	
	/**
	 * Counts all song rows; a query error is logged and gives 0.
	 */
	public static int getSongDataCount() {
        SQLiteDatabase db = open();
        int count = 0;
        try{
        	Cursor cursor = db.rawQuery("SELECT  * FROM " + SONG, null);
            count = cursor.getCount();
            cursor.close();
        	} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        db.close();
        return count;
    }
	
	/**
	 * Returns column 0 of the last row this query yields, or "" when it yields none. The query is
	 * not inside a try, so an SQLiteException reaches the caller.
	 */
	public static String getTimeStampDatabase() {
        SQLiteDatabase db = open();
        Cursor cursor = db.rawQuery("SELECT UPDATE_TIME FROM information_schema.tables "
        		+ "WHERE  TABLE_SCHEMA = 'talvitix' AND TABLE_NAME = 'song'", null);
        String string = "";
        if (cursor.moveToFirst()) {
            do {
            	string = cursor.getString(0);
	        } while (cursor.moveToNext());
		}
        db.close();
        return string;
    }
	
	/**
	 * Every singer, with b in B and c in C, sorted by c ascending.
	 */
	public static List<SingerData> getAllSingerData() {
        List<SingerData> dataList = new ArrayList<SingerData>();
        selectQuery = "SELECT b,c FROM " + SINGER + " order by c asc";
        SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SingerData data = new SingerData();
	            	data.setB(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        db.close();
        return dataList;
    }
	
	/**
	 * Picks one of three filters. "77" selects e in the listed values, "-1" together with type "3"
	 * selects d = '3', and anything else selects e = areaId, so "-1" with any other type looks for
	 * e = '-1'.
	 */
	public static List<SingerData> getAreaSingerData(final String areaId, final String type) {
        List<SingerData> dataList = new ArrayList<SingerData>();
        // area "77" groups several areas together
        if(areaId.equals("77")){
        	selectQuery = "SELECT b,c FROM " + SINGER + " WHERE e IN ('1','2','4','5','6') order by c asc";
        }
        else if(areaId.equals("-1") && type.equals("3")){
        	selectQuery = "SELECT b,c FROM " + SINGER + " WHERE d='3' order by c asc";
        }
        else{
        	selectQuery = "SELECT b,c FROM " + SINGER + " WHERE e='" + sqlEscapeString(areaId) + "' order by c asc";
        }
        
        SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SingerData data = new SingerData();
	            	data.setB(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        db.close();
        return dataList;
    }
	
	/**
	 * Singers whose c contains keyword as a substring; an empty keyword gives '%%' and so returns
	 * every singer whose c is not NULL.
	 */
	public static List<SingerData> getSearchAllSingerData(final String keyword) {
        List<SingerData> dataList = new ArrayList<SingerData>();
        selectQuery = "SELECT b,c FROM " + SINGER + " WHERE c like '%" + sqlEscapeString(keyword) + "%' order by c asc";
        SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SingerData data = new SingerData();
	            	data.setB(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        db.close();
        return dataList;
    }
	
	/**
	 * areaId, keyword and daerah must not be null. An empty daerah adds no d condition, and an
	 * empty keyword drops the c test.
	 */
	public static List<SingerData> getSearchAreaSingerData(final String areaId, final String keyword, final String daerah) {
        List<SingerData> dataList = new ArrayList<SingerData>();
        String dae = "";
        System.out.println(daerah);
        if(!daerah.equals("")){
        	// Begins with " and " because it always follows the e condition in the queries below.
        	dae = " and d='" + sqlEscapeString(daerah) + "'";
        }
        
        if(keyword.equals("")){
        	if(areaId.equals("77")){
            	selectQuery = "SELECT b,c FROM " + SINGER + " WHERE e IN ('1','2','4','5','6') " + dae + "  order by c asc";
            }
        	else{
        		selectQuery = "SELECT b,c FROM " + SINGER + " WHERE e='" + sqlEscapeString(areaId) + "' " + dae + " order by c asc";
        	}
        }
        else if(areaId.equals("77")){
        	// The "77" case combines the fixed e list with the optional d filter and the c
        	// substring test.
        	selectQuery = "SELECT b,c FROM " + SINGER + " WHERE e IN ('1','2','4','5','6') " + dae + "  and c like '%" + sqlEscapeString(keyword) + "%' order by c asc";
        }
        else{
        	selectQuery = "SELECT b,c FROM " + SINGER + " WHERE e='" + sqlEscapeString(areaId) + "' " + dae + " and c like '%" + sqlEscapeString(keyword) + "%' order by c asc";
        }
        
        System.out.println(selectQuery);
        SQLiteDatabase db = open();
        try{
        	Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	            	SingerData data = new SingerData();
	            	data.setB(cursor.getString(0));
	            	data.setC(cursor.getString(1));
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }  
        } catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
        db.close();
        return dataList;
    }
	
	/**
	 * Clears the whitelist table only; the embedded whitelist is left as it is.
	 */
	public static void DeleteMac_Addr() {
		try{
			SQLiteDatabase db = open();
			try{
				db.execSQL("DELETE FROM " + MAC_ADDR_WHITELIST);
				db.close();
			} catch (SQLiteException e) {
				Log.e("SQL Script", e.getMessage());
			}
		}catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}catch (RuntimeException e) {
			Log.e("SQL Script", e.getMessage());
		}
	}
	
	/**
	 * Acts only when type is "whitelist"; any other type opens the database and writes nothing.
	 * mac_addr is not unique, so the same address can be stored twice.
	 */
	public static void InsertMac_Addr(final String type, final String mac_addr){
		try{
			SQLiteDatabase db = open();
			if(type.equals("whitelist")){
				db.beginTransaction();
				try{
		        	SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO " + MAC_ADDR_WHITELIST +
	    	    			" (mac_addr)" +
	    	    			" VALUES (?)");
		        	stmt.bindString(1, mac_addr);
		        	stmt.execute();
		        	stmt.clearBindings();    	    
				} catch (SQLiteException e) {
					Log.e("SQL Script", e.getMessage());           
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}catch (RuntimeException e) {
			Log.e("SQL Script", e.getMessage());
		}
	}
	
	/**
	 * True when the whitelist table has any row; a query error gives false.
	 */
	public static boolean getMacAddr() {
		int ret = 0;
		try{
			SQLiteDatabase db = open();
			ret = db.rawQuery("SELECT * FROM " + MAC_ADDR_WHITELIST, null).getCount();
			db.close();
			if(ret > 0){
				return true;
			}
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}catch (RuntimeException e) {
			Log.e("SQL Script", e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Same test on the embedded whitelist table.
	 */
	public static boolean getMacAddr_Embedded() {
		int ret = 0;
		try{
			SQLiteDatabase db = open();
			ret = db.rawQuery("SELECT * FROM " + MAC_ADDR_WHITELIST_EMBEDDED, null).getCount();
			db.close();
			if(ret > 0){
				return true;
			}
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}catch (RuntimeException e) {
			Log.e("SQL Script", e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * UNION merges both whitelist tables, drops duplicate addresses and sorts them ascending; with
	 * both tables empty the list is empty.
	 */
	public static List<String> getAll_Mac_Addr_Whitelist(){
		List<String> dataList = new ArrayList<String>();
		
        SQLiteDatabase db = open();
		try{
			Cursor cursor = db.rawQuery("SELECT mac_addr FROM " + MAC_ADDR_WHITELIST + " UNION SELECT mac_addr FROM " + 
					MAC_ADDR_WHITELIST_EMBEDDED + " order by mac_addr asc", null); 
	        if (cursor.moveToFirst()) {
	            do {
	            	String data = cursor.getString(0);
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }
    	} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
	   
        return dataList;
	}
	
	/**
	 * Same as InsertMac_Addr, but it writes to the embedded whitelist.
	 */
	public static void InsertMac_Addr_Embedded(final String type, final String mac_addr){
		try{
			SQLiteDatabase db = open();
			if(type.equals("whitelist")){
				db.beginTransaction();
				try{
		        	SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO " + MAC_ADDR_WHITELIST_EMBEDDED +
	    	    			" (mac_addr)" +
	    	    			" VALUES (?)");
		        	stmt.bindString(1, mac_addr);
		        	stmt.execute();
		        	stmt.clearBindings();    	    
				} catch (SQLiteException e) {
					Log.e("SQL Script", e.getMessage());           
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}catch (RuntimeException e) {
			Log.e("SQL Script", e.getMessage());
		}
	}
	
	/**
	 * Clears only the embedded whitelist table.
	 */
	public static void DeleteMac_Addr_Embedded() {
		SQLiteDatabase db = open();
		try{
			db.execSQL("DELETE FROM " + MAC_ADDR_WHITELIST_EMBEDDED);
			db.close();
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}
	}
	
	/**
	 * Inserts only when the address is not listed yet, so each address keeps its first location.
	 * New rows start with statussend '0'.
	 */
	public static void InsertMac_Addr_Suspicious(final String mac_addr, final String latitude, final String longitude, final String location_name){
		try{			
			String query = "SELECT  * FROM " + MAC_ADDR_SUSPICIOUS + " where mac_addr='" + sqlEscapeString(mac_addr) + "'";
	        SQLiteDatabase db = open();
	        if (db.rawQuery(query, null).getCount() == 0) {
	        	db.beginTransaction();
	        	try{
		        	SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO " + MAC_ADDR_SUSPICIOUS +
	    	    			" (mac_addr, latitude, longitude, location_name, statussend)" +
	    	    			" VALUES (?, ?, ?, ?, ?)");
		        	stmt.bindString(1, mac_addr);
		        	stmt.bindString(2, latitude);
		        	stmt.bindString(3, longitude);
		        	stmt.bindString(4, location_name);
	    	    	stmt.bindString(5, "0");
	    	    	stmt.execute();
	    	    	stmt.clearBindings();    	    
				} catch (SQLiteException e) {
					Log.e("SQL Script", e.getMessage());           
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
	        }
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}catch (RuntimeException e) {
			Log.e("SQL Script", e.getMessage());
		}
	}
	
	public static void DeleteMac_Addr_Suspicious() {
		SQLiteDatabase db = open();
		try{
			db.execSQL("DELETE FROM " + MAC_ADDR_SUSPICIOUS);
			db.close();
		} catch (SQLiteException e) {
			Log.e("SQL Script", e.getMessage());
		}
	}
	
	/**
	 * Marks every suspicious row as sent, including rows added after the last
	 * getAll_Mac_Addr_Suspicious call.
	 */
	public static Boolean UpdateMac_Addr_Suspicious(){
		SQLiteDatabase db = open();
		try{
			db.execSQL("UPDATE " + MAC_ADDR_SUSPICIOUS + " SET statussend='1'");
			db.close();			
			return true;
		} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    		return false;
    	}
	}
	
	/**
	 * Each entry is "mac#latitude#longitude#name". A field that contains '#' makes splitting
	 * ambiguous, and a NULL field appears as "null".
	 */
	public static List<String> getAll_Mac_Addr_Suspicious(){
		List<String> dataList = new ArrayList<String>();
		
        SQLiteDatabase db = open();
		try{
			Cursor cursor = db.rawQuery("SELECT mac_addr, latitude, longitude, location_name FROM " + MAC_ADDR_SUSPICIOUS + " where "
					+ "statussend='0'", null); 
	        if (cursor.moveToFirst()) {
	            do {
	            	String data = cursor.getString(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#" + cursor.getString(3);
	            	dataList.add(data);
	            } while (cursor.moveToNext());
	        }
    	} catch (SQLiteException e) {
    		Log.e("SQL Script", e.getMessage());
    	}
	   
        return dataList;
	}
	
	/**
	 * Reports the flag left by the most recent paging call, so read it right after the list call
	 * it belongs to.
	 */
	public static boolean getFinish_paging(){
		return finish_paging;
	}
	
	/**
	 * Returns the total from the most recent paging call; for the ranking methods this is
	 * countlimit, not a counted number.
	 */
	public static Integer getTotal_search(){
		return totalRecords;
	}
	
	/**
	 * Opens talvitix.db at DATABASE_VERSION; SQLiteOpenHelper calls onCreate for a new file and
	 * onUpgrade when the stored version is lower.
	 */
	private static class DataBaseHelper extends SQLiteOpenHelper {
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (DEBUG)
				Log.i(LOG_TAG, "starting new create database");
			
			// Tables are created in this order and the first failure stops the rest. The exception
			// is swallowed, so SQLiteOpenHelper treats creation as done and stores the version,
			// and tables missing after a failure only appear after the next version raise.
			try {
				db.execSQL(CREATE_TABLE_SINGER_TYPE);
				db.execSQL(CREATE_TABLE_SONG_TYPE);
				db.execSQL(CREATE_TABLE_LANG_TYPE);
				db.execSQL(CREATE_TABLE_SINGER);
				db.execSQL(CREATE_TABLE_SONG);
				db.execSQL(CREATE_TABLE_FAVORITS_SONG);
				db.execSQL(CREATE_TABLE_RECORDING);
				db.execSQL(CREATE_TABLE_MAC_ADDR_WHITELIST);
				db.execSQL(CREATE_TABLE_MAC_ADDR_WHITELIST_EMBEDDED);
				db.execSQL(CREATE_TABLE_MAC_ADDR_SUSPICIOUS);
								
				if (DEBUG)
					Log.i(LOG_TAG, "database create complete");
			} catch (Exception exception) {
				if (DEBUG)
					Log.i(LOG_TAG, "Exception onCreate() exception");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (DEBUG)
				Log.w(LOG_TAG, "Upgrading database from version" + oldVersion
						+ " to " + newVersion + " ...");

			// Drops every table named in ALL_TABLES. A new table must be added to that array as
			// well as to onCreate, or on upgrade its CREATE fails because the table still exists
			// and stops the tables after it.
			for (String table : ALL_TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}

			// Rebuilds every table empty, so an upgrade discards user data such as favourites and
			// recordings as well as the catalogue.
			onCreate(db);
		}
	}	
}
