/*
 * Maps the reply's nested shape {"result":{"type":"success"}} to and from the result string
 * inherited from Result.
 */
package com.galvanor.service.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a client report; result holds the reply's result type, e.g. "success".
 */
public class ReportResult extends Result {

    public ReportResult() { }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        // A missing or non-object "result" leaves the inherited field as it was.
        JSONObject resultObj = object.optJSONObject("result");
        if (resultObj != null) {
            result = resultObj.optString("type", null);
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // A null result is written as {}, not as a null entry.
        if (result != null) {
            JSONObject resultObj = new JSONObject();
            resultObj.put("type", result);
            obj.put("result", resultObj);
        }
        return obj;
    }
}
