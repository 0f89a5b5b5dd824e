/*
 * Stores school topic pages in pages_table and maps rows to SchoolTopicPage objects. After open
 * sets the database handle, pages can be inserted with ids chosen by the caller and read back.
 * They can also be listed in full or for one topic id, counted per topic, deleted by id, or
 * cleared all at once. cursorToSchoolTopicPageObject reads columns by position, so it depends on
 * the order of allColumns.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import objects.QuizObj;
import objects.SchoolTopicPage;

public class SchoolPageDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Positions 0 to 8 are id, school_topic_id, filename, image, device, forder_db, deleted,
	 * created and updated, matching the indexes cursorToSchoolTopicPageObject reads.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_SCHOOL_TOPIC_ID,
			MySQLiteHelper.COLUMN_PAGE_FILENAME,
			MySQLiteHelper.COLUMN_PAGE_IMAGE,
			MySQLiteHelper.COLUMN_PAGE_DEVICE,
			MySQLiteHelper.COLUMN_PAGE_ORDER,
			MySQLiteHelper.COLUMN_PAGE_DELETED,
			MySQLiteHelper.COLUMN_PAGE_CREATED,
			MySQLiteHelper.COLUMN_PAGE_UPDATED
	};

	public SchoolPageDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}


	public SchoolTopicPage createSchoolTopicPageObject(int currentId, int schoolTopicID,
			String filename, String image, String device, String order,
			String deleted, String created, String updated) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_ID, currentId);
		values.put(MySQLiteHelper.COLUMN_SCHOOL_TOPIC_ID, schoolTopicID);
		values.put(MySQLiteHelper.COLUMN_PAGE_FILENAME, filename);
		values.put(MySQLiteHelper.COLUMN_PAGE_IMAGE, image);
		values.put(MySQLiteHelper.COLUMN_PAGE_DEVICE, device);
		values.put(MySQLiteHelper.COLUMN_PAGE_ORDER, order);
		values.put(MySQLiteHelper.COLUMN_PAGE_DELETED, deleted);
		values.put(MySQLiteHelper.COLUMN_PAGE_CREATED, created);
		values.put(MySQLiteHelper.COLUMN_PAGE_UPDATED, updated);

		// The read-back by insertId works because the integer primary key id aliases the rowid; a
		// rejected insert (id already present) gives -1, no row and null.
		long insertId = database.insert(MySQLiteHelper.TABLE_PAGES, null, values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_PAGES, allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
		SchoolTopicPage mPage = cursor.moveToFirst() ? cursorToSchoolTopicPageObject(cursor) : null;
		cursor.close();
		return mPage;
	}


	public void deleteSchoolPageObject(QuizObj mQuiz) {
		// Only the id of the given QuizObj is read. It is matched against pages_table ids, so the
		// page removed is the one whose id equals that value.
		int id = mQuiz.getId();
		Log.d("f_database", "School page object deleted with id: " + id);
		database.delete(MySQLiteHelper.TABLE_PAGES, MySQLiteHelper.COLUMN_ID + " = " + id, null);
	}


	public List<SchoolTopicPage> getAllSchoolPageObjects() {
		Log.d("f_database", "getAllSchoolPageObjects()");
		List<SchoolTopicPage> pagesList = new ArrayList<SchoolTopicPage>();

		Cursor cursor = database.query(MySQLiteHelper.TABLE_PAGES, allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SchoolTopicPage mPage = cursorToSchoolTopicPageObject(cursor);
			pagesList.add(mPage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		Log.d("f_database", "return result count : " + pagesList.size());
		return pagesList;
	}


	public void dropPagesTable() {
		Log.d("f_database", "dropPagesTable");
		// Removes all rows but keeps the table; no DROP statement runs here.
		database.execSQL("delete from " + MySQLiteHelper.TABLE_PAGES);
	}

	public int getTopicPageCount(int id) {
		Log.d("f_database", "getTopicPageCount() topicId: " + id);
		int count = 0;

		// Counts by taking getCount of the matching rows, so a topic id with no pages gives 0. The
		// filter uses only school_topic_id, so pages whose deleted column is set are counted too.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_PAGES, allColumns,
				MySQLiteHelper.COLUMN_SCHOOL_TOPIC_ID + " = " + id, null, null,
				null, null);

		count = cursor.getCount();
		cursor.close();
		Log.d("f_database", "return count: " + count);
		return count;
	}


	public List<SchoolTopicPage> getAllSchoolPagesByTopicId(int id) {
		Log.d("f_database", "getAllSchoolPagesByTopicId() id: " + id);
		List<SchoolTopicPage> pagesList = new ArrayList<SchoolTopicPage>();

		// No order is given, so pages come back in whatever order SQLite returns. Any sorting by
		// forder_db has to happen after this call, and because that column is text, a string sort
		// puts "10" before "9".
		Cursor cursor = database.query(MySQLiteHelper.TABLE_PAGES, allColumns,
				MySQLiteHelper.COLUMN_SCHOOL_TOPIC_ID + " = " + id, null,
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SchoolTopicPage mPage = cursorToSchoolTopicPageObject(cursor);
			pagesList.add(mPage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		Log.d("f_database", "return result count : " + pagesList.size());
		return pagesList;
	}

	private SchoolTopicPage cursorToSchoolTopicPageObject(Cursor cursor) {
		SchoolTopicPage mPage = new SchoolTopicPage();
		// setOrder and setDeleted receive strings because those columns are text in this table.
		mPage.setId(cursor.getInt(0));
		mPage.setSchoolTopicId(cursor.getInt(1));
		mPage.setFilename(cursor.getString(2));
		mPage.setImage(cursor.getString(3));
		mPage.setDevice(cursor.getString(4));
		mPage.setOrder(cursor.getString(5));
		mPage.setDeleted(cursor.getString(6));
		mPage.setCreated(cursor.getString(7));
		mPage.setUpdated(cursor.getString(8));

		return mPage;
	}


}
