package com.zalvovan.N2.ZalvovanS;

/**
 * class FriendInfo
 * @brief Information about friends.
 */
class FriendInfo extends FacebookInfo {
    /// Zalvovan ID of the user
    public String playerID;

    /**
     * Constructor of the FriendInfo class
     */
    FriendInfo() {
        // Empty rather than null, so Gson still writes the playerID key by default.
        this.playerID = "";
    }
}
