package com.zalvovan.N2.ZalvovanS;

/**
 * class FacebookID
 * @brief Information about inviting friends.
 */
class FacebookID {
    /// Facebook ID of the user
    public String facebookID;

    /**
     * Constructor of the FacebookID class
     */
    FacebookID () {
        // Gson writes public fields under their own names, so renaming changes the JSON key.
        this.facebookID = "";
    }
}
