/*
 * Runs once per queued intent: when online, it reads the user's score, revenue, profit and loss
 * from the main data source. It sends them as one JSON object with a PUT to the user's scores
 * endpoint. The data source is opened at the start and closed after the try block, which also runs
 * after a swallowed exception. updateSinhronize is called with 0 after an online pass and with 1
 * when offline.
 */
package services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import database.MainDataSource;

import java.util.List;

import network.NetworkState;

import org.json.JSONObject;

import utils.HttpUtils;
import utils.JSONParser;

public class UpdateScore extends IntentService {

    private MainDataSource dataSource;
    private double score, revenue, profit, loss;
    private boolean online = false;

    public UpdateScore() {
        super("UpdateScore");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d("myforexservice", "onHandleIntent");
        // This is reset per intent, because the service instance is reused across queued intents.
        online = false;
        dataSource = new MainDataSource(this);
        dataSource.open();
        try {
            boolean networkState = new NetworkState().isNetworkAvailable(this);
            if (networkState) {
                online=true;
                int userId = dataSource.getUserId();
                // The values are read fresh on every run, so what is sent always reflects the
                // store at that moment.
                score = dataSource.getScore();
                revenue = dataSource.getRevenue();
                profit = dataSource.getProfit();
                loss = dataSource.getLoss();
                JSONParser jsonParser = new JSONParser();
                // For example, score 10, revenue 5.5, profit 2 and loss 1 give
                // {"score":10,"revenue":5.5,"profit":2,"loss":1}.
                JSONObject scoresJsonObj = new JSONObject();
                scoresJsonObj.put("score", score);
                scoresJsonObj.put("revenue", revenue);
                scoresJsonObj.put("profit", profit);
                scoresJsonObj.put("loss", loss);
                String url = "https://api.app-backend.example/users/USER_ID/scores".replace("USER_ID", "" + userId);

                Log.d("myforexservice", "URL: " + url);
                Log.d("myforexservice", "scoresJsonObj: " + scoresJsonObj);
                List<Pair<String,String>> headers = HttpUtils.authHeaders(userId);
                headers.add(Pair.create("Content-Type", "application/json"));
                // The reply is only logged, and its content does not decide what follows.
                Log.d("myforexservice", "jsonScoresUpdate: " + jsonParser.getJSONFromUrl(
                        url, "PUT", scoresJsonObj, headers));

                // This runs only when the PUT returned without throwing.
                dataSource.updateSinhronize(0);
            }
            // online was set before the request, so a failed request leaves both calls out.
            if (!online) {
                dataSource.updateSinhronize(1);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        dataSource.close();
    }

}
