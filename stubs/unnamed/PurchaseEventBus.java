/*
 * Stand-in for the attribution and word-of-mouth service, which cannot be had here. It answers
 * with what was recorded on this device: no conversion hit and no invitee, unless a test records
 * one itself.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PurchaseEventBus {
    private static final String TAG = "PurchaseEventBus";

    private static PurchaseEventBus sInstance;

    private final RewardTracker mTracker;
    private final List<JSONObject> mHits = new ArrayList<JSONObject>();
    private final List<Invitee> mInvitees = new ArrayList<Invitee>();

    private PurchaseEventBus(RewardTracker tracker) {
        mTracker = tracker;
    }

    /** Starts the service; the tracker keeps who was attributed in the app's preferences. */
    public static synchronized void start(Context context) {
        sInstance = new PurchaseEventBus(new RewardTracker(context));
    }

    public static synchronized PurchaseEventBus getInstance() {
        if (sInstance == null) {
            sInstance = new PurchaseEventBus(new RewardTracker(null));
        }
        return sInstance;
    }

    /** For tests only: a conversion hit that the service reports from now on. */
    public synchronized void recordHit(JSONObject hit) {
        mHits.add(hit);
    }

    /** For tests only: somebody who joined through this user's link. */
    public synchronized void recordInvitee(Invitee invitee) {
        mInvitees.add(invitee);
    }

    public ApiCall<ConversionResponse> conversionCall() {
        return new ApiCall<ConversionResponse>(new ApiCall.Request<ConversionResponse>() {
            @Override
            public ConversionResponse execute() throws JSONException {
                synchronized (PurchaseEventBus.this) {
                    return new ConversionResponse(new JSONObject().put("hits", new JSONArray(mHits)));
                }
            }
        });
    }

    public ApiCall<RewardResponse> rewardCall() {
        return new ApiCall<RewardResponse>(new ApiCall.Request<RewardResponse>() {
            @Override
            public RewardResponse execute() {
                synchronized (PurchaseEventBus.this) {
                    return new RewardResponse(new ArrayList<Invitee>(mInvitees));
                }
            }
        });
    }

    public RewardTracker tracker() {
        return mTracker;
    }

    public void post(PurchaseRecord record) {
        Log.i(TAG, "purchase " + record);
    }
}
