/*
 * Exposes one SQLite database of scenes, parameters, call and SMS block logs, and black and white
 * lists through content URIs with authority com.zalvazo.firewall. Each call matches the URI
 * against sURLMatcher and picks a table and, for "/#" URIs, a single row by _id. Queries, inserts,
 * updates and deletes all open the database through the shared mOpenHelper. Writes notify the
 * ContentResolver, and query attaches the request URI to the returned cursor so those
 * notifications reach observers.
 */
package com.zalvazo.firewall.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class HelperProvider extends ContentProvider {
	/**
	 * Built once in the static block below; a URI outside the twelve registered patterns matches
	 * NO_MATCH (-1) and reaches each method's default branch.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Codes come in pairs: the odd code is a whole table and the next even code is one row of it,
	 * identified by the numeric second path segment.
	 */
	private static final int SCENES = 1;
	private static final int SCENES_ID = 2;
	private static final int PARAMETER = 3;
	private static final int PARAMETER_ID = 4;
	private static final int CALL_BLOCK = 5;
	private static final int CALL_BLOCK_ID = 6;
	private static final int SMS_BLOCK = 7;
	private static final int SMS_BLOCK_ID = 8;
	private static final int BLACK_LIST = 9;
	private static final int BLACK_LIST_ID = 10;
	private static final int WHITE_LIST = 11;
	private static final int WHITE_LIST_ID = 12;

	/**
	 * Created in onCreate and shared by every operation; it must be set before any query or write,
	 * which the framework ensures by calling onCreate first.
	 */
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Builds the schema on first open and migrates older databases to version 5; the framework
	 * calls onCreate or onUpgrade when a database is first opened, not when the helper is
	 * constructed.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number makes onUpgrade run with the old and new versions, and onUpgrade
		 * only acts when the new version is exactly 5.
		 */
		private static final int DATABASE_VERSION = 5;
		private static final String DATABASE_NAME = "zalvazo.db";

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Scenes hold a start time (hour, minutes), an end time (sceneendhours,
			// sceneendminutes), a day mask and block and SMS-reply settings.
			db.execSQL("CREATE TABLE 'scenes'([_id] INTEGER PRIMARY KEY,[enabled] INTEGER,[hour] INTEGER,[minutes] INTEGER,[daysofweek] INTEGER,[blockMode] INTEGER,[hangupMode] integer,[systemDefault] integer,[sceneendhours] INTEGER,[sceneendminutes] INTEGER,[smsblockmode] INTEGER,[smsresponsesetup] INTEGER,[smsresponsecontent] text,[smsresponsepeople] INTEGER);");

			// The value tuples below must list values in the same order as these thirteen columns;
			// _id is omitted, so SQLite assigns 1, 2, 3 to the three rows in insertion order.
			String insertMe = "INSERT INTO scenes (enabled,hour, minutes, daysofweek, blockMode, hangupMode, systemDefault, sceneendhours, sceneendminutes, smsblockmode,smsresponsesetup, smsresponsecontent,"
					+ "smsresponsepeople) VALUES ";
			// Default scenes: every day, weekdays (Mon-Fri), weekend (Sat-Sun)
			db.execSQL(insertMe
					+ "(1, 0, 0, 127, 1, 0, 1, 23, 59, 1, 0, '', 0);");
			db.execSQL(insertMe
					+ "(0, 0, 0, 31, 2, 0, 0, 7, 59, 1, 0, '', 0);");
			db.execSQL(insertMe
					+ "(0, 0, 0, 96, 3, 0, 0, 7, 59, 1, 0, '', 0);");

			// The UNIQUE variable column is what lets update on the parameter URI use replace: a
			// second row with the same variable replaces the first instead of adding a duplicate.
			db.execSQL("CREATE TABLE 'parameter'([_id] integer PRIMARY KEY,[variable] text UNIQUE NOT NULL,[value] text)");

			db.execSQL("CREATE TABLE  if not exists 'callblock'([_id] integer PRIMARY KEY,[phone] text,[name] text,[time] text)");

			db.execSQL("CREATE TABLE if not exists 'smsblock'([_id] integer PRIMARY KEY,[phone] text,[name] text,[body] text,[subject] text, [time] text);");

			// Because phone is UNIQUE NOT NULL, inserting a number already listed, or no number,
			// makes db.insert return -1, and insert then throws SQLException.
			db.execSQL("CREATE TABLE 'blacklist'([_id] integer PRIMARY KEY NOT NULL,[phone] text UNIQUE NOT NULL,[blocktype] integer);");
			
			db.execSQL("CREATE TABLE 'whitelist'([_id] integer PRIMARY KEY NOT NULL,[phone] text UNIQUE NOT NULL,[blocktype] integer);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Databases at version 2 or 3 have no whitelist table, so it is created here; version
			// 4 skips this step and keeps its existing whitelist table.
			if ((oldVersion == 3 || oldVersion == 2) && newVersion == 5) {
				db.execSQL("CREATE TABLE 'whitelist'([_id] integer PRIMARY KEY NOT NULL,[phone] text UNIQUE NOT NULL,[blocktype] integer);");
			}

			// For versions 2 to 4 the scenes table is dropped and rebuilt, so any stored scene
			// rows are lost and replaced by the same three defaults onCreate seeds. Other old
			// versions change nothing here.
			if ((oldVersion == 4 || oldVersion == 3 || oldVersion == 2)
					&& newVersion == 5) {
				db.execSQL("DROP TABLE IF EXISTS scenes");
				db.execSQL("CREATE TABLE 'scenes'([_id] INTEGER PRIMARY KEY,[enabled] INTEGER,[hour] INTEGER,[minutes] INTEGER,[daysofweek] INTEGER,[blockMode] INTEGER,[hangupMode] integer,[systemDefault] integer,[sceneendhours] INTEGER,[sceneendminutes] INTEGER,[smsblockmode] INTEGER,[smsresponsesetup] INTEGER,[smsresponsecontent] text,[smsresponsepeople] INTEGER);");

				String insertMe = "INSERT INTO scenes (enabled,hour, minutes, daysofweek, blockMode, hangupMode, systemDefault, sceneendhours, sceneendminutes, smsblockmode,smsresponsesetup,smsresponsecontent, "
						+ "smsresponsepeople) VALUES ";
				db.execSQL(insertMe
						+ "(1, 0, 0, 127, 1, 0, 1, 23, 59, 1,0,'', 0);");
				db.execSQL(insertMe
						+ "(0, 0, 0, 31, 2, 0, 0, 7, 59, 1,0,'', 0);");
				db.execSQL(insertMe
						+ "(0, 0, 0, 96, 3, 0, 0, 7, 59, 1,0,'', 0);");
			}
		}

	}

	static {
		// "#" matches only a numeric segment, so for "scene/12" getPathSegments() gives ["scene",
		// "12"] and index 1 is the row id used by the methods below.
		sURLMatcher.addURI("com.zalvazo.firewall", "scene", SCENES);
		sURLMatcher.addURI("com.zalvazo.firewall", "scene/#", SCENES_ID);
		sURLMatcher.addURI("com.zalvazo.firewall", "parameter", PARAMETER);
		sURLMatcher.addURI("com.zalvazo.firewall", "parameter/#", PARAMETER_ID);
		sURLMatcher.addURI("com.zalvazo.firewall", "callblock", CALL_BLOCK);
		sURLMatcher.addURI("com.zalvazo.firewall", "callblock/#",
				CALL_BLOCK_ID);
		sURLMatcher.addURI("com.zalvazo.firewall", "smsblock", SMS_BLOCK);
		sURLMatcher.addURI("com.zalvazo.firewall", "smsblock/#", SMS_BLOCK_ID);
		sURLMatcher.addURI("com.zalvazo.firewall", "blacklist", BLACK_LIST);
		sURLMatcher.addURI("com.zalvazo.firewall", "blacklist/#",
				BLACK_LIST_ID);
		sURLMatcher.addURI("com.zalvazo.firewall", "whitelist", WHITE_LIST);
		sURLMatcher.addURI("com.zalvazo.firewall", "whitelist/#",
				WHITE_LIST_ID);
	}

	@Override
	public boolean onCreate() {
		// No database is opened here; the first getReadableDatabase or getWritableDatabase call
		// opens it and runs onCreate or onUpgrade. Returning true reports the provider as loaded.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Generate the body of the query.
		int match = sURLMatcher.match(url);
		switch (match) {
		case SCENES: {
			qb.setTables("scenes");
			break;
		}
		case SCENES_ID: {
			qb.setTables("scenes");
			// The builder ANDs this id restriction with any caller selection, so "blacklist/7"
			// with selection "blocktype=1" yields only row 7, and only if its blocktype is 1.
			qb.appendWhere("_id=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		}
		case PARAMETER: {
			qb.setTables("parameter");
			break;
		}
		case PARAMETER_ID: {
			qb.setTables("parameter");
			qb.appendWhere("_id=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		}
		case CALL_BLOCK: {
			qb.setTables("callblock");
			break;
		}
		case CALL_BLOCK_ID: {
			qb.setTables("callblock");
			qb.appendWhere("_id=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		}
		case SMS_BLOCK: {
			qb.setTables("smsblock");
			break;
		}
		case SMS_BLOCK_ID: {
			qb.setTables("smsblock");
			qb.appendWhere("_id=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		}
		case BLACK_LIST: {
			qb.setTables("blacklist");
			break;
		}
		case BLACK_LIST_ID: {
			qb.setTables("blacklist");
			qb.appendWhere("_id=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		}
		case WHITE_LIST: {
			qb.setTables("whitelist");
			break;
		}
		case WHITE_LIST_ID: {
			qb.setTables("whitelist");
			qb.appendWhere("_id=");
			qb.appendWhere(url.getPathSegments().get(1));
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The two nulls mean no GROUP BY or HAVING; sort is passed straight to ORDER BY, and null
		// leaves the order to SQLite.
		Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null,
				null, sort);
		if (ret != null) {
			// Registers the cursor for changes to this URI, so a later notifyChange from insert,
			// update or delete on a matching URI tells its observers to requery.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	@Override
	public String getType(Uri url) {
		int match = sURLMatcher.match(url);
		// A whole-table URI has the dir type and a single-row URI the item type.
		String retString = "";
		switch (match) {
		case SCENES:
			retString = "vnd.android.cursor.dir/scenes";
			break;
		case SCENES_ID:
			retString = "vnd.android.cursor.item/scenes";
			break;
		case PARAMETER:
			retString = "vnd.android.cursor.dir/parameter";
			break;
		case PARAMETER_ID:
			retString = "vnd.android.cursor.item/parameter";
			break;
		case CALL_BLOCK:
			retString = "vnd.android.cursor.dir/callblock";
			break;
		case CALL_BLOCK_ID:
			retString = "vnd.android.cursor.item/callblock";
			break;
		case SMS_BLOCK:
			retString = "vnd.android.cursor.dir/smsblock";
			break;
		case SMS_BLOCK_ID:
			retString = "vnd.android.cursor.item/smsblock";
			break;
		case BLACK_LIST:
			retString = "vnd.android.cursor.dir/blacklist";
			break;
		case BLACK_LIST_ID:
			retString = "vnd.android.cursor.item/blacklist";
			break;
		case WHITE_LIST:
			retString = "vnd.android.cursor.dir/whitelist";
			break;
		case WHITE_LIST_ID:
			retString = "vnd.android.cursor.item/whitelist";
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}

		return retString;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		int match = sURLMatcher.match(url);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		long rowId;
		switch (match) {
		// Only these four URI kinds are updatable; where and whereArgs are ignored throughout, and
		// the id is parsed from the path segment, which the matcher has already limited to digits.
		case SCENES_ID:
			rowId = Long.parseLong(url.getPathSegments().get(1));
			count = db.update("scenes", values, "_id=" + rowId, null);
			break;
		case PARAMETER:
			// replace inserts the row or swaps out the one holding the same UNIQUE variable,
			// returning the new rowid or -1; the result is reported as 1 or 0 rows changed.
			count = (db.replace("parameter", null, values) > 0) ? 1 : 0;
			break;
		case BLACK_LIST_ID:
			rowId = Long.parseLong(url.getPathSegments().get(1));
			count = db.update("blacklist", values, "_id=" + rowId, null);
			break;
		case WHITE_LIST_ID:
			rowId = Long.parseLong(url.getPathSegments().get(1));
			count = db.update("whitelist", values, "_id=" + rowId, null);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		// Runs even when count is 0, so observers of this URI requery after every successful
		// update call.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		Uri newUrl = null;
		ContentValues values;
		// Copying keeps the defaults added below out of the caller's ContentValues; a null
		// argument becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		int match = sURLMatcher.match(url);
		long rowId;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (match) {
		case SCENES: {
			// Scene inserts fill each missing field with 0, so a bare insert still gets a row with
			// hour 0, minutes 0, day mask 0 and disabled; the SMS and end-time columns get no
			// default.
			if (values.containsKey("hour") == false) {
				values.put("hour", 0);
			}

			if (values.containsKey("minutes") == false) {
				values.put("minutes", 0);
			}

			if (values.containsKey("daysofweek") == false) {
				values.put("daysofweek", 0);
			}

			if (values.containsKey("enabled") == false) {
				values.put("enabled", 0);
			}

			if (values.containsKey("blockmode") == false) {
				values.put("blockmode", 0);
			}

			if (values.containsKey("hangupmode") == false) {
				values.put("hangupmode", 0);
			}

			if (values.containsKey("systemdefault") == false) {
				values.put("systemdefault", 0);
			}

			rowId = db.insert("scenes", null, values);
			// db.insert returns -1 on failure, such as a UNIQUE or NOT NULL violation, and this is
			// turned into an exception rather than a null return.
			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + url);
			}
			// The new row's URI is built from the table's CONTENT_URI constant plus the rowid
			// SQLite assigned.
			newUrl = ContentUris.withAppendedId(SceneColumns.CONTENT_URI, rowId);
			break;
		}
		case CALL_BLOCK: {
			rowId = db.insert("callblock", null, values);
			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + url);
			}
			newUrl = ContentUris.withAppendedId(CallBlockColumns.CONTENT_URI,
					rowId);
			break;
		}
		case SMS_BLOCK: {
			rowId = db.insert("smsblock", null, values);
			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + url);
			}
			newUrl = ContentUris.withAppendedId(SmsBlockColumns.CONTENT_URI,
					rowId);
			break;
		}
		case BLACK_LIST: {
			rowId = db.insert("blacklist", null, values);
			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + url);
			}
			newUrl = ContentUris
					.withAppendedId(BlackListColumns.CONTENT_URI, rowId);
			break;
		}
		case WHITE_LIST: {
			rowId = db.insert("whitelist", null, values);
			if (rowId < 0) {
				throw new SQLException("Failed to insert row into " + url);
			}
			newUrl = ContentUris
					.withAppendedId(WhiteListColumns.CONTENT_URI, rowId);
			break;
		}
		default:
			throw new UnsupportedOperationException("Cannot insert URL: " + url);
		}

		// Always true here, because every branch that reaches this point has set newUrl; observers
		// are notified on the new row's URI, not on the URI that was passed in.
		if (newUrl != null) {
			getContext().getContentResolver().notifyChange(newUrl, null);
		}
		return newUrl;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sURLMatcher.match(url)) {
		case SCENES: {
			count = db.delete("scenes", where, whereArgs);
			break;
		}
		case SCENES_ID: {
			String segment = url.getPathSegments().get(1);
			// Example: "callblock/4" with where "name='x' OR phone='y'" becomes "_id=4 AND
			// (name='x' OR phone='y')"; the parentheses keep the OR inside the id restriction. An
			// empty where deletes just that row.
			if (TextUtils.isEmpty(where)) {
				where = "_id=" + segment;
			} else {
				where = "_id=" + segment + " AND (" + where + ")";
			}
			count = db.delete("scenes", where, whereArgs);
			break;
		}
		case CALL_BLOCK: {
			count = db.delete("callblock", where, whereArgs);
			break;
		}
		case CALL_BLOCK_ID: {
			String segment = url.getPathSegments().get(1);
			if (TextUtils.isEmpty(where)) {
				where = "_id=" + segment;
			} else {
				where = "_id=" + segment + " AND (" + where + ")";
			}
			count = db.delete("callblock", where, whereArgs);
			break;
		}
		case SMS_BLOCK: {
			count = db.delete("smsblock", where, whereArgs);
			break;
		}
		case SMS_BLOCK_ID: {
			String segment = url.getPathSegments().get(1);
			if (TextUtils.isEmpty(where)) {
				where = "_id=" + segment;
			} else {
				where = "_id=" + segment + " AND (" + where + ")";
			}
			count = db.delete("smsblock", where, whereArgs);
			break;
		}
		case BLACK_LIST: {
			count = db.delete("blacklist", where, whereArgs);
			break;
		}
		case BLACK_LIST_ID: {
			String segment = url.getPathSegments().get(1);
			if (TextUtils.isEmpty(where)) {
				where = "_id=" + segment;
			} else {
				where = "_id=" + segment + " AND (" + where + ")";
			}
			count = db.delete("blacklist", where, whereArgs);
			break;
		}
		case WHITE_LIST: {
			count = db.delete("whitelist", where, whereArgs);
			break;
		}
		case WHITE_LIST_ID: {
			String segment = url.getPathSegments().get(1);
			if (TextUtils.isEmpty(where)) {
				where = "_id=" + segment;
			} else {
				where = "_id=" + segment + " AND (" + where + ")";
			}
			count = db.delete("whitelist", where, whereArgs);
			break;
		}
		default: {
			// The parameter table has no branch here, so its rows cannot be deleted through this
			// provider.
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		}

		// Sent after every delete, including one that matched no rows.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

}
