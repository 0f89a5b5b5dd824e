/*
 * Stores trend predictor questions in the trend_predictor_questions SQLite table and turns rows
 * into TrendPredictordb objects through one index-based mapper shared by every read. open() must
 * run before any other call, because it sets the database field; close() releases the helper.
 * Besides plain insert, delete and full listing, the methods track each question's progress in two
 * columns, seen and answer_result. They read these back as id or result arrays, set them for one
 * id or a list of ids, reset them for all rows, and use them to choose the next batch of up to 10
 * questions.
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

import objects.TrendPredictordb;

public class TrendPredictorDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
    /**
     * This order fixes the cursor indexes used by every reader: 0 is id, 4 question, 17
     * difficulty, 21 answer_result, 22 seen and 23 updated. Adding or moving a column shifts all
     * of them.
     */
    private String[] allColumns = { "id",
            "title",
            "situation",
            "extra_tip",
            "question",
            "explanation",
            "left_footer_text",
            "right_footer_text",
            "chart_title",
            "chart_points",
            "chart_break_point_index",
            "chart_tooltip_image",
            "answer_chart_line_will_go_up",
            "price_1",
            "price_50",
            "price_200",
            "has_extra_tip",
            "difficulty",
            "active",
            "deleted",
            "created",
            "answer_result",
            "seen",
            "updated"
    };

	

	public TrendPredictorDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}


    /**
     * After created, the parameters come as updated, seen, answer_result, which is not the column
     * order, so positional callers must follow this parameter list, not allColumns.
     */
    public TrendPredictordb createTrendPredictorObject(int id,
                                                       String title,
                                                       String situation,
                                                       String extra_tip,
                                                       String question,
                                                       String explanation,
                                                       String left_footer_text,
                                                       String right_footer_text,
                                                       String chart_title,
                                                       String chart_points,
                                                       int chart_break_point_index,
                                                       String chart_tooltip_image,
                                                       int answer_chart_line_will_go_up,
                                                       String price_1,
                                                       String price_50,
                                                       String price_200,
                                                       int has_extra_tip,
                                                       int difficulty,
                                                       int active,
                                                       int deleted,
                                                       String created,
                                                       String updated,
                                                       int seen,
                                                       int answer_result) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("situation", situation);
        values.put("extra_tip", extra_tip);
        values.put("question", question);
        values.put("explanation", explanation);
        values.put("left_footer_text", left_footer_text);
        values.put("right_footer_text", right_footer_text);
        values.put("chart_title", chart_title);
        values.put("chart_points", chart_points);
        values.put("chart_break_point_index", chart_break_point_index);
        values.put("chart_tooltip_image", chart_tooltip_image);
        values.put("answer_chart_line_will_go_up", answer_chart_line_will_go_up);
        values.put("price_1", price_1);
        values.put("price_50", price_50);
        values.put("price_200", price_200);
        values.put("has_extra_tip", has_extra_tip);
        values.put("difficulty", difficulty);
        values.put("active", active);
        values.put("deleted", deleted);
        values.put("created", created);

        values.put("answer_result", answer_result);
        values.put("seen", seen);

        values.put("updated", updated);

        // insert returns the new rowid, or -1 on failure, and the row is then looked up by
        // comparing id with that value; on failure no row matches and null is returned.
        long insertId = database.insert("trend_predictor_questions", null, values);
        // For example, inserting id 40 returns an object only if insert returned 40 as the rowid;
        // otherwise the result is null.
        Cursor cursor = database.query("trend_predictor_questions",
                allColumns, "id = " + insertId, null,
                null, null, null);
        TrendPredictordb newObject = cursor.moveToFirst() ? cursorToTrendPredictorObject(cursor) : null;
        cursor.close();
        return newObject;
    }

    public void dropTrendPredictorTable() {
        Log.d("f_database", "TREND PREDICTOR dropTrendPredictorTable");
        // Empty the trend predictor questions table
        String deleteQuery = "delete from trend_predictor_questions";
        // Deletes every row, but the table itself stays.
        database.execSQL(deleteQuery);
    }


    public int[] getSeenIdArray() {
        Log.d("f_database", "TREND PREDICTOR getSeenIdArray");
        Cursor cursor = database.query("trend_predictor_questions",
                allColumns, "seen = 1", null,
                null, null, null);
        // When no question is seen this returns null, not an empty array.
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
        Log.d("f_database", "TREND PREDICTOR getSeenIdArray return size: " + size);
        return seen_ids;
    }

    // function to return array of results from question that have been shown to a user
    public int[] getSeenQuestionResultsArray() {
        Log.d("f_database", "TREND PREDICTOR getSeenQuestionResultsArray");
        // Runs the same seen = 1 query as getSeenIdArray but copies answer_result (index 21)
        // instead of id, and also returns null when nothing is seen.
        Cursor cursor = database.query("trend_predictor_questions",
                allColumns, "seen = 1", null,
                null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        int size = cursor.getCount();
        int[] seen_answer_results = new int[size];

        cursor.moveToFirst();
        // Iterate through query
        int counter = 0;
        while (!cursor.isAfterLast()) {
            seen_answer_results[counter] = (cursor.getInt(21));
            counter++;
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("f_database", "TREND PREDICTOR getSeenQuestionResultsArray return size: " + size);
        return seen_answer_results;
    }

    public ArrayList<Integer> getSeenQuestionsIdArray() {
        Log.d("f_database", "TREND PREDICTOR getSeenQuestionsIdArray");
        ArrayList<Integer> seen_ids = new ArrayList<Integer>();
        // Filters on index 22 (seen) in Java instead of in the query; an empty table returns an
        // empty list.
        Cursor cursor = database.query("trend_predictor_questions", allColumns, null,  null,null,
                null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id  = cursor.getInt(0);
            int seen = cursor.getInt(22);
            if (seen == 1) {
                seen_ids.add(id);
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("f_database", "TREND PREDICTOR getSeenQuestionsIdArray() return size: " + seen_ids.size());
        return seen_ids;
    }

    public ArrayList<Integer> getResultOfQuestionsIdArray() {
        Log.d("f_database", "TREND PREDICTOR getResultOfQuestionsIdArray");
        ArrayList<Integer> correct_ids = new ArrayList<Integer>();
        Cursor cursor = database.query("trend_predictor_questions", allColumns, null,  null,null,
                null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int id  = cursor.getInt(0);
            // Collects ids whose answer_result is 1, whether or not the question is marked seen.
            int answer_result = cursor.getInt(21);
            if (answer_result == 1) {
                correct_ids.add(id);
            }
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("f_database", "TREND PREDICTOR getResultOfQuestionsIdArray() return size: " + correct_ids.size());
        return correct_ids;
    }


    public void deleteTrendPredictorObject(TrendPredictordb object) {
        int id = object.getId();
        Log.d("f_database", "Trend predictor object deleted with id: " + id);
        // Deletes by id only; an id with no row changes nothing.
        database.delete("trend_predictor_questions", "id"
                + " = " + id, null);
    }

    public List<TrendPredictordb> getAllTrendPredictorObjects() {
        List<TrendPredictordb> objects = new ArrayList<TrendPredictordb>();

        // There is no ORDER BY, so the list follows whatever row order SQLite returns.
        Cursor cursor = database.query("trend_predictor_questions",
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TrendPredictordb object = cursorToTrendPredictorObject(cursor);
            objects.add(object);
            cursor.moveToNext();
        }
        cursor.close();
        return objects;
    }


    // returns up to 10 questions that have text for the given locale, picked in order:
    // unseen easy, unseen hard, unseen harder, wrong answered, then anything left; shuffled
    public List<TrendPredictordb> get10TrendPredictorQuestions(String locale) {
        Log.d("f_database", "get10TrendPredictorQuestions()");
        List<TrendPredictordb> objects = new ArrayList<TrendPredictordb>();
        // Holds the cursor positions already taken, so later passes skip rows picked earlier and
        // no question is added twice. It never holds more than 10 entries, so the contains checks
        // stay short.
        List<Integer> positions = new ArrayList<Integer>();

        // One cursor over all rows is reused by every pass, and each pass rewinds with moveToFirst
        // before the next one starts.
        Cursor cursor = database.query("trend_predictor_questions",
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();

        boolean done = false;

        Log.d("mytp", "GET DIFFICULTY EASY AND UNSEEN");

        while (!cursor.isAfterLast()) {
            TrendPredictordb t_p_question = cursorToTrendPredictorObject(cursor);

            // A row qualifies in this first pass only with difficulty 0, seen 0 and non-empty text
            // from getQuestion(locale). TextUtils.isEmpty treats null and empty text alike.
            if (t_p_question.getDifficulty() == 0 &&
                    t_p_question.getSeen() == 0 &&
                    !TextUtils.isEmpty(t_p_question.getQuestion(locale))) {
                Log.d("mytp", "ADD: " + t_p_question.getId());
                objects.add(t_p_question);
                int pos = cursor.getPosition();
                positions.add(pos);
            }

            // Checked after each row, so the pass stops as soon as the tenth question is added,
            // and done makes every later pass skip.
            if (objects.size() == 10)  {
                done = true;
                break;
            }

            cursor.moveToNext();
        }

        cursor.moveToFirst();

        if (!done) {
            Log.d("mytp", "GET DIFFICULTY HARD AND UNSEEN");

            while (!cursor.isAfterLast()) {
                // Rows taken earlier are skipped by position. The size check sits inside this
                // branch because only this branch can add a question.
                if (!positions.contains(cursor.getPosition())) {
                    TrendPredictordb t_p_question = cursorToTrendPredictorObject(cursor);
                    if (t_p_question.getDifficulty() == 1 && t_p_question.getSeen() == 0
                            && !TextUtils.isEmpty(t_p_question.getQuestion(locale))) {
                        Log.d("mytp", "ADD: " + t_p_question.getId());
                        objects.add(t_p_question);
                        int pos = cursor.getPosition();
                        positions.add(pos);
                    }

                    if (objects.size() == 10)  {
                        done = true;
                        break;
                    }
                }

                if (done) break;

                cursor.moveToNext();
            }
            cursor.moveToFirst();
        }

        if (!done) {
            Log.d("mytp", "GET DIFFICULTY HARDER AND UNSEEN");
            while (!cursor.isAfterLast()) {
                if (!positions.contains(cursor.getPosition())) {
                    TrendPredictordb t_p_question = cursorToTrendPredictorObject(cursor);
                    // Example: with 4 easy, 3 hard and 5 harder unseen questions that have text,
                    // pass one takes 4 and pass two takes 3. This pass takes the first 3 harder
                    // rows in cursor order, reaching 10 and ending the search.
                    if (t_p_question.getDifficulty() == 2 && t_p_question.getSeen() == 0
                            && !TextUtils.isEmpty(t_p_question.getQuestion(locale))) {
                        Log.d("mytp", "ADD: " + t_p_question.getId());
                        objects.add(t_p_question);
                        int pos = cursor.getPosition();
                        positions.add(pos);
                    }
                    if (objects.size() == 10) {
                        done = true;
                        break;
                    }
                }
                if (done) break;
                cursor.moveToNext();
            }
            cursor.moveToFirst();
        }

        if (!done) {
            Log.d("mytp", "GET WRONG ANSWERED");
            while (!cursor.isAfterLast()) {
                if (!positions.contains(cursor.getPosition())) {
                    TrendPredictordb t_p_question = cursorToTrendPredictorObject(cursor);
                    // Takes any unpicked row whose answer result is 0, whatever its seen flag or
                    // difficulty.
                    if (t_p_question.getAnserResult() == 0
                            && !TextUtils.isEmpty(t_p_question.getQuestion(locale))) {
                        Log.d("mytp", "ADD: " + t_p_question.getId());
                        objects.add(t_p_question);
                        int pos = cursor.getPosition();
                        positions.add(pos);
                    }
                    if (objects.size() == 10)  {
                        done = true;
                        break;
                    }
                }
                // if loop broke in if above, then breakout
                if (done) break;
                cursor.moveToNext();
            }
            cursor.moveToFirst();
        }

        // if there is not enough questions, then do some non effective final lookup, just adding
        // questions in whatever order they are in db
        if (!done) {
            Log.d("mytp", "GET ALL THAT IS LEFT");

            while (!cursor.isAfterLast()) {
                if (!positions.contains(cursor.getPosition())) {
                    TrendPredictordb t_p_question = cursorToTrendPredictorObject(cursor);
                    // Takes any unpicked row with text for the locale. The list therefore reaches
                    // 10 whenever at least 10 rows have such text; otherwise it holds all of them,
                    // possibly none.
                    if (!TextUtils.isEmpty(t_p_question.getQuestion(locale))){
                        Log.d("mytp", "ADD: " + t_p_question.getId());
                        objects.add(t_p_question);
                        int pos = cursor.getPosition();
                        positions.add(pos);
                    }
                    if (objects.size() == 10) {
                        done = true;
                        break;
                    }
                }
                if (done) break;
                cursor.moveToNext();
            }
        }

        // Closed once, after whichever pass set done or after the last pass ran out of rows.
        cursor.close();

        // randomize questions
        Collections.shuffle(objects);

        return objects;
    }

    private TrendPredictordb cursorToTrendPredictorObject(Cursor cursor) {
        // Reads every field by its position in allColumns, so each index here must match that
        // array. Text and price columns stay strings, while flags, difficulty, seen and
        // answer_result become ints.
        TrendPredictordb object = new TrendPredictordb();
        object.setId(cursor.getInt(0));
        object.setTitle(cursor.getString(1));
        object.setSituation(cursor.getString(2));
        object.setExtraTip(cursor.getString(3));
        object.setQuestion(cursor.getString(4));
        object.setExplanation(cursor.getString(5));

        object.setLeftFooterText(cursor.getString(6));
        object.setRightFooterText(cursor.getString(7));
        object.setChartTitle(cursor.getString(8));
        object.setChartPoints(cursor.getString(9));

        object.setChartBreakPointIndex(cursor.getInt(10));
        object.setChartTooltipImage(cursor.getString(11));
        object.setAnswerChartLineWillGoUp(cursor.getInt(12));
        object.setPrice_1(cursor.getString(13));
        object.setPrice_50(cursor.getString(14));
        object.setPrice_200(cursor.getString(15));
        object.setHasExtraTip(cursor.getInt(16));
        object.setDifficulty(cursor.getInt(17));
        object.setActive(cursor.getInt(18));
        object.setDeleted(cursor.getInt(19));
        object.setCreated(cursor.getString(20));

        object.setAnserResult(cursor.getInt(21));
        object.setSeen(cursor.getInt(22));

        object.setUpdated(cursor.getString(23));
        return object;
    }

    // function to update local db question object
    public boolean updateTrendPredictorObject(int id, int seen, int result) {
        Log.d("f_database", "updateTrendPredictorObject with id: " + id + " , seen: " + seen + " , result: " + result);
        boolean answ = true;

        ContentValues values = new ContentValues();
        // Sets both progress columns for one id; returns false when no row has that id.
        values.put("answer_result", result);
        values.put("seen", seen);
        int result_of_updata = database.update("trend_predictor_questions", values, "id=" +
                id, null);
        if (result_of_updata <=0) { answ = false; }
        return answ;
    }

    // function for marking to all questions, that they havent been answered
    public boolean clearSeenFieldForAllGameQuestions() {
        Log.d("f_database", "clearSeenFieldForAllGameQuestions()");
        boolean answ = true;
        ContentValues values = new ContentValues();
        values.put("seen", 0);
        values.put("answer_result", 0);
        // Resets seen and answer_result on every row; returns false only when the table has no
        // rows.
        answ = database.update("trend_predictor_questions", values, null, null) > 0;
        return answ;
    }


    // function to mark the given question ids as seen with their results in the local db
    public boolean updateLocalDbFromServer(List<Integer> all_ids, List<Integer> all_result_ids) {

        boolean answ = true;

        // all_result_ids is read at the same index as all_ids, so the result for all_ids[i] must
        // sit at all_result_ids[i]; a shorter result list makes get throw
        // IndexOutOfBoundsException. Updates run without a transaction and stop at the first id
        // with no row, returning false and keeping the earlier changes. An empty id list returns
        // true.
        for(int i = 0; i < all_ids.size(); i++) {

            ContentValues values = new ContentValues();
            int id = all_ids.get(i);
            int seen = 1;
            Integer result  = all_result_ids.get(i);
            values.put("seen", seen);
            values.put("answer_result", result);
            int result_of_insertion = database.update("trend_predictor_questions", values, "id=" +
                    id, null);

            if (result_of_insertion <=0) { answ = false; }

            if (!answ) { return answ; }
        }

        return answ;

    }

}
