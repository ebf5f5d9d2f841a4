/*
 * Wraps a list of FriendInfo entries that the constructor creates empty.
 */
package com.zalvovan.N2.ZalvovanS;

import java.util.Vector;

class RequestInviters {
	public Vector<FriendInfo> requestInviters = null;
	
	public RequestInviters() {
		requestInviters = new Vector<FriendInfo>();
	}
	
}
