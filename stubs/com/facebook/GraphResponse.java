// Stand-in for the Facebook SDK's GraphResponse: the answer to a GraphRequest, as a JSON object, or
// an error message when the request could not be answered (then getJSONObject() is null).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error == null ? "responseCode: 200, graphObject: " + jsonObject
                : "responseCode: 400, error: " + error) + "}";
    }
}
