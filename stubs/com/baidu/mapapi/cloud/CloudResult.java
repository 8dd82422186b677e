/* Stand-in for the Baidu map SDK's cloud search results (not served here): the reply's status. */
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

abstract class CloudResult {
    public int status;

    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
    }
}
