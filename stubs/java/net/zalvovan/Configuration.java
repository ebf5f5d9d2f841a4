// Stand-in for the platform SDK (not the real one): its settings, as the game gave them.
package net.zalvovan;

import android.content.Context;

import java.util.Arrays;
import java.util.Locale;

public class Configuration {
	static Context context;
	static boolean useLog;
	private static String gameCode;
	private static String zone;
	private static Language language;

	/** A language name such as "ko" or "en_US"; a name whose language part is no ISO 639 code gives an empty value and no locale. */
	public static class Language {
		private final String value;
		private final Locale locale;

		private Language(String value, Locale locale) {
			this.value = value;
			this.locale = locale;
		}

		public static Language getLanguage(String name) {
			String[] part = name.split("_");
			if (!Arrays.asList(Locale.getISOLanguages()).contains(part[0])) {
				return new Language("", null);
			}
			return new Language(name, new Locale(part[0], part.length > 1 ? part[1] : ""));
		}

		public String getValue() {
			return value;
		}

		public Locale getLocale() {
			return locale;
		}
	}

	public static void setContext(Context c) {
		context = c;
	}

	/** The stand-in's own version. */
	public static String getSDKVersion() {
		return "1.0";
	}

	public static String getGameCode() {
		return gameCode;
	}

	public static void setGameCode(String code) {
		gameCode = code;
	}

	public static String getZone() {
		return zone;
	}

	public static void setZone(String z) {
		zone = z;
	}

	public static void setUseLog(boolean use) {
		useLog = use;
	}

	/** The store the app came from: the package that installed it (null when none did). */
	@SuppressWarnings("deprecation")
	public static String getMarket() {
		return context.getPackageManager().getInstallerPackageName(context.getPackageName());
	}

	public static Language getLanguage() {
		return language;
	}

	public static void setLanguage(Language lang) {
		language = lang;
	}
}
