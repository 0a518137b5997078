/*
 * Stand-in for the attribution and word-of-mouth service, which cannot be had here. It answers
 * with what was recorded on this device: no conversion hit and no invitee, unless a test records
 * one itself.
 */
package unnamed;

import org.json.JSONObject;

public class ConversionResponse {
    private final JSONObject mBody;

    ConversionResponse(JSONObject body) {
        mBody = body;
    }

    public boolean isError() {
        return mBody == null;
    }

    public JSONObject body() {
        return mBody;
    }
}
