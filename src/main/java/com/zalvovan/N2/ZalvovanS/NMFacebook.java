/*
 * Each public method hands a Runnable to Gateway.UiThread. That Runnable calls either the SDK's
 * Facebook facade or the Facebook SDK's WebDialog, and the outcome goes back through NMResult
 * under the caller's state int, which is never read here and only passed along. Profile, friend,
 * invitee and inviter results are copied into the small holder classes (FacebookInfo, FriendsInfo,
 * InviteFriends, RequestInviters) and turned into a JSON string with Gson, which becomes the last
 * argument of NMResult.onResult. sendRequest and sendFeed need an active Facebook Session; without
 * one they report onError at once and open no dialog.
 */
package com.zalvovan.N2.ZalvovanS;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import kr.co.seltetro.utils.Gateway;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

/**
 * class NMFacebook
 * @brief Provides features using Facebook.
 */
public class NMFacebook {
    /**
     * Retrieves profile information from the Facebook account of the logged-in user.
     * @param state int
     */
    @SuppressWarnings("unused")
    public static void requestMyProfile(final int state) {
        // The SDK call and the callback wiring run inside the Runnable given to Gateway.UiThread,
        // not on the caller's thread. state is final so the anonymous listeners can capture it and
        // report it back later.
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                Facebook.requestMyProfile(
                    new Facebook.RequestMyProfileListener() {
                        @Override
                        public void onReceived(Result result, Facebook.FacebookProfile facebookProfile) {
                            // Stays empty on failure, so onResult still fires with the SDK's code,
                            // domain and message but carries no profile.
                            String parameter = "";
                            if (true == result.isSuccess()) {
                                // FacebookInfo inherits facebookID from FacebookID, so Gson writes
                                // facebookID, name and url. With Gson's defaults, a field the
                                // profile left null is omitted from the JSON rather than written
                                // as null.
                                FacebookInfo info = new FacebookInfo();
                                info.facebookID = facebookProfile.getFacebookID();
                                info.name = facebookProfile.getName();
                                info.url = facebookProfile.getProfileThumbnailImageURL();

                                Gson gson = new Gson();
                                parameter = gson.toJson(info);
                            }

                            // Reached on both success and failure, so the caller always gets
                            // exactly one reply for this state.
                            NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), parameter);
                        }
                    }
                );
            }
        });
    }

    /**
     * Requests information of Facebook friends.
     *
     * @param state int
     */
    @SuppressWarnings("unused")
    public static void requestFriends(final int state) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                Facebook.requestFriends(
                    new Facebook.RequestFriendsListener() {
                        @Override
                        public void onReceived(Result result, List<Facebook.FacebookProfile> facebookProfileList) {
                            // Built before the success check, so a failed request still serializes
                            // as an empty friends array instead of an empty string.
                            FriendsInfo friends = new FriendsInfo();
                            if (true == result.isSuccess()) {
                                for (Facebook.FacebookProfile facebookProfile : facebookProfileList) {
                                    FriendInfo info = new FriendInfo();
                                    // Each friend also carries the game's playerID, which is why
                                    // FriendInfo is used here rather than the plain FacebookInfo
                                    // of requestMyProfile.
                                    info.playerID = facebookProfile.getPlayerID();
                                    info.facebookID = facebookProfile.getFacebookID();
                                    info.name = facebookProfile.getName();
                                    info.url = facebookProfile.getProfileThumbnailImageURL();
                                    friends.friends.add(info);
                                }
                            }

                            Gson gson = new Gson();
                            // Gson writes the friends Vector as a JSON array of these objects.
                            String strParam = gson.toJson(friends);

                            NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), strParam);
                        }
                    }
                );
            }
        });
    }

    /**
     * Invites Facebook friends and reports the IDs of the invitees.
     * @param state int
     * @param title String
     * @param message String
     */
    @SuppressWarnings("unused")
    public static void inviteFriends(final int state, final String title, final String message) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is built first and then handed to Facebook.inviteFriends, so it
                // only runs once the SDK's invite flow reports back.
                Facebook.InviteFriendsListener listener = new Facebook.InviteFriendsListener() {
                    @Override
                    public void onInvite(Result result, List<String> inviteeFacebookIDList) {
                        // On failure the holder stays empty and is still serialized, so the
                        // payload is an empty inviteFriends array.
                        InviteFriends friends = new InviteFriends();
                        if (true == result.isSuccess()) {
                            for (String facebookID : inviteeFacebookIDList) {
                                // Each invitee ID is wrapped in a FacebookID object, so the JSON
                                // is an array of objects with one facebookID key each, not an
                                // array of bare strings.
                                FacebookID info = new FacebookID();
                                info.facebookID = facebookID;
                                friends.inviteFriends.add(info);
                            }
                        }

                        Gson gson = new Gson();
                        String parameter = gson.toJson(friends);
                        NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), parameter);
                    }
                };

                // The SDK takes message before title, the reverse of this method's own parameter
                // order.
                Facebook.inviteFriends(message, title, listener);
            }
        });
    }

    /**
     * Requests information of the Facebook friends that invited the user.
     * @param state int
     */
    @SuppressWarnings("unused")
    public static void requestInviters(final int state) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                Facebook.RequestInvitersListener listener = new Facebook.RequestInvitersListener() {
                    @Override
                    public void onReceived(Result result, List<Facebook.FacebookProfile> inviterFacebookProfileList) {
                        // Filled only on success; on failure the holder is serialized just as it
                        // was constructed.
                        RequestInviters requestInviters = new RequestInviters();
                        if (true == result.isSuccess()) {
                            for (Facebook.FacebookProfile facebookProfile : inviterFacebookProfileList) {
                                // Inviters are described with the same FriendInfo fields as
                                // requestFriends: playerID, facebookID, name and url.
                                FriendInfo info = new FriendInfo();
                                info.playerID = facebookProfile.getPlayerID();
                                info.facebookID = facebookProfile.getFacebookID();
                                info.name = facebookProfile.getName();
                                info.url = facebookProfile.getProfileThumbnailImageURL();
                                requestInviters.requestInviters.add(info);
                            }
                        }

                        Gson gson = new Gson();
                        String parameter = gson.toJson(requestInviters);
                        NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), parameter);
                    }
                };

                Facebook.requestInviters(listener);
            }
        });

    }

    /**
     * Deletes information of the user's friends that invited the user.
     * @param state int
     * @param senderPlayerIDList String[]
     */
    @SuppressWarnings("unused")
    public static void deleteInviters(final int state, final String[] senderPlayerIDList) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                Facebook.DeleteInvitersListener listener = new Facebook.DeleteInvitersListener() {
                    @Override
                    public void onDelete(Result result) {
                        // Deleting returns no data, so the payload is always the empty string and
                        // only the result fields matter.
                        NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), "");
                    }
                };

                // Arrays.asList gives a fixed-size list backed by the caller's array rather than a
                // copy.
                List<String> playerIDList = Arrays.asList(senderPlayerIDList);
                Facebook.deleteInviters(playerIDList, listener);
            }
        });
    }

    /**
     * Shows a Facebook request dialog addressed to the given Facebook ID.
     * @param state int
     * @param facebookID String
     * @param title String
     * @param message String
     */
    @SuppressWarnings("unused")
    public static void sendRequest(final int state, final String facebookID, final String title, final String message) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // Taken before the dialog is built, because both the dialog builder and its
                // Facebook request need a live session.
                final Session session = Session.getActiveSession();

                if (null == session) {
                    NMResult.onError(state);
                    return;
                }

                // The dialog is addressed to the single ID in "to"; title and message fill the
                // dialog's text.
                Bundle params = new Bundle();
                params.putString("message", message);
                params.putString("to", facebookID);
                params.putString("title", title);
                params.putString("frictionless", "1");

                WebDialog.RequestsDialogBuilder requestsDialogBuilder =
                        new WebDialog.RequestsDialogBuilder(Gateway.GetMainActivity(), session, params);

                requestsDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {

                        String requestId = null;
                        if (values != null) {
                            requestId = values.getString("request");
                        }

                        // Success needs both no error and a "request" id in the returned values;
                        // any completion without that id reports onError.
                        if (error == null && requestId != null) {
                            NMResult.onSuccess(state);
                        } else {
                            NMResult.onError(state);
                        }
                    }
                });

                // The listener has to be attached before build(), since the built dialog is shown
                // straight away.
                final WebDialog requestsDialog = requestsDialogBuilder.build();
                requestsDialog.show();
            }
        });
    }

    /**
     * Sends Feeds.
     * @param state int
     * @param feeds String
     */
    @SuppressWarnings("unused")
    static void sendFeed(final int state, final String feeds) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                final Session session = Session.getActiveSession();

                if (null == session) {
                    NMResult.onError(state);
                    return;
                }

                Gson gson = new Gson();
                // feeds must be a JSON object with string values for name, description, caption,
                // link and picture. Any other JSON, or a missing key, means onError and no dialog.
                Bundle params = new Bundle();
                try {
                    // A JSON primitive such as a number passes getAsString as its text, so
                    // "link":5 becomes "5". A nested object or array value throws and ends in
                    // onError.
                    JsonElement jelement = gson.fromJson(feeds, JsonElement.class);
                    JsonObject jobject = jelement.getAsJsonObject();

                    params.putString("name", jobject.get("name").getAsString());
                    params.putString("description", jobject.get("description").getAsString());
                    params.putString("caption", jobject.get("caption").getAsString());
                    params.putString("link", jobject.get("link").getAsString());
                    params.putString("picture", jobject.get("picture").getAsString());
                } catch (RuntimeException e) {
                    NMResult.onError(state);
                    return;
                }

                WebDialog.FeedDialogBuilder feedDialogBuilder =
                        new WebDialog.FeedDialogBuilder(Gateway.GetMainActivity(), session, params);

                feedDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        String postId = null;

                        if (values != null) {
                            // A completed feed dialog is judged by the "post_id" key alone, in the
                            // same way sendRequest checks "request".
                            postId = values.getString("post_id");
                        }

                        if (error == null && postId != null) {
                            NMResult.onSuccess(state);
                        } else {
                            NMResult.onError(state);
                        }
                    }
                });

                WebDialog feedDialog = feedDialogBuilder.build();
                feedDialog.show();
            }
        });
    }
}
