// Stand-in for the platform SDK (not the real one): the session's stored defaults.
package net.zalvovan.impl;

import android.content.Context;

import net.zalvovan.Configuration;

public class SessionDataManager {
	/** The language in force until one is set, e.g. "en_US". */
	public static void setDefaultLanguage(Context context, String language) {
		if (Configuration.getLanguage() == null) {
			Configuration.setLanguage(Configuration.Language.getLanguage(language));
		}
	}
}
