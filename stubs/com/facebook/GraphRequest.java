// Stand-in for the Facebook SDK's GraphRequest: no server is contacted. A GET of a user node ("me" or
// the user id) answers with the fields asked for in the "fields" parameter (id, name, first_name,
// last_name, email), taken from what the person entered on the stand-in login screen.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** The users signed in so far, by user id, with their fields. */
    private static final Map<String, JSONObject> USERS = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    static synchronized void rememberUser(String userId, JSONObject fields) {
        USERS.put(userId, fields);
    }

    private static synchronized JSONObject user(String userId) {
        return USERS.get(userId);
    }

    /** The callback gets the response on the main looper, after this call returns. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.getToken() == null) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        if (httpMethod != HttpMethod.GET) {
            return new GraphResponse(null, "Only GET requests of a user are answered by the stand-in.");
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        String userId = "me".equals(path) ? accessToken.getUserId() : path;
        JSONObject user = user(userId);
        if (user == null) {
            return new GraphResponse(null, "Unknown path components: /" + path);
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (user.has(name)) {
                    answer.put(name, user.get(name));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
        return new GraphResponse(answer, null);
    }
}
