/*
 * Reads and writes the librarylist table through InitDBUtil's shared helper, mapping each row to
 * and from an XmlLibraryList with four text columns. getInstance keeps its instance only while
 * InitDBUtil returns the same object, so the two singletons change together. Writes insert or
 * replace on LibraryID, reads come back in rowid order, and deleteAll empties the table.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import data.entity.XmlLibraryList;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of ranking rows, keyed by LibraryID.
 */
public class LibrarylistDBUtil {

	private static LibrarylistDBUtil instance;

	private final InitDBUtil initDB;

	private LibrarylistDBUtil(InitDBUtil initDB) {
		this.initDB = initDB;
	}

	public static synchronized LibrarylistDBUtil getInstance(Context context) {
		InitDBUtil db = InitDBUtil.getInstance(context);
		// The check is by identity, so when InitDBUtil makes a new instance for a new application
		// context, a wrapper still holding the old helper is replaced.
		if (instance == null || instance.initDB != db) {
			instance = new LibrarylistDBUtil(db);
		}
		return instance;
	}

	/** Inserts the row, or replaces the stored row with the same LibraryID. */
	public void update(XmlLibraryList model) {
		// A row without its key cannot be stored.
		if (model == null || model.LibraryID == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("LibraryID", model.LibraryID);
		values.put("UserName", model.UserName);
		values.put("Title", model.Title);
		values.put("Score", model.Score);
		SQLiteDatabase db = initDB.helper.getWritableDatabase();
		// REPLACE deletes the old row with this key and inserts a new one, so a rewritten entry
		// gets a new rowid and moves to the end of getlist's order.
		db.insertWithOnConflict(InitDBUtil.TABLE_LIBRARYLIST, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** All cached rows in the order they were last written. */
	public List<XmlLibraryList> getlist() {
		List<XmlLibraryList> list = new ArrayList<XmlLibraryList>();
		SQLiteDatabase db = initDB.helper.getReadableDatabase();
		Cursor cursor = db.query(InitDBUtil.TABLE_LIBRARYLIST,
				new String[] { "LibraryID", "UserName", "Title", "Score" },
				null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				XmlLibraryList model = new XmlLibraryList();
				model.LibraryID = cursor.getString(0);
				model.UserName = cursor.getString(1);
				model.Title = cursor.getString(2);
				model.Score = cursor.getString(3);
				list.add(model);
			}
		} finally {
			// The cursor is closed in finally, so a read that throws does not leave it open.
			cursor.close();
		}
		return list;
	}

	public void deleteAll() {
		SQLiteDatabase db = initDB.helper.getWritableDatabase();
		db.delete(InitDBUtil.TABLE_LIBRARYLIST, null, null);
	}
}
