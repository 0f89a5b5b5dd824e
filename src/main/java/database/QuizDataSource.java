/*
 * Stores quiz questions in quiz_questions and turns rows into QuizObj instances. open must run
 * first to set the database handle. Rows are inserted one at a time with ids chosen by the caller
 * and read back through cursorToQuizObject, which maps cursor positions in allColumns order onto
 * setters. Rows can be removed one by one or all at once. getRandomQuestions loads the whole
 * table, shuffles it in memory, and keeps the first questions that have text for a given language.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import objects.QuizObj;

public class QuizDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The order here fixes the indexes cursorToQuizObject reads, from 0 id to 13 answers, so a
	 * change here must be matched there.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_QUESTION, MySQLiteHelper.COLUMN_IMAGE,
			MySQLiteHelper.COLUMN_FIRST_ANSWER,
			MySQLiteHelper.COLUMN_SECOND_ANSWER,
			MySQLiteHelper.COLUMN_THIRD_ANSWER,
			MySQLiteHelper.COLUMN_EXPLANATION,
			MySQLiteHelper.COLUMN_CORRECT_INDEX,
			MySQLiteHelper.COLUMN_ANSWERTIME, MySQLiteHelper.COLUMN_ACTIVE,
			MySQLiteHelper.COLUMN_DELETED, MySQLiteHelper.COLUMN_CREATED,
			MySQLiteHelper.COLUMN_UPDATED, MySQLiteHelper.COLUMN_ANSWERS

	};

	public QuizDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}


	/**
	 * The caller supplies the id. Since it is the primary key, an id that is already present is
	 * rejected, and null is returned.
	 */
	public QuizObj createQuizQuestion(int id, String question,
			String imagePath, String firstAnswer, String secondAnswer,
			String thirdAnswer, String explantion, int correctAnswerIndex,
			int answerTime, int active, int deleted, String created,
			String updated, String answers) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_ID, id);
		values.put(MySQLiteHelper.COLUMN_QUESTION, question);
		values.put(MySQLiteHelper.COLUMN_IMAGE, imagePath);
		values.put(MySQLiteHelper.COLUMN_FIRST_ANSWER, firstAnswer);
		values.put(MySQLiteHelper.COLUMN_SECOND_ANSWER, secondAnswer);
		values.put(MySQLiteHelper.COLUMN_THIRD_ANSWER, thirdAnswer);
		values.put(MySQLiteHelper.COLUMN_EXPLANATION, explantion);
		values.put(MySQLiteHelper.COLUMN_CORRECT_INDEX, correctAnswerIndex);
		values.put(MySQLiteHelper.COLUMN_ANSWERTIME, answerTime);
		values.put(MySQLiteHelper.COLUMN_ACTIVE, active);
		values.put(MySQLiteHelper.COLUMN_DELETED, deleted);
		values.put(MySQLiteHelper.COLUMN_CREATED, created);
		values.put(MySQLiteHelper.COLUMN_UPDATED, updated);
		values.put(MySQLiteHelper.COLUMN_ANSWERS, answers);

		// id is an integer primary key and so aliases the rowid. insertId therefore equals the
		// given id, and the read-back finds the new row; a rejected insert gives -1 and no row.
		long insertId = database.insert(MySQLiteHelper.TABLE_QUIZ_QUESTIONS, null, values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_QUIZ_QUESTIONS,
				allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
				null, null, null);
		// The cursor from a rejected insert is empty, so moveToFirst returns false and the method
		// yields null instead of failing on a read.
		QuizObj newQuizObject = cursor.moveToFirst() ? cursorToQuizObject(cursor) : null;
		cursor.close();
		return newQuizObject;
	}


	public void deleteQuizObject(QuizObj mQuiz) {
		// mQuiz must be non-null. Only its id is used: the row with that id is removed, and an id
		// with no row deletes nothing.
		int id = mQuiz.getId();
		Log.d("f_database", "Quiz object deleted with id: " + id);
		database.delete(MySQLiteHelper.TABLE_QUIZ_QUESTIONS,
				MySQLiteHelper.COLUMN_ID + " = " + id, null);
	}

	public void dropQuizTable() {
		Log.d("f_database", "dropQuizTable");
		// Deletes every row but keeps the table and its schema, so inserts can follow at once. No
		// DROP statement runs here.
		database.execSQL("delete from " + MySQLiteHelper.TABLE_QUIZ_QUESTIONS);
	}

	public List<QuizObj> getAllQuizObjects() {
		List<QuizObj> quizObjectsList = new ArrayList<QuizObj>();

		Cursor cursor = database.query(MySQLiteHelper.TABLE_QUIZ_QUESTIONS,
				allColumns, null, null, null, null, null);

		// On an empty table moveToFirst returns false and isAfterLast is already true, so the loop
		// is skipped and an empty list is returned. No order is given, so rows come in whatever
		// order SQLite returns.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			QuizObj mQuiz = cursorToQuizObject(cursor);
			quizObjectsList.add(mQuiz);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return quizObjectsList;
	}

	private QuizObj cursorToQuizObject(Cursor cursor) {
		QuizObj mQuiz = new QuizObj();
		// The indexes follow allColumns; for example, 7 is correct_answer_index and 13 is answers.
		mQuiz.setId(cursor.getInt(0));
		mQuiz.setQuestion(cursor.getString(1));
		mQuiz.setImage(cursor.getString(2));
		mQuiz.setFirstAnswer(cursor.getString(3));
		mQuiz.setSecondAnwser(cursor.getString(4));
		mQuiz.setThirdAnswer(cursor.getString(5));
		mQuiz.setExplanation(cursor.getString(6));
		mQuiz.setCorrectAnserIndex(cursor.getInt(7));
		mQuiz.setAnswerTime(cursor.getInt(8));
		mQuiz.setActive(cursor.getInt(9));
		mQuiz.setDeleted(cursor.getInt(10));
		mQuiz.setCreated(cursor.getString(11));
		mQuiz.setUpdated(cursor.getString(12));
		mQuiz.setAnswers(cursor.getString(13));

		return mQuiz;
	}

	// Random questions that have text in the given language
	public List<QuizObj> getRandomQuestions(int count, String language) {
		List<QuizObj> quizObjectsList = new ArrayList<QuizObj>();

		Cursor cursor = database.query(MySQLiteHelper.TABLE_QUIZ_QUESTIONS,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			QuizObj mQuiz = cursorToQuizObject(cursor);
			quizObjectsList.add(mQuiz);
			cursor.moveToNext();
		}
		cursor.close();

		// Shuffling before filtering means each call can pick a different subset, instead of
		// always the first matching rows in table order.
		Collections.shuffle(quizObjectsList);

		List<QuizObj> resultList = new ArrayList<QuizObj>();

		for (QuizObj mQuiz : quizObjectsList) {
			// TextUtils.isEmpty is true for both null and an empty string, so a question with no
			// text for the language is skipped.
			if (!TextUtils.isEmpty(mQuiz.getQuestion(language))) {
				resultList.add(mQuiz);
				// The size is checked only after an add, so a count of 0 or less never matches and
				// every question with text is returned. With 10 rows, 4 of which have text, and
				// count 5, the list holds all 4.
				if (resultList.size() == count) break;
			}
		}

		Log.d("f_database", "getRandomQuestions() return: " + resultList.size());
		return resultList;
	}

}
