package com.zalvovan.N2.ZalvovanS;

import kr.co.seltetro.utils.Gateway;

import net.zalvovan.Configuration;

/**
 * class NMConfig
 * @brief Gets or specifies the settings of the configuration.
 */
public class NMConfig {
    /**
     * Gets the version of the Zalvovan SDK.
     * @return String SDK Version
     */
    public static String getSDKVersion() {
        return Configuration.getSDKVersion();
    }

    /**
     * The Game Code to identify the game.
     * @return String Game Code
     */
    public static String getGameCode() {
        return Configuration.getGameCode();
    }

    /**
     * Gets the zone.
     * @return String Zone
     */
    public static String getZone() {
        return Configuration.getZone();
    }

    /**
     * Gets the market in which the app is registered.
     * @return String Store
     */
    public static String getStore() {
        return Configuration.getMarket();
    }

    /**
     * Sets the Game Code to identify the game.
     * @param gameCode String Game Code
     */
    public static void setGameCode(final String gameCode) {
        // Getters call Configuration directly, but setters go through Gateway.UiThread. A getter
        // called right after a setter sees the new value only once that Runnable has run.
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setGameCode(gameCode);
            }
        });
    }

    /**
     * Sets the zone and whether logging is used.
     * @param zone String Zone
     * @param loggingEnable boolean logging Enable
     */
    public static void setZone(final String zone, final boolean loggingEnable) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // Zone and logging flag are set together inside one Runnable.
                Configuration.setZone(zone);
                Configuration.setUseLog(loggingEnable);
            }
        });
    }

    /**
     * Sets language.
     * @param language String language name
     */
    public static void setLanguage(final String language) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.Language lang = NMConvert.convertToLanguage(language);
                // The language changes only when the converted value is non-empty and has a
                // locale. Otherwise the current setting stays.
                if (!lang.getValue().isEmpty() && lang.getLocale() != null) {
                    Configuration.setLanguage(lang);
                }
            }
        });
    }
}
