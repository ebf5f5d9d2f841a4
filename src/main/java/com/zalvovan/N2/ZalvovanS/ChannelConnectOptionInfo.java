package com.zalvovan.N2.ZalvovanS;

import java.util.HashMap;

import net.zalvovan.Session;

/**
 * class ChannelConnectOptionInfo
 * @brief Information about an option for connecting to Zalvovan servers.
 */
class ChannelConnectOptionInfo {
    /// Gets the Player ID of the account that you want to log in.
    public String loadPlayerID;

    /// Gets the region of the account that you want to log in.
    public String loadRegion;

    /// Indicates options to connect with a channel.
    public HashMap<Integer, Session.ChannelConnectOption> connectOptions;

    /**
     * Constructor of the ChannelConnectOptionInfo class
     */
    ChannelConnectOptionInfo() {
        // IDs start as empty strings rather than null.
        this.loadPlayerID = "";
        this.loadRegion = "";
        // connectOptions starts null, not as an empty map, so any reader must check for null
        // before use.
        this.connectOptions = null;
    }
}
