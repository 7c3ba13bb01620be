/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts", part of the
 * device, not of this app). It holds contacts in an in-memory SQLite table of _id, lookup and
 * display_name, and serves only what the app asks of it: a query of Contacts.CONTENT_URI with
 * selection, arguments and sort order, a query of one contact's URI (what the contact picker
 * returns), and insert, so a start or a test can put contacts in as a device holds them.
 * Registered with Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT_ID);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key autoincrement, lookup text, display_name text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("contacts");
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			break;
		case CONTACT_ID:
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { String.valueOf(ContentUris.parseId(uri)) });
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** A contact put in without a lookup key gets one made from its row id, as a device gives each contact one. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != CONTACTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = db.insert("contacts", null, values);
		if (id < 0) {
			return null;
		}
		db.execSQL("update contacts set lookup = ? where _id = ? and lookup is null",
				new Object[] { "r" + id, id });
		Uri row = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return Contacts.CONTENT_TYPE;
		case CONTACT_ID:
			return Contacts.CONTENT_ITEM_TYPE;
		default:
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app never changes contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app never deletes contacts");
	}
}
