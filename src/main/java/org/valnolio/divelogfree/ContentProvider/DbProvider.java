/*
 * Exposes the dive log's SQLite tables (Buddys, Certificates, Equipment, Location, Logbook,
 * Settings, Sites) to other components through content URIs. A static UriMatcher turns each
 * incoming URI into an integer code, and query, getType, insert, delete and update each switch on
 * that code to pick a table and, for single-row URIs, an _id filter. Every write goes through the
 * shared SQLiteOpenHelper held in mOpenHelper. Successful writes then call notifyChange so that
 * cursors returned by query, which are registered on their URI, can be told their data changed.
 */
package org.valnolio.divelogfree.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.valnolio.divelogfree.Database.DbHelper;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DbProvider extends ContentProvider {

    // Must match the authority under which the provider is registered, because every URI below and
    // every matcher pattern is built from it.
    public static final String
		AUTHORITY = "org.valnolio.divelogfree.ContentProvider.DbProvider";

    // Table-level URIs; insert and update also use them to build row URIs and to send table-wide
    // notifications.
    public static final Uri
		    BUDDY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Buddys"),
		    CERTIFICATE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Certificates"),
		    EQUIPMENT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Equipment"),
		    LOCATION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Location"),
		    LOGBOOK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Logbook"),
		    SETTINGS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Settings"),
		    SITES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Sites");

    public static final String
		    TAG = "DbProvider";

    // These are the codes sURIMatcher.match returns and that every switch below branches on; a URI
    // matching no pattern yields UriMatcher.NO_MATCH and falls into each switch's default, which
    // throws.
    private final static int
		    BUDDY = 5,
		    BUDDY_ID = 50,
		    CERTIFICATES = 1,
		    CERTIFICATES_ID = 10,
		    EQUIPMENT = 2,
		    EQUIPMENT_ID = 20,
		    LOGBOOK = 3,
		    LOGBOOK_ID = 30,
		    SETTINGS = 4,
		    SETTINGS_ID = 40,
		    LOCATION = 6,
		    LOCATION_ID = 60,
		    SITE = 7,
		    SITE_ID = 70;

	// getType returns the dir type for whole-table URIs and the item type for single-row URIs.
	public final static String
			CONTENT_TYPE = "vnd.android.cursor.dir/divelogfree",
			CONTENT_ITEM_TYPE = "vnd.android.cursor.item/divelogfree";

	// Codes must stay unique across all patterns. Each row code is its table code times ten.
	private static final UriMatcher
		sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, "Buddys", BUDDY);
		// The # wildcard matches only a run of digits, so a path such as Buddys/abc matches
		// nothing and is rejected rather than reaching the SQL built from the last segment.
		sURIMatcher.addURI(AUTHORITY, "Buddys/#", BUDDY_ID);
        sURIMatcher.addURI(AUTHORITY, "Certificates", CERTIFICATES);
		sURIMatcher.addURI(AUTHORITY, "Certificates/#", CERTIFICATES_ID);
        sURIMatcher.addURI(AUTHORITY, "Equipment", EQUIPMENT);
		sURIMatcher.addURI(AUTHORITY, "Equipment/#", EQUIPMENT_ID);
		sURIMatcher.addURI(AUTHORITY, "Location", LOCATION);
		sURIMatcher.addURI(AUTHORITY, "Location/#", LOCATION_ID);
	    sURIMatcher.addURI(AUTHORITY, "Logbook", LOGBOOK);
		sURIMatcher.addURI(AUTHORITY, "Logbook/#", LOGBOOK_ID);
	    sURIMatcher.addURI(AUTHORITY, "Settings", SETTINGS);
		sURIMatcher.addURI(AUTHORITY, "Settings/#", SETTINGS_ID);
	    sURIMatcher.addURI(AUTHORITY, "Sites", SITE);
		sURIMatcher.addURI(AUTHORITY, "Sites/#", SITE_ID);
    }

    // Replaced by resetDatabase, so each method fetches a database from it at call time instead of
    // caching one.
    private SQLiteOpenHelper mOpenHelper = null;

    public boolean onCreate() {
        mOpenHelper = new DbHelper(getContext());
        // Returning true reports that the provider loaded.
        return true;
    }

	// Closes the current helper and swaps in a new DbHelper, so the next getReadableDatabase or
	// getWritableDatabase call opens the database again through the new helper.
	public void resetDatabase() {
		mOpenHelper.close();
		mOpenHelper = new DbHelper(getContext());
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Both stay null here, so rows are not grouped and, when the caller passes no sort,
		// SQLite's own row order applies.
		String groupBy = null;
		String defaultOrderBy = null;

		switch (sURIMatcher.match(uri)) {
			case CERTIFICATES:
				qb.setTables("Certificates");
				break;

			case CERTIFICATES_ID:
				qb.setTables("Certificates");

				// appendWhere is ANDed with the caller's selection, so Logbook/12 with selection
				// "depth > ?" queries where _id = 12 AND (depth > ?); the digit-only # pattern
				// means the segment is numeric.
				qb.appendWhere("_id = " + uri.getLastPathSegment());
				break;

			case EQUIPMENT:
				qb.setTables("Equipment");
				break;

			case EQUIPMENT_ID:
				qb.setTables("Equipment");

				qb.appendWhere("_id = " + uri.getLastPathSegment());
				break;

			case LOGBOOK:
				qb.setTables("Logbook");
				break;

			case LOGBOOK_ID:
				qb.setTables("Logbook");

				qb.appendWhere("_id = " + uri.getLastPathSegment());

				break;

			case LOCATION:
				qb.setTables("Location");
				break;

			case LOCATION_ID:
				qb.setTables("Location");

				qb.appendWhere("_id = " + uri.getLastPathSegment());

				break;

			case SITE:
				qb.setTables("Sites");
				break;

			case SITE_ID:
				qb.setTables("Sites");

				qb.appendWhere("_id = " + uri.getLastPathSegment());

				break;

			case BUDDY:
				qb.setTables("Buddys");
				break;

			case BUDDY_ID:
				qb.setTables("Buddys");

				qb.appendWhere("_id = " + uri.getLastPathSegment());

				break;

			case SETTINGS:
				qb.setTables("Settings");
				break;

			case SETTINGS_ID:
				qb.setTables("Settings");

				qb.appendWhere("_id = " + uri.getLastPathSegment());

				break;

			default:
				throw new IllegalArgumentException("Unknown URi " + uri);
		}
		String orderBy;
		// An empty string counts the same as null here and falls back to defaultOrderBy.
		if (TextUtils.isEmpty(sort)) {
			orderBy = defaultOrderBy;
		} else {
			orderBy = sort;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(
				db,
				projection,
				selection,
				selectionArgs,
				groupBy,
				null,
				orderBy);

		if (c == null) {
			Log.v(TAG, "Database.query: failed");
		} else {
			// Registers the cursor on the requested URI so that a later notifyChange on that URI,
			// as sent by insert, delete or update, reaches observers of this cursor.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	// Only the MIME type is decided here; no database access is made.
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
			case CERTIFICATES:
			case EQUIPMENT:
			case LOGBOOK:
			case LOCATION:
			case SITE:
			case BUDDY:
			case SETTINGS:
				return CONTENT_TYPE;

			case CERTIFICATES_ID:
			case EQUIPMENT_ID:
			case BUDDY_ID:
			case LOGBOOK_ID:
			case LOCATION_ID:
			case SITE_ID:
			case SETTINGS_ID:
				return CONTENT_ITEM_TYPE;

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	// Accepts only whole-table URIs; a row URI such as Logbook/5 matches a *_ID code, has no case
	// and throws.
	public Uri insert(Uri uri, ContentValues initialValues) {

		ContentValues v;

		if (initialValues != null) {
			// Copies the caller's values, so the ContentValues the caller passed in is not changed
			// by this method.
			v = new ContentValues(initialValues);
		} else {
			v = new ContentValues();
		}

		Uri newRowUri = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (sURIMatcher.match(uri)) {
			case CERTIFICATES: {
				// The second argument is SQLite's nullColumnHack, used only when v is empty; here
				// the table name is passed in that role.
				Long rowID = db.insert("Certificates", "Certificates", v);
				// SQLiteDatabase.insert returns -1 on failure, which fails this test, so the
				// method then returns null and sends no notification.
				if (rowID > 0) {
					newRowUri = ContentUris.withAppendedId(CERTIFICATE_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(newRowUri, null);
				}

				break;
			}

			case EQUIPMENT: {
				Long rowID = db.insert("Equipment", "Equipment", v);
				if (rowID > 0) {
					newRowUri = ContentUris.withAppendedId(EQUIPMENT_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(newRowUri, null);
				}
				break;
			}

			case LOCATION: {
				Long rowID = db.insert("Location", "Location", v);
				if (rowID > 0) {
					newRowUri = ContentUris.withAppendedId(LOCATION_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(newRowUri, null);
				}
				break;
			}

			case SITE: {
				Long rowID = db.insert("Sites", "Sites", v);
				if (rowID > 0) {
					newRowUri = ContentUris.withAppendedId(SITES_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(newRowUri, null);
				}
				break;
			}

			case BUDDY: {
				Long rowID = db.insert("Buddys", "Buddys", v);
				if (rowID > 0) {
					newRowUri = ContentUris.withAppendedId(BUDDY_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(newRowUri, null);
				}
				break;
			}

			case LOGBOOK: {
				Long rowID = db.insert("Logbook", "Logbook", v);
				if (rowID > 0) {
					newRowUri = ContentUris.withAppendedId(LOGBOOK_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(newRowUri, null);
				}
				break;
			}

			case SETTINGS: {
				Long rowID = db.insert("Settings", "Settings", v);
				if (rowID > 0) {
					newRowUri = ContentUris.withAppendedId(SETTINGS_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(newRowUri, null);
				}
				break;
			}
			default:
				// Also reached for every *_ID code, since insert has no row-URI cases.
				throw new IllegalArgumentException("Unknown URi " + uri);
		}

		return newRowUri;
	}

	// Settings has neither a table nor a row case here, so any Settings URI ends in the default
	// branch and throws.
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;

		switch (sURIMatcher.match(uri)) {
			case CERTIFICATES:
				// A null where deletes every row of the table, as SQLiteDatabase.delete does.
				count = db.delete("Certificates", where, whereArgs);
				break;

			case CERTIFICATES_ID:
				// Segment 0 is the table name and segment 1 the digits matched by #, so parseLong
				// does not fail on a matched URI.
				String segment = uri.getPathSegments().get(1);
				long id = Long.parseLong(segment);
				// Keeps the caller's filter but limits it to the addressed row; for Buddys/4 with
				// where "name = ?" the result is _id = 4 AND (name = ?), and whereArgs still bind
				// to the caller's placeholders.
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.delete("Certificates", where, whereArgs);
				break;

			case EQUIPMENT:
				count = db.delete("Equipment", where, whereArgs);
				break;

			case EQUIPMENT_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.delete("Equipment", where, whereArgs);
				break;

			case LOCATION:
				count = db.delete("Location", where, whereArgs);
				break;

			case LOCATION_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.delete("Location", where, whereArgs);
				break;

			case SITE:
				count = db.delete("Sites", where, whereArgs);
				break;

			case SITE_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.delete("Sites", where, whereArgs);
				break;

			case LOGBOOK:
				count = db.delete("Logbook", where, whereArgs);
				break;

			case LOGBOOK_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.delete("Logbook", where, whereArgs);
				break;

			case BUDDY:
				count = db.delete("Buddys", where, whereArgs);
				break;

			case BUDDY_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.delete("Buddys", where, whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// Observers of the requested URI are told only when a row was actually removed.
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	// Only single-row URIs are accepted; whole-table URIs such as Logbook fall to the default
	// branch and throw, so a bulk update has to go through each row's URI.
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count;
		// Stays null only on the default path, which throws before it is read, so every successful
		// call notifies the table URI.
		Uri tableUri = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (sURIMatcher.match(uri)) {
			case CERTIFICATES_ID:
				String segment = uri.getPathSegments().get(1);
				long id = Long.parseLong(segment);
				// Same _id filter as in delete: Sites/3 with where "name = ?" becomes _id = 3 AND
				// (name = ?), so the caller's condition can never reach other rows.
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.update("Certificates", values, where, whereArgs);
				tableUri = CERTIFICATE_CONTENT_URI;
				break;

			case EQUIPMENT_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.update("Equipment", values, where, whereArgs);
				tableUri = EQUIPMENT_CONTENT_URI;
				break;

			case LOCATION_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.update("Location", values, where, whereArgs);
				tableUri = LOCATION_CONTENT_URI;
				break;

			case SITE_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.update("Sites", values, where, whereArgs);
				tableUri = SITES_CONTENT_URI;
				break;

			case BUDDY_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.update("Buddys", values, where, whereArgs);
				tableUri = BUDDY_CONTENT_URI;
				break;

			case LOGBOOK_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.update("Logbook", values, where, whereArgs);
				tableUri = LOGBOOK_CONTENT_URI;
				break;

			case SETTINGS_ID:
				segment = uri.getPathSegments().get(1);
				id = Long.parseLong(segment);
				if (TextUtils.isEmpty(where)) {
					where = "_id = " + id;
				} else {
					where = "_id = " + id + " AND (" + where + ")";
				}
				count = db.update("Settings", values, where, whereArgs);
				tableUri = SETTINGS_CONTENT_URI;
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// The row URI is notified only when at least one row changed, so an update that matched
		// nothing stays silent for row observers.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		// Unlike the row notification, this one fires even when count is 0, so observers of the
		// whole table are told after every matched update call.
		if (tableUri != null) {
			getContext().getContentResolver().notifyChange(tableUri, null);
		}

		return count;
	}
}
