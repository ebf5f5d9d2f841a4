/*
 * Asks the SDK's GooglePlus facade, on the thread Gateway.UiThread uses, for the logged-in user's
 * profile. The reply goes to NMResult.onResult with the caller's state, the SDK's code, domain and
 * message, and the profile serialized with Gson.
 */
package com.zalvovan.N2.ZalvovanS;

import com.google.gson.Gson;

import kr.co.seltetro.utils.Gateway;

import net.zalvovan.GooglePlus;
import net.zalvovan.Result;

/**
 * class NMGooglePlus
 * @brief Provides a feature using Google+.
 */
public class NMGooglePlus {
    /**
     * Gets the Google account profile of the logged-in user.
     * @param state int
     */
    @SuppressWarnings("unused")
    public static void requestMyProfile(final int state) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlus.requestMyProfile(
                    new GooglePlus.RequestMyProfileListener() {
                        @Override
                        public void onReceived(Result result, GooglePlus.GooglePlusProfile googlePlusProfile) {
                            // Empty on failure, so the callback still fires but carries no profile
                            // JSON.
                            String parameter = "";
                            if (true == result.isSuccess()) {
                                GooglePlusInfo info = new GooglePlusInfo();
                                info.googleplusID = googlePlusProfile.getGooglePlusID();
                                // The Google+ nickname goes into the field called name, which
                                // keeps the same name and url keys as the Facebook profile JSON.
                                info.name = googlePlusProfile.getNickname();
                                info.url = googlePlusProfile.getProfileImageURL();

                                Gson gson = new Gson();
                                parameter = gson.toJson(info);
                            }

                            NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), parameter);
                        }
                    }
                );
            }
        });
    }
}
