/*
 * Reads and writes rows of the school_topics SQLite table and turns each row into a SchoolTopicdb
 * object. open() must be called first, because it sets the database field that every query and
 * update uses; close() releases the helper afterwards. Reads share one column list, and the
 * index-based getters depend on its positions. Most methods work on the seen column: they read it
 * back as id lists, reset it for all rows, or set it for given ids.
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

import objects.SchoolTopicdb;

public class SchoolTopicDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * This order sets the cursor indexes used below: 0 is id, 9 is pages and 10 is seen.
	 * Reordering or inserting a column shifts every positional getInt or getString.
	 */
	private String[] allColumns = { "id",
            "title",
            "subtitle",
            "active",
            "forder_db",
            "deleted",
            "created",
            "updated",
            "school_topic_pages",
            "pages",
            "seen"
    };

	public SchoolTopicDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

    public void dropSchoolTopicsTable() {
        Log.d("f_database", "SCHOOL TOPICS dropSchoolTopicsTable");
        // Empty the school topics table
        String deleteQuery = "delete from school_topics";
        // A plain DELETE removes every row, but the table and its schema remain.
        database.execSQL(deleteQuery);
    }

    public int[] getSeenIdArray() {
        Log.d("f_database", "SCHOOL TOPICS getSeenIdArray");
        Cursor cursor = database.query("school_topics",
                allColumns, "seen = 1", null,
                null, null, null);
        // When no row is seen this returns null, not an empty array, unlike getSeenTopicsIdArray,
        // so callers must check for null.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        int size = cursor.getCount();
        int[] seen_ids = new int[size];

        cursor.moveToFirst();
        // Iterate through query
        int counter = 0;
        while (!cursor.isAfterLast()) {
            seen_ids[counter] = cursor.getInt(0);
            counter++;
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("f_database", "getSeenIdArray return size: " + size);
        return seen_ids;
    }

    public ArrayList<Integer> getSeenTopicsIdArray() {
        Log.d("f_database", "SCHOOL TOPICS getSeenTopicsIdArray");
        ArrayList<Integer> seen_ids = new ArrayList<Integer>();
        Cursor cursor = database.query("school_topics",
                allColumns, null,  null,
                null, null, null);
        // Reads every row and filters on seen in Java instead of in the query. On an empty table
        // isAfterLast is already true, so the loop never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int seen = cursor.getInt(10);
            if (seen == 1) {
                seen_ids.add(id);
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("f_database", "SCHOOL TOPICS  getSeenTopicsIdArray return size: " + seen_ids.size());
        return seen_ids;
    }

    public SchoolTopicdb createSchoolTopicObject(int id, String title, String subtitle, String active, int order,
                                                 String deleted, String created, String updated, String pages,
                                                 int seen) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("subtitle", subtitle);
        values.put("active", active);
        values.put("forder_db", order);
        values.put("deleted", deleted);
        values.put("created", created);
        values.put("updated", updated);

        values.put("school_topic_pages", pages);
        values.put("pages", pages);
        values.put("seen", seen);
        Log.d("kverplis", "createSchoolTopicObject seen: " + seen);

        // insert returns the new rowid, or -1 on failure, and the row is then looked up by
        // comparing id with that value; on failure no row matches and null is returned.
        long insertId = database.insert("school_topics", null, values);
        // For example, inserting id 12 finds the row only if insert returned 12; any other rowid
        // leaves newObject null.
        Cursor cursor = database.query("school_topics",
                allColumns, "id = " + insertId, null,
                null, null, null);
        SchoolTopicdb newObject = cursor.moveToFirst() ? cursorToSchoolTopicObject(cursor) : null;
        cursor.close();
        return newObject;
    }


    public void deleteSchoolTopicObject(SchoolTopicdb object) {
        int id = object.getId();
        Log.d("f_database", "School topic object deleted with id: " + id);
        // Matches by id alone and ignores the rest of the object; deleting an id with no row
        // changes nothing.
        database.delete("school_topics", "id"
                + " = " + id, null);
    }

    public List<SchoolTopicdb> getAllSchoolTopicObjects() {
        Log.d("f_database", "getAllSchoolTopicObjects()");
        List<SchoolTopicdb> objects = new ArrayList<SchoolTopicdb>();

        Cursor cursor = database.query("school_topics",
                allColumns, null, null, null, null, "forder_db ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SchoolTopicdb object = cursorToSchoolTopicObject(cursor);
            objects.add(object);
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("f_database", "return count: " + objects.size());
        return objects;
    }



    private SchoolTopicdb cursorToSchoolTopicObject(Cursor cursor) {
        SchoolTopicdb object = new SchoolTopicdb();
        object.setId(cursor.getInt(0));
        object.setTitle(cursor.getString(1));
        object.setSubtitle(cursor.getString(2));
        object.setActive(cursor.getString(3));
        object.setOrder(cursor.getInt(4));
        object.setDeleted(cursor.getString(5));
        object.setCreated(cursor.getString(6));
        object.setUpdated(cursor.getString(7));
        // Skips index 8 (school_topic_pages) and takes pages from index 9; createSchoolTopicObject
        // writes the same string to both.
        object.setPages(cursor.getString(9));
        object.setSeen(cursor.getInt(10));
        return object;
    }


    public boolean clearSeenFieldForAllTopics() {
        Log.d("f_database", "clearSeenFieldForAllTopics()");
        boolean answ = true;
        ContentValues values = new ContentValues();
        values.put("seen", 0);
        // update returns the number of changed rows, so the result is false only when the table
        // has no rows; the initial true is always overwritten.
        answ = database.update("school_topics", values, null, null) > 0;
        return answ;
    }

    // function to mark the given topic ids as seen in the local db
    public boolean updateLocalDbFromServer(List<Integer> all_ids) {

        boolean answ = true;

        // Updates run one at a time in list order, without a transaction. At the first id that
        // matches no row the method returns false, and ids before it stay marked. For ids [3, 9,
        // 4] with no row 9, row 3 becomes seen, row 4 is not touched and false is returned. An
        // empty list returns true.
        for(int i = 0; i < all_ids.size(); i++) {

            ContentValues values = new ContentValues();
            int id = all_ids.get(i);
            int seen = 1;
            values.put("seen", seen);
            int result = database.update("school_topics", values, "id=" +
                    id, null);

            if (result <=0) { answ = false; }

            if (!answ) { return answ; }
        }

        return answ;

    }

    public boolean updateTopicSeenState(int id, int seen) {
        Log.d("f_database", "updateTopicSeenState with id: " + id + " , seen: " + seen);
        boolean answ = true;

        ContentValues values = new ContentValues();
        // seen is stored as its decimal text, so 1 becomes "1", whereas the other updates put an
        // int.
        String seen_to_insert = "" + seen;
        values.put("seen", seen_to_insert);
        int result = database.update("school_topics", values, "id=" +
                id, null);
        Log.d("f_database", "updateTopicSeenState RESULT: : " + result);
        // False when no row has this id.
        if (result <=0) { answ = false; }
        return answ;
    }


}
