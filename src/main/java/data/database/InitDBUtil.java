package data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the app's one database, yanjiang.db, through a single open helper that the table
 * utilities of this package share.
 */
public class InitDBUtil {

	static final String DB_NAME = "yanjiang.db";
	static final int DB_VERSION = 1;
	static final String TABLE_LIBRARYLIST = "librarylist";

	private static InitDBUtil instance;

	private final Context appContext;
	final DBHelper helper;

	private InitDBUtil(Context appContext) {
		this.appContext = appContext;
		this.helper = new DBHelper(appContext);
	}

	public static synchronized InitDBUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// A new application context (a new process or test) gets a new helper.
		if (instance == null || instance.appContext != app) {
			instance = new InitDBUtil(app);
		}
		return instance;
	}

	/** Opens the database, which creates the file and its table the first time. */
	public void initDB() {
		helper.getWritableDatabase();
	}

	static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Cached ranking rows, one per LibraryID.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LIBRARYLIST
					+ " (LibraryID TEXT PRIMARY KEY, UserName TEXT, Title TEXT, Score TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table only caches server data, so it is rebuilt.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIBRARYLIST);
			onCreate(db);
		}
	}
}
