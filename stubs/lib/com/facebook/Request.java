/*
 * Stand-in for com.facebook.Request of the Facebook Android SDK 3.x (not available in this build).
 * Only the members the app calls. No Graph API is reached: the callback runs on the main thread
 * with a reply as for a user with three friends: "me/friends" answers them in {"data":[...]},
 * other GET requests answer {"data":[]}, and POST requests (posts to a feed) are accepted and
 * answer {"id":"..."}.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private static int postCount;

    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public final void executeAsync() {
        final Response response;
        try {
            JSONObject reply = new JSONObject();
            if (httpMethod == HttpMethod.POST) {
                postCount++;
                reply.put("id", graphPath + "_" + postCount);
            } else {
                JSONArray data = new JSONArray();
                if ("me/friends".equals(graphPath)) {
                    String[][] friends = {{"1001", "Robin Park"}, {"1002", "Alex Moore"}, {"1003", "Sam Lee"}};
                    for (String[] friend : friends) {
                        JSONObject entry = new JSONObject();
                        entry.put("id", friend[0]);
                        entry.put("name", friend[1]);
                        data.put(entry);
                    }
                }
                reply.put("data", data);
            }
            response = new Response(GraphObject.Factory.create(reply), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onCompleted(response);
                }
            });
        }
    }
}
