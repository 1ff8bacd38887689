/*
 * Wraps one SQLite file with two tables: a send queue of typed entries and a URL-to-body store.
 * Each method opens the database, does one insert, query or delete and closes it again, so callers
 * hold no connection between calls. Queue entries are added with a date, read back in date order
 * with their id, and deleted by that id once handled.
 */
package com.tms.android.lib.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tms.android.lib.models.TableRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's local database: the queue of requests waiting to be resent (generic_table, read by
 * AttemptResendService) and the answers stored by TmsHttpRequest.getWithCaching (cache).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "tms.db";
	/**
	 * Raising the version runs onUpgrade, which drops both tables, so queued entries and stored
	 * answers are lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String GENERIC_TABLE = "generic_table";
	private static final String CACHE_TABLE = "cache";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + GENERIC_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "type TEXT NOT NULL, entry_date INTEGER NOT NULL, data TEXT)");
		// The URL is the primary key, so each URL has at most one stored answer.
		db.execSQL("CREATE TABLE " + CACHE_TABLE + " (url TEXT PRIMARY KEY, body TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + GENERIC_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CACHE_TABLE);
		onCreate(db);
	}

	/**
	 * Queues data of the given type (e.g. "mc_message", "callin") to be resent later.
	 */
	public void addGenericTableEntry(String type, Date date, String data) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		// Stored as epoch milliseconds, which makes the date order a numeric sort.
		values.put("entry_date", date.getTime());
		values.put("data", data);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(GENERIC_TABLE, null, values);
		db.close();
	}

	/**
	 * The queued entries, oldest first, as rows with the columns id, type and data.
	 */
	public List<TableRow> getGenericTableEntries() {
		List<TableRow> entries = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(GENERIC_TABLE, new String[] {"id", "type", "data"},
				null, null, null, null, "entry_date, id");
		while (cursor.moveToNext()) {
			TableRow entry = new TableRow();
			entry.setTableName(GENERIC_TABLE);
			// The integer id is read as text, the form deleteGenericTableEntry takes back.
			entry.setString("id", cursor.getString(0));
			entry.setString("type", cursor.getString(1));
			entry.setString("data", cursor.getString(2));
			entries.add(entry);
		}
		cursor.close();
		db.close();
		return entries;
	}

	public void deleteGenericTableEntry(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting an id that is not there changes nothing.
		db.delete(GENERIC_TABLE, "id = ?", new String[] {id});
		db.close();
	}

	/**
	 * Stores the answer for a URL, replacing the one stored before.
	 */
	public void putCachedBody(String url, String body) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("body", body);
		SQLiteDatabase db = getWritableDatabase();
		// CONFLICT_REPLACE deletes the old row for the same URL and inserts the new one, so the
		// latest answer wins.
		db.insertWithOnConflict(CACHE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	/**
	 * The answer stored for the URL, or null when there is none.
	 */
	public String getCachedBody(String url) {
		String body = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(CACHE_TABLE, new String[] {"body"}, "url = ?", new String[] {url},
				null, null, null);
		// No row for the URL leaves body null.
		if (cursor.moveToFirst()) {
			body = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return body;
	}
}
