/*
 * Runs once per queued intent: when a network connection is available, it collects the ids of seen
 * school topics from the local topic store. It sends them as {"topics":[...]} with a PUT to the
 * user's topics endpoint. The main and topic data sources are opened at the start and closed after
 * the try block, whatever happened inside it. updateSinhronize is called with 0 after an online
 * pass and with 1 when offline.
 */
package services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import database.MainDataSource;
import database.SchoolTopicDataSource;

import java.util.List;

import network.NetworkState;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.HttpUtils;
import utils.JSONParser;

public class UpdateSchoolQuestions extends IntentService {

    private MainDataSource mainDataSource;
    private SchoolTopicDataSource schoolDataSource;
    private double score, revenue, profit, loss;
    private boolean updateSeenTopics = false;
    private boolean online = false;

    public UpdateSchoolQuestions() {
        super("UpdateSchoolQuestions");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d("myforexservice", "onHandleIntent");
        // These are reset for each intent, because the same service instance processes queued
        // intents one after another.
        updateSeenTopics = false;
        online = false;
        mainDataSource = new MainDataSource(this);
        mainDataSource.open();
        schoolDataSource = new SchoolTopicDataSource(this);
        schoolDataSource.open();
        try {
            boolean networkState = new NetworkState().isNetworkAvailable(this);
            if (networkState) {
                online=true;
                JSONParser jsonParser = new JSONParser();
                int userId = mainDataSource.getUserId();
                JSONObject seenTopicsJsonObj = new JSONObject();
                JSONArray seenTopicIdJsonArr = new JSONArray();
                int[] seenTopiIdArr = schoolDataSource.getSeenIdArray();
                // A null array skips the body entirely, and the flag stays false.
                if(seenTopiIdArr!=null) {
                    Log.d("myforexservice", "seenTopicIdArr: " + seenTopiIdArr);
                    // For example, ids {3, 5} become {"topics":[3,5]}.
                    for (int seen : seenTopiIdArr) {
                        seenTopicIdJsonArr.put(seen);
                    }
                    // An empty array sends nothing.
                    if (seenTopicIdJsonArr.length() > 0) {
                        updateSeenTopics = true;
                        seenTopicsJsonObj.put("topics", seenTopicIdJsonArr);
                    }
                }
                // UPDATE DATA
                if (updateSeenTopics) {
                    // For example, user id 42 gives .../users/42/topics.
                    String url = "https://api.app-backend.example/users/USER_ID/topics".replace("USER_ID", "" + userId);

                    Log.d("myforexservice", "URL: " + url);
                    Log.d("myforexservice", "seenTopicsJsonObj: " + seenTopicsJsonObj);

                    List<Pair<String,String>> headers = HttpUtils.authHeaders(userId);
                    headers.add(Pair.create("Content-Type", "application/json"));
                    // The server reply is only logged.
                    Log.d("myforexservice", "jsonSeenTopicsUpdate: " + jsonParser.getJSONFromUrl(url, "PUT", seenTopicsJsonObj, headers));
                }
                // This is skipped if anything above threw, because control then goes straight to
                // the catch.
                mainDataSource.updateSinhronize(0);
            }
            // online is true as soon as the network check passes, so an exception after that point
            // does not trigger the call with 1.
            if (!online) {
                mainDataSource.updateSinhronize(1);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        schoolDataSource.close();
        mainDataSource.close();
    }

}
