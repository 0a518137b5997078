/*
 * Stand-in for the attribution and word-of-mouth service, which cannot be had here. It answers
 * with what was recorded on this device: no conversion hit and no invitee, unless a test records
 * one itself.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which invitees were already attributed to this user.
 */
public class RewardTracker {
    private static final String PREFERENCES = "unnamed.RewardTracker";
    private static final String KEY = "attributed";

    private final SharedPreferences mPreferences;
    private final Set<String> mAttributed = new HashSet<String>();

    RewardTracker(Context context) {
        mPreferences = context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (mPreferences != null) {
            mAttributed.addAll(mPreferences.getStringSet(KEY, new HashSet<String>()));
        }
    }

    public synchronized boolean isAttributed(Invitee invitee) {
        return mAttributed.contains(invitee.getId());
    }

    public synchronized void markAttributed(Invitee invitee) {
        mAttributed.add(invitee.getId());
        if (mPreferences != null) {
            mPreferences.edit().putStringSet(KEY, new HashSet<String>(mAttributed)).apply();
        }
    }
}
