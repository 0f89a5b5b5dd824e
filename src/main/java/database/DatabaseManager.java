/*
 * Wraps a QuizDataSource that it opens at construction, so getAllQuizObjects can be called right
 * away and returns every stored quiz row.
 */
package database;

import android.content.Context;

import java.util.List;

import objects.QuizObj;

public class DatabaseManager {
	private Context context;

	private QuizDataSource quizDatasource;

	public DatabaseManager(Context context) {
		this.context = context;
		quizDatasource = new QuizDataSource(context);
		quizDatasource.open();
	}

	public List<QuizObj> getAllQuizObjects() {
		return quizDatasource.getAllQuizObjects();
	}

}
