package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the Facebook SDK stand-in (no counterpart in the real SDK): the one local account the
 * stand-in signs in with, read from Java system properties:
 * fb.id, fb.name, fb.email, and fb.friends as a comma-separated list of id:name pairs.
 * No fb.id means there is no account and a sign-in is cancelled.
 */
public final class LocalAccount {

    private LocalAccount() {
    }

    public static String id() {
        String id = System.getProperty("fb.id", "");
        return id.isEmpty() ? null : id;
    }

    /** {"id","name","email"} of the account; name and email are "" when not set. */
    public static JSONObject me() {
        JSONObject me = new JSONObject();
        try {
            me.put("id", id());
            me.put("name", System.getProperty("fb.name", ""));
            me.put("email", System.getProperty("fb.email", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    /** [{"id","name"}, ...] from fb.friends. */
    public static JSONArray friends() {
        JSONArray friends = new JSONArray();
        for (String pair : System.getProperty("fb.friends", "").split(",")) {
            pair = pair.trim();
            if (pair.isEmpty()) {
                continue;
            }
            int colon = pair.indexOf(':');
            JSONObject friend = new JSONObject();
            try {
                friend.put("id", colon < 0 ? pair : pair.substring(0, colon));
                friend.put("name", colon < 0 ? "" : pair.substring(colon + 1));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            friends.put(friend);
        }
        return friends;
    }
}
