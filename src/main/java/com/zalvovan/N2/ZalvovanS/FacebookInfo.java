package com.zalvovan.N2.ZalvovanS;

/**
 * class FacebookInfo
 * @brief Information about Facebook.
 */
class FacebookInfo extends FacebookID {
    /// Name of the user
    public String name;

    /// URL of the user
    public String url;

    /**
     * Constructor of the FacebookInfo class
     */
    FacebookInfo () {
        // Serialized JSON also carries the inherited facebookID key alongside name and url.
        this.name = "";
        this.url = "";
    }
}
