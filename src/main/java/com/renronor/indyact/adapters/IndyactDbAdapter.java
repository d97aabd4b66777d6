/*
 * Stores news and events in a local SQLite database and reads them back as News and Event objects.
 * Callers construct it with a Context, then call open() before any other method so the nested
 * helper creates or opens the database and hands over a writable handle, and call close() when
 * done. Rows are written field by field through ContentValues keyed by the column-name constants.
 * The read methods turn each cursor row into an object by column position, so each select list and
 * its cursor mapper must stay in step.
 */
package com.renronor.indyact.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renronor.indyact.MyApplication;
import com.renronor.indyact.classes.Event;
import com.renronor.indyact.classes.News;

import java.util.ArrayList;

/**
 * Simple database access helper class.
 * 
 */
public class IndyactDbAdapter {

    /**
     * Column names used as ContentValues keys; each must match a column in the matching create
     * statement, or the insert fails.
     */
    public static final String NEWS_KEY_ID = "id";
    public static final String NEWS_KEY_TITLE = "title";
    public static final String NEWS_KEY_DETAIL = "detail";
    public static final String NEWS_KEY_DATE = "date";
    
    public static final String EVENT_KEY_ID = "id";
    public static final String EVENT_KEY_NAME = "name";
    public static final String EVENT_KEY_DESCRIPTION = "description";
    public static final String EVENT_KEY_DATE = "date";
    public static final String EVENT_KEY_LOCATION = "location";
    
    public static final String CATEGORIES_KEY_KEY = "key";
    public static final String CATEGORIES_KEY_NAME = "name";
    
    /**
     * Both keys name the same url column, which exists in both the news and the events tables.
     */
    public static final String EVENT_IMAGE_URL = "url";
    public static final String IMAGE_URL = "url";
    
    private static final String NEWS_TABLE = "news";
    private static final String EVENTS_TABLE = "events";
    private static final String CATEGORIES_TABLE = "categories";
    private static final String MEDIA_TABLE = "media";

    private static final String DATABASE_NAME = "AlraiDB";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database; onCreate runs
     * only when the database file does not yet exist.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The url column is the only nullable one; an insert that leaves any other column null fails
     * its not-null constraint.
     */
    private static final String NEWS_TABLE_CREATE =
        "create table news (id integer not null primary key, title text not null, detail text not null, date text not null, url text);";
    
    private static final String EVENTS_TABLE_CREATE =
    	    "create table events (id integer not null primary key, name text not null, description text not null, date text not null, url text, location text not null);";

    private final Context mCtx;

    /**
     * Creates the schema on the first open and applies per-connection settings each time a
     * connection opens.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

    	MyApplication app;
    	
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            app = (MyApplication) context.getApplicationContext();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        	db.execSQL(NEWS_TABLE_CREATE);
        	db.execSQL(EVENTS_TABLE_CREATE);
        	db.execSQL("PRAGMA foreign_keys = ON;");
        }
        
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // SQLite keeps the foreign-key setting per connection, so it is set again on every
            // open rather than stored with the schema.
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Null until open() runs, and every read and write goes through it, so open() must come first.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;

    public IndyactDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Returns this so construction and open can be chained; getWritableDatabase can throw when the
     * database cannot be opened or created.
     */
    public IndyactDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }
    
    /**
     * Keeps only the first image URL and stores an empty string when the list is empty, so a news
     * row read back always adds exactly one URL entry. Returns the new row id, or -1 when the
     * insert fails, for example on an id already in the table, since id is the primary key.
     */
    public long createNews(int key, String title, String detail, String date, ArrayList<String> imageUrls) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NEWS_KEY_ID, key);
        initialValues.put(NEWS_KEY_TITLE, title);
        initialValues.put(NEWS_KEY_DETAIL, detail);
        initialValues.put(NEWS_KEY_DATE, date);
        if (imageUrls.size()>=1)
        	initialValues.put(IMAGE_URL, imageUrls.get(0));
        else
        	initialValues.put(IMAGE_URL, "");
        return mDb.insert(NEWS_TABLE, null, initialValues);
    }
    
    /**
     * Returns the new row id or -1 on failure; a null name, description, date or location breaks a
     * not-null constraint and fails the insert.
     */
    public long createEvent(int id, String name, String description, String date, String imageUrl, String location) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(EVENT_KEY_ID, id);
        initialValues.put(EVENT_KEY_NAME, name);
        initialValues.put(EVENT_KEY_DESCRIPTION, description);
        initialValues.put(EVENT_KEY_DATE, date);
        initialValues.put(EVENT_IMAGE_URL, imageUrl);
        initialValues.put(EVENT_KEY_LOCATION, location);
        return mDb.insert(EVENTS_TABLE, null, initialValues);
    }
    
    public ArrayList<News> getAllNews()
    {
        String allNewsQuery =
                "select id, title, detail, date, url from news;";
        
        ArrayList<News> news = new ArrayList<News>();
        //get all the news
        Cursor cursor = mDb.rawQuery(allNewsQuery, null);

        // On an empty table moveToFirst leaves the cursor past the end, so isAfterLast is true at
        // once and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            News anews = cursorToNews(cursor);
            news.add(anews);
            cursor.moveToNext();
        }
        
        //Close the cursor
        cursor.close();
        
        return news;
    }
    
    public ArrayList<Event> getAllEvents()
    {
        String allEventsQuery =
                "select id, name, description, date, url, location from events;";
        
        ArrayList<Event> events = new ArrayList<Event>();
        //get all the events
        Cursor cursor = mDb.rawQuery(allEventsQuery, null);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Event anEvent = cursorToEvent(cursor);
            events.add(anEvent);
            cursor.moveToNext();
        }

        cursor.close();

        return events;
    }
    
    /**
     * Indexes follow the select list in getAllNews: 0 id, 1 title, 2 detail, 3 date, 4 url. The
     * stored URL is appended to the object's image list rather than replacing it.
     */
    private News cursorToNews(Cursor cursor) {
        News news = new News();
        news.setId(cursor.getInt(0));
        news.setTitle(cursor.getString(1));
        news.setBody(cursor.getString(2));
        news.setDate(cursor.getString(3));
        news.getImageUrl().add(cursor.getString(4));
        return news;
    }
    
    /**
     * Indexes follow the select list in getAllEvents, 0 id through 5 location; reordering either
     * side breaks the mapping.
     */
    private Event cursorToEvent(Cursor cursor) {
        Event event = new Event();
        event.setId(cursor.getInt(0));
        event.setName(cursor.getString(1));
        event.setdescription(cursor.getString(2));
        event.setDate(cursor.getString(3));
        event.getImageUrl().add(cursor.getString(4));
        event.setLocation(cursor.getString(5));
        return event;
    }

    public boolean deleteNews(int newsKey) {

        // The id is the primary key, so at most one row matches; the result is true only when that
        // row existed and was removed.
        return mDb.delete(NEWS_TABLE, NEWS_KEY_ID + "=" + newsKey, null) > 0;
    }

    public boolean deleteEvent(int eventId) {

        return mDb.delete(EVENTS_TABLE, EVENT_KEY_ID + "=" + eventId, null) > 0;
    }
}
