/*
 * Stand-in for the device's own contacts, call-log and SMS providers, which Robolectric lacks;
 * register() puts one under each of the authorities contacts, call_log and sms. Its rows live in
 * an SQLite database of its own, with just the columns the app reads:
 *   content://contacts/people             _id, name, number
 *   content://contacts/people/N/phones    person, name, number (a person inserted with a number
 *                                          gets it as a first phone)
 *   content://call_log/calls              _id, number, name, type, date
 *   content://sms, content://sms/inbox    _id, thread_id, address, person, date, read, type,
 *                                          subject, body (the inbox holds type 1)
 * Queries take selections and sort orders; inserts and deletes notify the URI's observers.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.List;

public class HostProvider extends ContentProvider {
	private SQLiteDatabase mDb;

	public static void register() {
		for (String authority : new String[] { "contacts", "call_log", "sms" }) {
			Robolectric.setupContentProvider(HostProvider.class, authority);
		}
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE people(_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
		mDb.execSQL("CREATE TABLE phones(_id INTEGER PRIMARY KEY, person INTEGER, name TEXT, number TEXT)");
		mDb.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, date INTEGER)");
		mDb.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
				+ " date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, subject TEXT, body TEXT)");
		return true;
	}

	/**
	 * The table a URI names, and the column and value its path fixes, or nulls.
	 */
	private static String[] target(Uri uri) {
		List<String> path = uri.getPathSegments();
		if ("sms".equals(uri.getAuthority())) {
			return path.isEmpty() ? new String[] { "sms", null, null } : new String[] { "sms", "type", "1" };
		}
		if (path.size() == 3) {
			return new String[] { "phones", "person", path.get(1) };
		}
		if (path.size() == 2) {
			return new String[] { path.get(0), "_id", path.get(1) };
		}
		return new String[] { path.get(0), null, null };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] target = target(uri);
		if (target[1] != null) {
			selection = DatabaseUtils.concatenateWhere(selection, target[1] + "=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { target[2] });
		}
		Cursor cursor = mDb.query(target[0], projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] target = target(uri);
		ContentValues row = new ContentValues(values);
		if (target[1] != null) {
			row.put(target[1], target[2]);
		}
		if ("phones".equals(target[0])) {
			row.put("name", DatabaseUtils.stringForQuery(mDb, "SELECT name FROM people WHERE _id=?",
					new String[] { target[2] }));
		}
		Uri inserted = ContentUris.withAppendedId(uri, mDb.insert(target[0], null, row));
		if ("people".equals(target[0]) && values.containsKey("number")) {
			ContentValues phone = new ContentValues();
			phone.put("number", values.getAsString("number"));
			insert(Uri.withAppendedPath(inserted, "phones"), phone);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return inserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] target = target(uri);
		if (target[1] != null) {
			selection = DatabaseUtils.concatenateWhere(selection, target[1] + "=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { target[2] });
		}
		int count = mDb.delete(target[0], selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not update " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
