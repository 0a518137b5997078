/*
 * Stand-in for the attribution and word-of-mouth service, which cannot be had here. It answers
 * with what was recorded on this device: no conversion hit and no invitee, unless a test records
 * one itself.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the service takes it: the store's purchase and product JSON, and the signature.
 */
public class PurchaseRecord {
    private final JSONObject mPurchase;
    private final JSONObject mSkuDetails;
    private final String mSignature;

    public PurchaseRecord(String purchaseJson, String skuDetailsJson, String signature) throws JSONException {
        mPurchase = new JSONObject(purchaseJson);
        mSkuDetails = new JSONObject(skuDetailsJson);
        mSignature = signature;
    }

    @Override
    public String toString() {
        return mPurchase.optString("productId") + " (" + mSkuDetails.optString("type") + ")"
                + (mSignature == null || mSignature.isEmpty() ? " unsigned" : " signed");
    }
}
