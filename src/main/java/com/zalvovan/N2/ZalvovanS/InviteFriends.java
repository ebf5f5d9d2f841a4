package com.zalvovan.N2.ZalvovanS;

import java.util.Vector;

/**
 * class InviteFriends
 * @brief Send information about invited members.
 */
class InviteFriends {
    /// FacebookID array
    public Vector<FacebookID> inviteFriends;

    /**
     * Constructor of the InviteFriends class
     */
    InviteFriends() {
        // Starts empty, so a failed invite still serializes as {"inviteFriends":[]}.
        this.inviteFriends = new Vector<FacebookID>();
    }
}
