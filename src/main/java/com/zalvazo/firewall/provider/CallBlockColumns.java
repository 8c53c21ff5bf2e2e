/*
 * Records blocked calls in the callblock table through the content resolver. addPhone adds one row
 * per call with its number, caller name and time, Query lists all rows, and the two delete helpers
 * clear everything or remove one row by _id. The index constants and SQL strings describe the same
 * four columns.
 */
package com.zalvazo.firewall.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class CallBlockColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.firewall/callblock");


    /**
     * These follow the order of QUERY_COLUMNS, so a cursor from Query gives time at 1 and phone at
     * 3.
     */
    public static final int CALLBLOCK_ID_INDEX = 0;
    public static final int CALLBLOCK_TIME_INDEX = 1;
    public static final int CALLBLOCK_NAME_INDEX = 2;
    public static final int CALLBLOCK_PHONE_INDEX = 3;

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    public static final String PHONE = "phone";

    public static final String NAME = "name";

    public static final String TIME = "time";
    /**
     * The row id
     * <P>Type: INTEGER</P>
     */
    public static final String _ID = "_id";
    public static final String[] QUERY_COLUMNS =
            {
                    _ID,
                    TIME,
                    NAME,
                    PHONE,
            };

    public static boolean addPhone(final Context ctx, String phone, String name) {
        boolean ret = true;

        // A null or empty number is refused and nothing is inserted.
        if (phone == null || "".equals(phone)) {
            ret = false;
        } else {
            // Unlike the blacklist helpers, the number is stored as given and not preprocessed,
            // and a missing name is stored as an empty string.
            String mName = name == null ? "" : name;
            Long mTime = System.currentTimeMillis();
            // The time is stored as the decimal text of the current epoch milliseconds to fit the
            // text column.
            String time = String.valueOf(mTime);
            ContentValues values = new ContentValues();
            values.put(CallBlockColumns.PHONE, phone);
            values.put(CallBlockColumns.NAME, mName);
            values.put(CallBlockColumns.TIME, time);
            Uri ret_uri = ctx.getContentResolver().insert(CallBlockColumns.CONTENT_URI, values);
            if (ret_uri == null)
                ret = false;
        }

        return ret;
    }

    /**
     * Returns every row, with no sort order, in the column order of QUERY_COLUMNS.
     */
    public static Cursor Query(final Context ctx) {
        String querySelection = null;
        String[] querySelectionArgs = null;

        Cursor cur = ctx.getContentResolver().query(CallBlockColumns.CONTENT_URI,
                CallBlockColumns.QUERY_COLUMNS,
                querySelection,
                querySelectionArgs,
                null);
        return cur;
    }

    /**
     * Delete all
     */
    public static int deleteAll(final Context ctx) {
        String deleteSelection = null;
        String[] deleteSelectionArgs = null;

        // A null selection removes all rows, and the return value is the count deleted.
        return ctx.getContentResolver().delete(CallBlockColumns.CONTENT_URI, deleteSelection, deleteSelectionArgs);

    }

    /**
     * Delete one record according to teh _ID
     */
    public static int delete(final Context ctx, final int _ID) {
        // Targets a single row by putting the id in the URI path instead of in a selection.
        Uri deleteuri_my = ContentUris.withAppendedId(CallBlockColumns.CONTENT_URI, _ID);
        String deleteSelection = null;
        String[] deleteSelectionArgs = null;

        return ctx.getContentResolver().delete(deleteuri_my, deleteSelection, deleteSelectionArgs);
    }

    public static final String SQL_DELETE = "DROP TABLE IF EXISTS callblock";
    /**
     * IF NOT EXISTS lets this run on an existing table without error; no column is unique, so a
     * repeated number is kept as a separate row.
     */
    public static final String SQL_CREATE = "CREATE TABLE " + " if not exists 'callblock'("
                + "[_id] integer PRIMARY KEY,"
                + "[phone] text,"
                + "[name] text,"
                + "[time] text" + ")";
}
