/*
 * Runs once per queued intent: when the device reports a network connection, it reads the ids of
 * seen game questions and their results from the trend-predictor store. It packs them into a JSON
 * body and sends that body with a PUT to the user's game_questions endpoint. Both data sources are
 * opened at the start of each intent and closed after the try block, which also runs after an
 * exception, since the catch swallows it. updateSinhronize is called with 0 after an online pass
 * and with 1 when no network was found.
 */
package services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import database.MainDataSource;
import database.TrendPredictorDataSource;

import java.util.List;

import network.NetworkState;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.JSONParser;

public class UpdateGameQuestions extends IntentService {

    private MainDataSource mainDataSource;
    private TrendPredictorDataSource tpDs;
    private double score, revenue, profit, loss;
    /**
     * Both flags are fields, so they are reset at the top of onHandleIntent; the service instance
     * handles each queued intent in turn, and a value left over from an earlier intent would
     * otherwise carry over.
     */
    private boolean updateSeenGameQuestions = false;
    private boolean online = false;

    public UpdateGameQuestions() {
        super("UpdateGameQuestions");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d("myforexservice", "onHandleIntent");
        updateSeenGameQuestions = false;
        online = false;
        mainDataSource = new MainDataSource(this);
        mainDataSource.open();
        tpDs = new TrendPredictorDataSource(this);
        tpDs.open();
        try {
            boolean networkState = new NetworkState().isNetworkAvailable(this);
            if (networkState) {
                online=true;
                JSONParser jsonParser = new JSONParser();
                int userId = mainDataSource.getUserId();
                JSONObject seenGameQuestionsJsonObj = new JSONObject();
                JSONArray seenGameQuestionsJsonQuestions = new JSONArray();
                int[] seenGameQuestionsIdArr = tpDs.getSeenIdArray();
                // Both arrays are read with the same index i, so entry i of the results array must
                // describe the question at entry i of the id array, and it must be at least as
                // long.
                int[] gameQuestionsResultArr = tpDs.getSeenQuestionResultsArray();
                if(seenGameQuestionsIdArr!=null) {
                    Log.d("myforexservice", "seenGameQuestionsIdArr size: " + seenGameQuestionsIdArr.length);
                    Log.d("myforexservice", "gameQuestionsResultArr size: " + gameQuestionsResultArr.length);

                    // One object per seen question. For example, ids {4, 7} with results {1, 0}
                    // give
                    // [{"game_question_id":4,"correct":1},{"game_question_id":7,"correct":0}].
                    for (int i = 0; i < seenGameQuestionsIdArr.length; i++) {
                        JSONObject seenGameQuestionsJsonQuestionItem = new JSONObject();
                        seenGameQuestionsJsonQuestionItem.put("game_question_id", seenGameQuestionsIdArr[i]);
                        seenGameQuestionsJsonQuestionItem.put("correct", gameQuestionsResultArr[i]);
                        seenGameQuestionsJsonQuestions.put(seenGameQuestionsJsonQuestionItem);
                    }
                    Log.d("myforexservice", "seenGameQuestionsJsonObj size: " + seenGameQuestionsJsonQuestions.length());

                    // An empty id array leaves the flag false, so no request is sent.
                    if (seenGameQuestionsJsonQuestions.length() > 0) {
                        updateSeenGameQuestions = true;
                        seenGameQuestionsJsonObj.put("questions", seenGameQuestionsJsonQuestions);
                    }
                }

                // UPDATE DATA
                if (updateSeenGameQuestions) {
                    // For example, user id 42 gives .../users/42/game_questions.
                    String url = "https://api.app-backend.example/users/USER_ID/game_questions".replace("USER_ID", "" + userId);

                    Log.d("myforexservice", "URL: " + url);
                    Log.d("myforexservice", "seenGameQuestionsJsonQuestions: " + seenGameQuestionsJsonObj);
                    // The returned list must accept additions, because the content-type header is
                    // appended to it.
                    List<Pair<String,String>> headers = HttpUtils.authHeaders(userId);
                    headers.add(Pair.create("Content-Type", "application/json"));
                    // The server reply is only logged and never inspected.
                    Log.d("myforexservice", "jsonSeenTopicsUpdate: " + jsonParser.getJSONFromUrl(
                            url, "PUT", seenGameQuestionsJsonObj, headers));

                }
                // This is reached only if nothing above threw; an exception jumps to the catch and
                // skips it.
                mainDataSource.updateSinhronize(0);
            }
            // online is set to true before any network work, so a failed online pass does not lead
            // to the call with 1.
            if (!online) {
                mainDataSource.updateSinhronize(1);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        tpDs.close();
        mainDataSource.close();
    }

}
