/*
 * Stand-in for the attribution and word-of-mouth service, which cannot be had here. It answers
 * with what was recorded on this device: no conversion hit and no invitee, unless a test records
 * one itself.
 */
package unnamed;

import java.util.List;

public class RewardResponse {
    private final List<Invitee> mInvitees;

    RewardResponse(List<Invitee> invitees) {
        mInvitees = invitees;
    }

    public List<Invitee> getInvitees() {
        return mInvitees;
    }
}
