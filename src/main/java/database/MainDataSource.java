/*
 * Keeps a single-row table of user fields (id, fb_id, nickname, score, revenue, profit, loss, a
 * sinhronize value and an archive version) and reads or writes one field at a time. open must run
 * before any other call, because every method goes through the database handle it sets.
 * createMainRow seeds the row, and getRowCount lets a caller see whether that seeding is still
 * needed. Each getter queries the whole table and reads the first row by position in allColumns,
 * falling back to an empty string or 0 on an empty table. Each update has no where clause, so it
 * writes into every row and reports whether any row changed.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MainDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Each data source builds its own helper on the same forex.db file, so the main table is
	 * created by the helper's onCreate the first time any of them opens the file.
	 */
	private MySQLiteHelper dbHelper;

	/**
	 * The positions in this array fix the indexes the getters read: 0 id, 1 fb_id, 2 nickname, 3
	 * score, 4 revenue, 5 profit, 6 loss, 7 sinhronize, 8 archive_version. Reordering it moves
	 * every getter onto a different column.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_FB_ID_MAIN_TABLE,
			MySQLiteHelper.COLUMN_NICKNAME,
			MySQLiteHelper.COLUMN_SCORE,
			MySQLiteHelper.COLUMN_REVENUE,
			MySQLiteHelper.COLUMN_PROFIT,
			MySQLiteHelper.COLUMN_LOSS,
			MySQLiteHelper.COLUMN_SINHRONIZE,
			MySQLiteHelper.COLUMN_VERSION };

	public MainDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		// Opening a file that does not exist yet runs MySQLiteHelper.onCreate, so all five tables
		// exist after the first open.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper also closes the handle from open, so any call made after this needs a
		// fresh open first.
		dbHelper.close();
	}

	/**
	 * Every column is given a value because the schema marks all of them not null. The id is fixed
	 * at 0 and is the primary key, so calling this while a row with id 0 exists makes insert
	 * reject the row and return -1, leaving the table as it was; check getRowCount first.
	 */
	public void createMainRow() {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_ID, 0);
		values.put(MySQLiteHelper.COLUMN_FB_ID_MAIN_TABLE, "");
		values.put(MySQLiteHelper.COLUMN_NICKNAME, "nickname");
		values.put(MySQLiteHelper.COLUMN_SCORE, 0);
		values.put(MySQLiteHelper.COLUMN_REVENUE, 0);
		values.put(MySQLiteHelper.COLUMN_PROFIT, 0);
		values.put(MySQLiteHelper.COLUMN_LOSS, 0);
		values.put(MySQLiteHelper.COLUMN_SINHRONIZE, 0);
		values.put(MySQLiteHelper.COLUMN_VERSION, 0);

		database.insert(MySQLiteHelper.TABLE_MAIN, null, values);
	}

	public int getRowCount() {
		int rowCount = 0;
		// Only the count is used. A result of 0 means no update can take effect until
		// createMainRow has added the row.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);

		rowCount = cursor.getCount();
		cursor.close();
		Log.d("f_database", "return MAIN_TABLE getRowCount: " + rowCount);
		return rowCount;
	}

	// Gets
	public String getFacebookId() {
		String facebookId;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		// The same pattern runs in every getter. An empty table skips the read and returns the
		// fallback, since reading a column of an empty cursor would throw. With several rows, only
		// the first row the query returns is read.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Index 1 of allColumns is fb_id.
			facebookId = cursor.getString(1);
			cursor.close();
			Log.d("f_database", "return facebookId: " + facebookId);
			return facebookId;
		} else {
			cursor.close();
			return "";
		}
	}

	public int getUserId() {
		int userId;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		if (cursor == null) return 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Index 0 is the id primary key. updateUserId can overwrite it, so this returns the id
			// last stored, which is 0 right after createMainRow.
			userId = cursor.getInt(0);
			cursor.close();
			Log.d("f_database", "return userId: " + userId);
			return userId;
		} else {
			cursor.close();
			return 0;
		}
	}

	public String getNickname() {
		String nickname;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			nickname = cursor.getString(2);
			cursor.close();
			Log.d("f_database", "return nickname: " + nickname);
			return nickname;
		} else {
			cursor.close();
			return "";
		}
	}

	public double getScore() {
		double mScore;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// The score column is declared double, so a stored 12.5 comes back as 12.5; revenue,
			// profit and loss below are read the same way at indexes 4 to 6.
			mScore = cursor.getDouble(3);
			cursor.close();
			Log.d("f_database", "return score: " + mScore);
			return mScore;
		} else {
			cursor.close();
			return 0;
		}
	}

	public double getRevenue() {
		double mRevenue;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			mRevenue = cursor.getDouble(4);
			cursor.close();
			Log.d("f_database", "return revenue: " + mRevenue);
			return mRevenue;
		} else {
			cursor.close();
			return 0;
		}
	}

	public double getProfit() {
		double mProfit;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			mProfit = cursor.getDouble(5);
			cursor.close();
			Log.d("f_database", "return profit: " + mProfit);
			return mProfit;
		} else {
			cursor.close();
			return 0;
		}
	}

	public double getLoss() {
		double mLoss;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			mLoss = cursor.getDouble(6);
			cursor.close();
			Log.d("f_database", "return loss: " + mLoss);
			return mLoss;
		} else {
			cursor.close();
			return 0;
		}
	}

	public int getSinhronize() {
		int mSinhronize;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// sinhronize is declared integer and read with getInt; it is 0 after seeding.
			mSinhronize = cursor.getInt(7);
			cursor.close();
			Log.d("f_database", "return sinhronize: " + mSinhronize);
			return mSinhronize;
		} else {
			cursor.close();
			return 0;
		}
	}

	public int getArchiveVersion() {
		int mVersion;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MAIN, allColumns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Index 8 is archive_version, which is 0 after seeding.
			mVersion = cursor.getInt(8);
			cursor.close();
			Log.d("f_database", "return version: " + mVersion);
			return mVersion;
		} else {
			cursor.close();
			return 0;
		}
	}


	// Updates

	public boolean updateUserId(int userId) {
		Log.d("f_database", "updateUserId with userId: " + userId);
		ContentValues cv = new ContentValues();
		// This rewrites the primary key itself. That works on the one seeded row, but with two
		// rows both would get the same id, which the key rejects.
		cv.put(MySQLiteHelper.COLUMN_ID, userId);
		// The null where clause targets every row of main_table. On an empty table updCount is 0
		// and the method returns false, for example before createMainRow has run; the other
		// updates below behave the same way.
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

	public boolean updateFacebookId(String facebookId) {
		Log.d("f_database", "updateFacebookId with fb_id: " + facebookId);
		ContentValues cv = new ContentValues();
		cv.put(MySQLiteHelper.COLUMN_FB_ID_MAIN_TABLE, facebookId);
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

	public boolean updateNickname(String nickname) {
		Log.d("f_database", "updateNickname with nickname: " + nickname);
		ContentValues cv = new ContentValues();
		cv.put(MySQLiteHelper.COLUMN_NICKNAME, nickname);
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

	public boolean updateScore(double score) {
		Log.d("f_database", "updateScore with score: " + score);
		ContentValues cv = new ContentValues();
		cv.put(MySQLiteHelper.COLUMN_SCORE, score);
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

	public boolean updateRevenue(double revenue) {
		Log.d("f_database", "updateRevenue with revenue: " + revenue);
		ContentValues cv = new ContentValues();
		cv.put(MySQLiteHelper.COLUMN_REVENUE, revenue);
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

	public boolean updateProfit(double profit) {
		Log.d("f_database", "updateRevenue with profit: " + profit);
		ContentValues cv = new ContentValues();
		cv.put(MySQLiteHelper.COLUMN_PROFIT, profit);
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

	public boolean updateLoss(double loss) {
		Log.d("f_database", "updateLoss with loss: " + loss);
		ContentValues cv = new ContentValues();
		cv.put(MySQLiteHelper.COLUMN_LOSS, loss);
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

	public boolean updateSinhronize(int sinhronize) {
		Log.d("f_database", "updateSinhronize with sinhronize: " + sinhronize);
		ContentValues cv = new ContentValues();
		cv.put(MySQLiteHelper.COLUMN_SINHRONIZE, sinhronize);
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

	public boolean updateArchiveVersion(int version) {
		Log.d("f_database", "updateArchiveVersion with archiveVersion: " + version);
		ContentValues cv = new ContentValues();
		cv.put(MySQLiteHelper.COLUMN_VERSION, version);
		int updCount = database.update(MySQLiteHelper.TABLE_MAIN, cv, null, null);
		return updCount > 0;
	}

}
