/*
 * Sends push notifications through the SDK's Push facade, and reads and writes the three push
 * settings: notice, game and night. Each action runs in a Runnable given to Gateway.UiThread and
 * reports through NMResult under the caller's state. The two converters map the SDK's
 * AllowPushNotification enum to and from plain ints (NONE 0, ON 1, OFF 2), so callers deal only in
 * ints and the JSON built with Gson from PushConfigInfo.
 */
package com.zalvovan.N2.ZalvovanS;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import kr.co.seltetro.utils.Gateway;

import net.zalvovan.Push;
import net.zalvovan.Result;

/**
 * class NMPush
 * @brief Sends push notifications or sets the settings of a push notification to the user's device.
 */
public class NMPush {
    /**
     * Sends a push notification to the given players.
     * @param state int
     * @param receivers String[]
     * @param json String
     */
    @SuppressWarnings("unused")
    public static void sendPushNotification(final int state, final String[] receivers, final String json) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // A fixed-size view over the caller's receivers array rather than a copy.
                List<String> listAccountID = Arrays.asList(receivers);
                Push.SendPushNotificationListener listener = new Push.SendPushNotificationListener() {

                    @Override
                    public void onSend(Result result) {
                        // Success passes the SDK's code, domain and message with an empty payload.
                        // Failure calls onError with only the state, so the caller does not
                        // receive those details.
                        if (result.isSuccess()) {
                            NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), "");
                        } else {
                            NMResult.onError(state);
                        }
                    }
                };

                // The SDK takes the JSON payload first and the receiver list second.
                Push.sendPushNotification(json, listAccountID, listener);
            }
        });
    }

    /**
     * Converts the given int to an AllowPushNotification.
     * @param value int (1 = ON, 2 = OFF, otherwise NONE)
     * @return AllowPushNotification
     */
    public static Push.AllowPushNotification getIntToAllowPushNotification(int value) {
        // Starting from NONE also covers any int outside 0-2, so -1 or 3 both become NONE.
        Push.AllowPushNotification result = Push.AllowPushNotification.NONE;
        switch (value) {
            // Case 0 gives the same result as the default above.
            case 0:
                result = Push.AllowPushNotification.NONE;
                break;

            case 1:
                result = Push.AllowPushNotification.ON;
                break;

            case 2:
                result = Push.AllowPushNotification.OFF;
                break;
        }

        return result;
    }

    /**
     * Converts the given AllowPushNotification to an int.
     * @param value AllowPushNotification
     * @return int (1 = ON, 2 = OFF, otherwise 0)
     */
    public static int getAllowPushNotificationToInt(Push.AllowPushNotification value) {
        // The inverse of getIntToAllowPushNotification, so 0, 1 and 2 survive a round trip through
        // both methods unchanged.
        int result = 0;
        switch (value) {
            case NONE:
                result = 0;
                break;

            case ON:
                result = 1;
                break;

            case OFF:
                result = 2;
                break;
        }

        return result;
    }

    /**
     * Gets information about push-enabled/disabled settings.
     * @param state int
     */
    @SuppressWarnings("unused")
    public static void getAllowPushNotification(final int state) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                Push.GetAllowPushNotificationListener listener = new Push.GetAllowPushNotificationListener() {

                    @Override
                    public void onGet(Result result
                            , Push.AllowPushNotification allowNotice
                            , Push.AllowPushNotification allowGame
                            , Push.AllowPushNotification allowNightNotice) {
                        // Left empty when the read fails, so the reply has the result fields but
                        // no settings JSON.
                        String json = "";
                        if (result.isSuccess()) {
                            PushConfigInfo pushconfig = new PushConfigInfo();
                            // Each enum is turned back into 0, 1 or 2, so the JSON holds numbers
                            // rather than enum names.
                            pushconfig.notice = getAllowPushNotificationToInt(allowNotice);
                            pushconfig.game = getAllowPushNotificationToInt(allowGame);
                            pushconfig.nightNotice = getAllowPushNotificationToInt(allowNightNotice);

                            Gson gson = new Gson();
                            json = gson.toJson(pushconfig);
                        }

                        NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
                    }
                };

                Push.getAllowPushNotification(listener);
            }
        });
    }

    /**
     * Sets whether to enable notice, game and night push notifications.
     * @param state int
     * @param allowNoticePN int
     * @param allowGamePN int
     * @param allowNightPN int
     */
    @SuppressWarnings("unused")
    public static void setAllowPushNotification(final int state, final int allowNoticePN, final int allowGamePN, final int allowNightPN) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // The ints are converted before the listener is built, so the SDK only ever
                // receives NONE, ON or OFF.
                Push.AllowPushNotification allowNotice = getIntToAllowPushNotification(allowNoticePN);
                Push.AllowPushNotification allowGame = getIntToAllowPushNotification(allowGamePN);
                Push.AllowPushNotification allowNight = getIntToAllowPushNotification(allowNightPN);

                Push.SetAllowPushNotificationListener listener = new Push.SetAllowPushNotificationListener() {

                    @Override
                    public void onSet(Result result) {
                        String json = "";
                        if (result.isSuccess()) {
                            PushConfigInfo pushconfig = new PushConfigInfo();
                            // Echoes the caller's raw ints rather than the converted values, so
                            // passing 7 sends NONE to the SDK but puts 7 in the returned JSON.
                            pushconfig.notice = allowNoticePN;
                            pushconfig.game = allowGamePN;
                            pushconfig.nightNotice = allowNightPN;

                            Gson gson = new Gson();
                            json = gson.toJson(pushconfig);
                        }

                        NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
                    }
                };

                // The argument order is notice, game, night, matching the order of this method's
                // int parameters.
                Push.setAllowPushNotification(allowNotice, allowGame, allowNight, listener);
            }
        });
    }
}
