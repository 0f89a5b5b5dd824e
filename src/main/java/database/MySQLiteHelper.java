/*
 * Defines the schema of forex.db as name constants and five create-table strings, and builds or
 * rebuilds those tables when the file is opened. The data sources construct this helper and call
 * getWritableDatabase. On a file that does not exist yet, that runs onCreate and its five
 * statements. A stored version below DATABASE_VERSION runs onUpgrade instead, which drops
 * everything and calls onCreate again. The data sources use the column constants both to fill
 * ContentValues and to list query columns, so a name changed here changes the SQL on both sides.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	// Quiz questions
	public static final String TABLE_QUIZ_QUESTIONS = "quiz_questions";
	/**
	 * COLUMN_ID is the key of all five tables. Declared as integer primary key, it is an alias for
	 * SQLite's rowid, which is why the data sources can find a fresh row by the value insert
	 * returns.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_QUESTION = "question";
	public static final String COLUMN_IMAGE = "image_png";
	public static final String COLUMN_FIRST_ANSWER = "first_answer";
	public static final String COLUMN_SECOND_ANSWER = "second_answer";
	public static final String COLUMN_THIRD_ANSWER = "third_answer";
	public static final String COLUMN_EXPLANATION = "explanation";
	public static final String COLUMN_CORRECT_INDEX = "correct_answer_index";
	public static final String COLUMN_ANSWERTIME = "answer_time";
	public static final String COLUMN_ACTIVE = "active";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_UPDATED = "updated";
	public static final String COLUMN_ANSWERS = "answers";

	/**
	 * The statement is built by concatenation, so a missing comma or space between pieces only
	 * shows up as an SQL error when onCreate runs. Every column but id is not null, so an insert
	 * that leaves any of them out is rejected.
	 */
	private static final String CREATE_QUESTIONS_TABLE = "create table "
			+ TABLE_QUIZ_QUESTIONS
			+ "(" + COLUMN_ID + " integer primary key, "
			+ COLUMN_QUESTION + " text not null,"
			+ COLUMN_IMAGE + " text not null,"
			+ COLUMN_FIRST_ANSWER + " text not null,"
			+ COLUMN_SECOND_ANSWER + " text not null,"
			+ COLUMN_THIRD_ANSWER + " text not null,"
			+ COLUMN_EXPLANATION + " text not null,"
			+ COLUMN_CORRECT_INDEX + " integer not null,"
			+ COLUMN_ANSWERTIME + " integer not null,"
			+ COLUMN_ACTIVE + " integer not null,"
			+ COLUMN_DELETED + " integer not null,"
			+ COLUMN_CREATED + " text not null,"
			+ COLUMN_UPDATED + " text not null,"
			+ COLUMN_ANSWERS + " text not null"
			+ ");";

	// Main table
	public static final String TABLE_MAIN = "main_table";
	/**
	 * The main table reuses COLUMN_ID for its key, and MainDataSource seeds it with 0.
	 */
	public static final String COLUMN_FB_ID_MAIN_TABLE = "fb_id";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_SCORE = "score";
	public static final String COLUMN_REVENUE = "revenue";
	public static final String COLUMN_PROFIT = "profit";
	public static final String COLUMN_LOSS = "loss";
	public static final String COLUMN_SINHRONIZE = "sinhronize";
	public static final String COLUMN_VERSION = "archive_version";

	/**
	 * score, revenue, profit and loss are declared double, which SQLite gives REAL affinity, so
	 * MainDataSource reads them with getDouble. sinhronize and archive_version are integer and are
	 * read with getInt.
	 */
	private static final String CREATE_MAIN_TABLE = "create table "
			+ TABLE_MAIN
			+ "(" + COLUMN_ID + " integer primary key, "
			+ COLUMN_FB_ID_MAIN_TABLE + " text not null,"
			+ COLUMN_NICKNAME + " text not null,"
			+ COLUMN_SCORE + " double not null,"
			+ COLUMN_REVENUE + " double not null,"
			+ COLUMN_PROFIT + " double not null,"
			+ COLUMN_LOSS + " double not null,"
			+ COLUMN_SINHRONIZE + " integer not null,"
			+ COLUMN_VERSION + " integer not null"
			+ ");";

	// Trend predictor questions
	public static final String TABLE_TREND_PREDICTOR_QUESTIONS = "trend_predictor_questions";
	/**
	 * Some name strings repeat across tables (title, question, explanation, seen, active, deleted,
	 * forder_db). SQLite only needs column names to be unique within one table, and each create
	 * statement here uses every name once.
	 */
	public static final String COLUMN_TP_TITLE = "title";
	public static final String COLUMN_TP_SITUATION = "situation";
	public static final String COLUMN_TP_EXTRA_TIP = "extra_tip";
	public static final String COLUMN_TP_QUESTION = "question";
	public static final String COLUMN_TP_EXPLANATION = "explanation";
	public static final String COLUMN_TP_LEFT_FOOTER = "left_footer_text";
	public static final String COLUMN_TP_RIGHT_FOOTER = "right_footer_text";
	public static final String COLUMN_TP_CHART_TITLE = "chart_title";
	public static final String COLUMN_TP_CHART_POINTS = "chart_points";
	public static final String COLUMN_TP_CHART_BREAK_POINT_INDEX = "chart_break_point_index";
	public static final String COLUMN_TP_CHART_TOOLTIP_IMAGE = "chart_tooltip_image";
	public static final String COLUMN_TP_ANSWER_CHART_LINE_WILL_GO_UP = "answer_chart_line_will_go_up";
	public static final String COLUMN_TP_PRICE_1 = "price_1";
	public static final String COLUMN_TP_PRICE_50 = "price_50";
	public static final String COLUMN_TP_PRICE_200 = "price_200";
	public static final String COLUMN_TP_HAS_EXTRA_TIP = "has_extra_tip";
	public static final String COLUMN_TP_DIFFICULTY = "difficulty";
	public static final String COLUMN_TP_ANSWER_RESULT = "answer_result";
	public static final String COLUMN_TP_SEEN = "seen";


	/**
	 * This table borrows COLUMN_ACTIVE, COLUMN_DELETED, COLUMN_CREATED and COLUMN_UPDATED from the
	 * quiz section, so renaming one of them changes both tables. The three price columns are text,
	 * while the other non-text columns are integer.
	 */
	private static final String CREATE_TREND_PREDICTOR_TABLE = "create table "
			+ TABLE_TREND_PREDICTOR_QUESTIONS
			+ "(" + COLUMN_ID + " integer primary key, "
			+ COLUMN_TP_TITLE + " text not null,"
			+ COLUMN_TP_SITUATION + " text not null,"
			+ COLUMN_TP_EXTRA_TIP + " text not null,"
			+ COLUMN_TP_QUESTION + " text not null,"
			+ COLUMN_TP_EXPLANATION + " text not null,"
			+ COLUMN_TP_LEFT_FOOTER + " text not null,"
			+ COLUMN_TP_RIGHT_FOOTER + " text not null,"
			+ COLUMN_TP_CHART_TITLE + " text not null,"
			+ COLUMN_TP_CHART_POINTS + " text not null,"
			+ COLUMN_TP_CHART_BREAK_POINT_INDEX + " integer not null,"
			+ COLUMN_TP_CHART_TOOLTIP_IMAGE + " text not null,"
			+ COLUMN_TP_ANSWER_CHART_LINE_WILL_GO_UP + " integer not null,"
			+ COLUMN_TP_PRICE_1 + " text not null,"
			+ COLUMN_TP_PRICE_50 + " text not null,"
			+ COLUMN_TP_PRICE_200 + " text not null,"
			+ COLUMN_TP_HAS_EXTRA_TIP + " integer not null,"
			+ COLUMN_TP_DIFFICULTY + " integer not null,"
			+ COLUMN_ACTIVE + " integer not null,"
			+ COLUMN_DELETED + " integer not null,"
			+ COLUMN_CREATED + " text not null,"
			+ COLUMN_TP_ANSWER_RESULT + " integer not null,"
			+ COLUMN_TP_SEEN + " integer not null,"
			+ COLUMN_UPDATED + " text not null"
			+ ");";

	// School topics table
	public static final String TABLE_SCHOOL_TOPICS = "school_topics";
	/**
	 * These tables reuse the strings behind COLUMN_ACTIVE and COLUMN_DELETED, but here the active
	 * and deleted columns are declared text, not integer.
	 */
	public static final String COLUMN_ST_TITLE = "title";
	public static final String COLUMN_ST_SUBTITLE = "subtitle";
	public static final String COLUMN_ST_ACTIVE = "active";
	/**
	 * The same string names COLUMN_PAGE_ORDER. In this table it is integer, while in the pages
	 * table it is text.
	 */
	public static final String COLUMN_ST_ORDER = "forder_db";
	public static final String COLUMN_ST_DELETED = "deleted";
	public static final String COLUMN_ST_CREATED = "created";
	public static final String COLUMN_ST_UPDATED = "updated";
	public static final String COLUMN_ST_PAGES = "school_topic_pages";
	public static final String COLUMN_ST_RELATED_PAGES = "pages";
	public static final String COLUMN_ST_SEEN = "seen";

	private static final String CREATE_SCHOOL_TOPICS_TABLE = "create table "
			+ TABLE_SCHOOL_TOPICS
			+ "(" + COLUMN_ID + " integer primary key, "
			+ COLUMN_ST_TITLE + " text not null,"
			+ COLUMN_ST_SUBTITLE + " text not null,"
			+ COLUMN_ST_ACTIVE + " text not null,"
			+ COLUMN_ST_ORDER + " integer not null,"
			+ COLUMN_ST_DELETED + " text not null,"
			+ COLUMN_ST_CREATED + " text not null,"
			+ COLUMN_ST_UPDATED + " text not null,"
			+ COLUMN_ST_PAGES + " text not null,"
			+ COLUMN_ST_RELATED_PAGES + " text not null,"
			+ COLUMN_ST_SEEN + " integer not null"
			+ ");";

	// School topic pages table
	public static final String TABLE_PAGES = "pages_table";
	/**
	 * school_topic_id links a page to a topic by value only. No foreign key is declared, so a page
	 * can point at a topic id with no row, and removing a topic leaves its pages in place.
	 */
	public static final String COLUMN_SCHOOL_TOPIC_ID = "school_topic_id";
	public static final String COLUMN_PAGE_FILENAME = "filename";
	public static final String COLUMN_PAGE_IMAGE = "image";
	public static final String COLUMN_PAGE_DEVICE = "device";
	/**
	 * Declared text below, so a string sort on this column puts "10" before "9".
	 */
	public static final String COLUMN_PAGE_ORDER = "forder_db";
	public static final String COLUMN_PAGE_DELETED = "deleted";
	public static final String COLUMN_PAGE_CREATED = "created";
	public static final String COLUMN_PAGE_UPDATED = "updated";

		private static final String CREATE_PAGES_TABLE = "create table "
			+ TABLE_PAGES
			+ "(" + COLUMN_ID + " integer primary key, "
			+ COLUMN_SCHOOL_TOPIC_ID + " integer not null,"
			+ COLUMN_PAGE_FILENAME + " text not null,"
			+ COLUMN_PAGE_IMAGE + " text not null,"
			+ COLUMN_PAGE_DEVICE + " text not null,"
			+ COLUMN_PAGE_ORDER + " text not null,"
			+ COLUMN_PAGE_DELETED + " text not null,"
			+ COLUMN_PAGE_CREATED + " text not null,"
			+ COLUMN_PAGE_UPDATED + " text not null"
			+ ");";

	/**
	 * Every helper built with this name opens the same database file, whichever data source
	 * created it.
	 */
	private static final String DATABASE_NAME = "forex.db";
	/**
	 * Raising this number makes the next open of an existing file run onUpgrade. Lowering it makes
	 * the open fail, because a downgrade is not handled.
	 */
	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context) {
		// Passing null as the cursor factory means the default cursors are used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The framework calls this inside a transaction on the first open of the file. If any
	 * statement throws, the transaction rolls back and no partial schema is kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.d("f_database", "******************");
		Log.d("f_database", "Creating database  with statement: "
				+ CREATE_MAIN_TABLE);
		Log.d("f_database", "------------------");
		// No table references another, so the order of these five statements could change freely.
		database.execSQL(CREATE_MAIN_TABLE);

		Log.d("f_database", "Creating database  with statement: "
				+ CREATE_QUESTIONS_TABLE);
		Log.d("f_database", "------------------");
		database.execSQL(CREATE_QUESTIONS_TABLE);

		Log.d("f_database", "Creating database  with statement: "
				+ CREATE_TREND_PREDICTOR_TABLE);
		Log.d("f_database", "------------------");
		database.execSQL(CREATE_TREND_PREDICTOR_TABLE);

		Log.d("f_database", "Creating database  with statement: "
				+ CREATE_SCHOOL_TOPICS_TABLE);
		Log.d("f_database", "------------------");
		database.execSQL(CREATE_SCHOOL_TOPICS_TABLE);

		Log.d("f_database", "Creating database  with statement: "
				+ CREATE_PAGES_TABLE);
		Log.d("f_database", "------------------");
		database.execSQL(CREATE_PAGES_TABLE);
	}

	/**
	 * Drops all five tables and rebuilds through onCreate, so no rows survive a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("f_database", "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAIN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUIZ_QUESTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TREND_PREDICTOR_QUESTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHOOL_TOPICS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAGES);
		// onCreate runs inside the same upgrade transaction, so if it fails the drops are rolled
		// back too.
		onCreate(db);
	}
}
