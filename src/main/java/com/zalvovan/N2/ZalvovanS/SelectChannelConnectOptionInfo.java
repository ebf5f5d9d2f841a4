package com.zalvovan.N2.ZalvovanS;

/**
 * Payload of selectChannelConnectOption; the defaults keep every field non-null until set.
 */
class SelectChannelConnectOptionInfo {
	public int type;		// ChannelConnectOptionType
	public int channel;		// Channel Code
	public String playerID;	// 넷마블 플레이어 ID
	public String channelID;	// 채널(플랫폼) ID
	public String region;	// 채널 리젼 코드

	SelectChannelConnectOptionInfo() {
		type = 0;
		channel = 0;
		playerID = "";
		channelID = "";
		region = "";
	}
}
