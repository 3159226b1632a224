/*
 * Content provider backed by the SQLite table userlist in userlist.db. "item" addresses all rows
 * and "pos/#" one row by _id. query and delete accept both forms; insert and update accept only
 * "item". Unknown URIs throw IllegalArgumentException, except in getType, which returns null.
 * insert returns a "pos/<id>" URI for the new row.
 */
package com.renririo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 登录过的账号列表：UserName 用户名，Passwd "密码,是否记住密码"。
 * content://com.renririo.AppUserListProvider/item 为全部账号，/pos/# 为其中一条。
 */
public class AppUserListProvider extends ContentProvider {

	public static final String AUTHORITY = "com.renririo.AppUserListProvider";
	private static final String TABLE = "userlist";
	private static final int ITEM = 1;
	private static final int POS = 2;
	/**
	 * Unmatched URIs map to NO_MATCH and fall into the default branches.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(AUTHORITY, "item", ITEM);
		// "#" matches one numeric path segment, for example pos/7.
		matcher.addURI(AUTHORITY, "pos/#", POS);
	}

	private DBHelper dbHelper;

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// Version 1 with an empty onUpgrade: raising the version changes no schema.
			super(context, "userlist.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT, Passwd TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only creates the helper; the database is opened on the first get*Database call.
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (matcher.match(uri)) {
		case ITEM:
			return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		case POS:
			// For pos/7 the caller's selection and args are ignored and replaced by "_id = ?" with
			// "7".
			return db.query(TABLE, projection, "_id = ?", new String[] { String.valueOf(ContentUris.parseId(uri)) },
					null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
		case ITEM:
			return "vnd.android.cursor.dir/vnd.renririo.user";
		case POS:
			return "vnd.android.cursor.item/vnd.renririo.user";
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (matcher.match(uri) != ITEM) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, which is then appended to the returned URI.
		long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
		// The returned URI has the pos form, so it can be passed back to query or delete.
		return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/pos"), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matcher.match(uri)) {
		case ITEM:
			return db.delete(TABLE, selection, selectionArgs);
		case POS:
			return db.delete(TABLE, "_id = ?", new String[] { String.valueOf(ContentUris.parseId(uri)) });
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (matcher.match(uri) != ITEM) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Works only on the whole table, so callers must narrow the rows themselves with selection
		// and selectionArgs.
		return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}
}
