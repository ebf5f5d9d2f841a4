// Stand-in for Google Play services' GoogleApiClient (not the real one): a connection flag, and what the games stand-in was told through it.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private boolean connected;
	private final List<String> told = new ArrayList<String>();

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The games calls made with this client, e.g. "unlock a1", "setSteps a1 3", "submitScore l1 100" (tests read it). */
	public List<String> told() {
		return told;
	}
}
