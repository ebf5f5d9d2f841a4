/*
 * Holds three integer push settings, each set to zero when constructed.
 */
package com.zalvovan.N2.ZalvovanS;

class PushConfigInfo {
	public int notice;				// Notice
	public int game;				// Game
	public int nightNotice;			// night Notice
	
	PushConfigInfo() {
		notice = 0;
		game = 0;
		nightNotice = 0;
	}
}
