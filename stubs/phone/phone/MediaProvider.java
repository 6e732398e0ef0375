/*
 * Only the external audio table is kept, with the columns created below, and each row holds just
 * what callers put in. Android's media provider serves many more tables and uris; here insert,
 * query, update and delete refuse any other uri.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for Android's media provider (authority "media"): the external audio table on SQLite,
 * with insert, query, update and delete on the table uri and on a row uri
 * (content://media/external/audio/media/<id>), and change notification for cursors on them.
 */
public class MediaProvider extends ContentProvider {
	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI("media", "external/audio/media", AUDIO);
		MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
						+ " _display_name TEXT, title TEXT, artist TEXT, album TEXT, is_music INTEGER,"
						+ " mime_type TEXT, duration INTEGER, _size INTEGER, date_added INTEGER,"
						+ " date_modified INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query("audio", projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != AUDIO) {
			throw new UnsupportedOperationException("insert " + uri);
		}
		long id = mHelper.getWritableDatabase().insert("audio", null, values);
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update("audio", values, where(uri, selection),
				args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete("audio", where(uri, selection),
				args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas Android's media provider returns a MIME type for its audio
		// uris.
		return null;
	}

	/** A row uri narrows the selection to its _id, given as the first argument. */
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
			case AUDIO:
				return selection;
			case AUDIO_ID:
				return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != AUDIO_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = uri.getLastPathSegment();
		for (int i = 0; i < n; i++) {
			all[i + 1] = selectionArgs[i];
		}
		return all;
	}
}
