/*
 * Answers locally from LocalAccount and posts the callback to the main looper, where the Facebook
 * SDK sends an HTTP request to the Graph API.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: answers from the LocalAccount instead of the Graph
 * API, on the main thread a moment later. "/me" gives {"id","name","email"}, "/me/friends" the
 * friends as [{"id","name"}], a "/{id}/picture" path {"data":{"is_silhouette":true,"url":""}};
 * without an access token there is no data.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private final Callback callback;

    /**
     * httpMethod is ignored here, while the SDK uses it as the request's verb.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this(accessToken, graphPath, parameters, null, null, callback);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                         GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, callback, null, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, null, callback, null);
    }

    /**
     * This stub never reads the parameters, so requested fields do not change the answer, unlike
     * in the SDK.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (objectCallback != null) {
                    JSONObject me = accessToken == null ? null : LocalAccount.me();
                    objectCallback.onCompleted(me, new GraphResponse(me));
                } else if (arrayCallback != null) {
                    JSONArray friends = accessToken == null ? null : LocalAccount.friends();
                    arrayCallback.onCompleted(friends, new GraphResponse(friends));
                } else if (callback != null) {
                    callback.onCompleted(new GraphResponse(accessToken == null ? null : answer()));
                }
            }
        });
    }

    private JSONObject answer() {
        JSONObject object = new JSONObject();
        if (graphPath.contains("/picture")) {
            try {
                object.put("data", new JSONObject().put("is_silhouette", true).put("url", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
