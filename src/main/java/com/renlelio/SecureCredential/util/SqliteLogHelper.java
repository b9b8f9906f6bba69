/*
 * Persists risk events in a one-table SQLite database. insertRecord appends a row, query and
 * execSQL return cursors over the rows, and deleteRecord empties the table. Every public method is
 * synchronized on the helper, so threads sharing one instance don't interleave opens, writes and
 * closes. The table is created on first open and dropped and recreated, not migrated, whenever
 * DB_VERSION rises.
 */
package com.renlelio.SecureCredential.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The risk-event log: one row per event in log_records, read and cleared by
 * CredentialService.postLogs. After closeDB() or close() the next call opens the database again.
 */
public class SqliteLogHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "risk_log.db";
	/**
	 * Raising this runs onUpgrade on existing installs, which drops every stored row.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "log_records";

	public SqliteLogHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All event columns are TEXT, so query sorts procetime as text. Times must be written in a
		// form whose text order matches time order.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, risk_type TEXT,"
				+ " procetime TEXT, appid TEXT, ciperequipmentid TEXT, serialnumber TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Adds one event. Null values are stored as "".
	 */
	public synchronized void insertRecord(String riskType, String time, String appId,
			String cipherId, String serial) {
		ContentValues values = new ContentValues();
		values.put("risk_type", orEmpty(riskType));
		values.put("procetime", orEmpty(time));
		values.put("appid", orEmpty(appId));
		values.put("ciperequipmentid", orEmpty(cipherId));
		values.put("serialnumber", orEmpty(serial));
		// getWritableDatabase opens the file on first use or after close(), running onCreate if
		// the table is new.
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Runs a query and returns its cursor; the caller closes it.
	 */
	public synchronized Cursor execSQL(String sql) {
		// No bind arguments are used, so any values must already be written into sql.
		return getReadableDatabase().rawQuery(sql, null);
	}

	/**
	 * The rows of one risk type, oldest first, with columns procetime, appid, ciperequipmentid and
	 * serialnumber.
	 */
	public synchronized Cursor query(String riskType) {
		// riskType is bound to the ? placeholder rather than spliced into the SQL. A null riskType
		// is matched as "", the same way insertRecord stored it.
		return getReadableDatabase().query(TABLE,
				new String[]{"procetime", "appid", "ciperequipmentid", "serialnumber"},
				"risk_type = ?", new String[]{orEmpty(riskType)}, null, null, "procetime");
	}

	/**
	 * Deletes every row.
	 */
	public synchronized void deleteRecord() {
		// A null whereClause deletes every row. The AUTOINCREMENT counter is kept, so new ids
		// continue after the old ones.
		getWritableDatabase().delete(TABLE, null, null);
	}

	public synchronized void closeDB() {
		// Later calls to getReadableDatabase or getWritableDatabase reopen the database.
		close();
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
