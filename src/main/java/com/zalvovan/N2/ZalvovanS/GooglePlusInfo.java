package com.zalvovan.N2.ZalvovanS;

/**
 * class GooglePlusInfo
 * @brief Information about the Google+ id.
 */
class GooglePlusInfo {
    /// The Google+ id of the user
    public String googleplusID;

    /// The nickname in Google
    public String name;

    /// URL of the user
    public String url;

    /**
     * Constructor of the GooglePlusInfo class
     */
    GooglePlusInfo() {
        // Empty defaults keep every key in the Gson output; name holds the Google nickname.
        this.googleplusID = "";
        this.name = "";
        this.url = "";
    }
}
