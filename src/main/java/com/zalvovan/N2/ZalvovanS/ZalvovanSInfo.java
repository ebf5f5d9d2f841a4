package com.zalvovan.N2.ZalvovanS;

/**
 * Profile payload for requestMyProfile. Fields start as "" so unset values still serialize.
 */
class ZalvovanSInfo {
	public String playerID			= "";	// ZalvovanS Player ID
	public String token				= "";	// ZalvovanS Game token
	public String joinedCountry		= "";	// Country which player joined
	public String country			= "";	// Country which player playing game
	public String region			= "";	// Country which player playing game changed to GEO IP code
	public String world				= "";	// Server information which player is playing game
	public String facebookID		= "";	// Facebook ID
	public String googleplusID		= "";	// Google plus ID
	public String gamecenterID		= "";	// Game Center ID
}
