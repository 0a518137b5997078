/*
 * Stand-in for the attribution and word-of-mouth service, which cannot be had here. It answers
 * with what was recorded on this device: no conversion hit and no invitee, unless a test records
 * one itself.
 */
package unnamed;

/**
 * Somebody who installed the app through this user's link.
 */
public class Invitee {
    private final String mId;

    public Invitee(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
