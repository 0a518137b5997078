/*
 * Stand-in for the store's in-app billing: the store's details of one product, read from its
 * JSON.
 */
package ly.appt.IAB.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mPrice;
    String mJson;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        mPrice = new JSONObject(json).optString("price");
    }

    public String getPrice() {
        return mPrice;
    }

    public String getJson() {
        return mJson;
    }
}
