package com.zalvovan.N2.ZalvovanS;

import java.util.Vector;

/**
 * class FriendsInfo
 * @brief Information about lists of friends.
 */
class FriendsInfo {
    /// FriendInfo array
    public Vector<FriendInfo> friends;

    /**
     * Constructor of the FriendsInfo class
     */
    FriendsInfo() {
        // Starts empty, so a failed request still serializes as {"friends":[]}.
        this.friends = new Vector<FriendInfo>();
    }
}
