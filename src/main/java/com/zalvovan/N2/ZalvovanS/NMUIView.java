/*
 * Opens the SDK's views (notice, promotion, coupon, customer support, game review and terms of
 * service) from a Runnable given to Gateway.UiThread. Each view's listener turns four events into
 * NMResult calls with a JSON built by toJson: state 0 opened, 1 closed, 2 failed and 3 rewarded.
 * Failures go to onError and all other events go to onSuccess. Because one view can fire several
 * of these events, a single call may produce several replies under the same caller state, told
 * apart by the JSON's state value.
 */
package com.zalvovan.N2.ZalvovanS;

import com.google.gson.Gson;

import kr.co.seltetro.utils.Gateway;

import net.zalvovan.UiView;

/**
 * class NMUIView
 * @brief Shows SDK views such as notices, promotions and support pages.
 */
public class NMUIView {
    /**
     * Generates Json with view state and page information.
     * @param state int
     * @param type int
     * @return String Json
     */
    public static String toJson(int state, int type) {
        // Example: toJson(1, 4) gives a JSON object with state 1 and type 4, meaning view 4 was
        // closed.
        NMUIViewInfo info = new NMUIViewInfo();
        info.state = state;
        info.type = type;

        Gson gson = new Gson();
        return gson.toJson(info);
    }

    /**
     * Displays the notice page.
     * @param state int
     * @param index int
     */
    @SuppressWarnings("unused")
    public static void showNoticeView(final int state, final int index) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // type in every reply echoes the index the view was opened with, so replies from
                // several notice views can be told apart.
                UiView.showNoticeView(index, new UiView.ShowViewListener() {
                    @Override
                    public void onOpened() {
                        // The first event from the view; closed, failed or rewarded replies may
                        // follow under the same state.
                        NMResult.onSuccess(state, toJson(0, index));
                    }

                    @Override
                    public void onClosed() {
                        NMResult.onSuccess(state, toJson(1, index));
                    }

                    @Override
                    public void onFailed() {
                        // Only this event uses onError; the other three report through onSuccess.
                        NMResult.onError(state, toJson(2, index));
                    }

                    @Override
                    public void onRewarded() {
                        NMResult.onSuccess(state, toJson(3, index));
                    }
                });
            }
        });
    }

    /**
     * Displays promotion pages.
     * @param state int
     * @param index int
     */
    @SuppressWarnings("unused")
    public static void showPromotionView(final int state, final int index) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // Wired the same way as showNoticeView, with the caller's index echoed as type.
                UiView.showPromotionView(index, new UiView.ShowViewListener() {
                    @Override
                    public void onOpened() {
                        NMResult.onSuccess(state, toJson(0, index));
                    }

                    @Override
                    public void onClosed() {
                        NMResult.onSuccess(state, toJson(1, index));
                    }

                    @Override
                    public void onFailed() {
                        NMResult.onError(state, toJson(2, index));
                    }

                    @Override
                    public void onRewarded() {
                        NMResult.onSuccess(state, toJson(3, index));
                    }
                });
            }
        });
    }

    /**
     * Displays coupon pages.
     * @param state int
     */
    @SuppressWarnings("unused")
    public static void showCouponView(final int state) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // The coupon view takes no index, so type is always 0 in its replies.
                UiView.showCouponView(new UiView.ShowViewListener() {
                    @Override
                    public void onOpened() {
                        NMResult.onSuccess(state, toJson(0, 0));
                    }

                    @Override
                    public void onClosed() {
                        NMResult.onSuccess(state, toJson(1, 0));
                    }

                    @Override
                    public void onFailed() {
                        NMResult.onError(state, toJson(2, 0));
                    }

                    @Override
                    public void onRewarded() {
                        NMResult.onSuccess(state, toJson(3, 0));
                    }
                });
            }
        });
    }

    /**
     * Displays the specified customer service pages.
     * @param state int
     * @param page int
     */
    @SuppressWarnings("unused")
    public static void showCustomerSupportView(final int state, final int page) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // page is converted by NMConvert.convertToCustomerSupportPage, which gives null
                // for numbers outside 0-4, and that value goes to the SDK unchanged. type in the
                // replies still echoes the raw page number.
                UiView.showCustomerSupportView(NMConvert.convertToCustomerSupportPage(page), new UiView.ShowViewListener() {
                    @Override
                    public void onOpened() {
                        NMResult.onSuccess(state, toJson(0, page));
                    }

                    @Override
                    public void onClosed() {
                        NMResult.onSuccess(state, toJson(1, page));
                    }

                    @Override
                    public void onFailed() {
                        NMResult.onError(state, toJson(2, page));
                    }

                    @Override
                    public void onRewarded() {
                        NMResult.onSuccess(state, toJson(3, page));
                    }
                });
            }
        });
    }

    /**
     * Displays game review pages.
     * @param state int
     */
    @SuppressWarnings("unused")
    public static void showGameReviewView(final int state) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // Takes no argument, so every reply has type 0.
                UiView.showGameReviewView(new UiView.ShowViewListener() {
                    @Override
                    public void onOpened() {
                        NMResult.onSuccess(state, toJson(0, 0));
                    }

                    @Override
                    public void onClosed() {
                        NMResult.onSuccess(state, toJson(1, 0));
                    }

                    @Override
                    public void onFailed() {
                        NMResult.onError(state, toJson(2, 0));
                    }

                    @Override
                    public void onRewarded() {
                        NMResult.onSuccess(state, toJson(3, 0));
                    }
                });
            }
        });
    }

    /**
     * Displays terms of service pages.
     * @param state int
     */
    @SuppressWarnings("unused")
    public static void showTermsOfServiceView(final int state) {
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // Same four-event mapping as the other views, again with type fixed at 0.
                UiView.showTermsOfServiceView(new UiView.ShowViewListener() {
                    @Override
                    public void onOpened() {
                        NMResult.onSuccess(state, toJson(0, 0));
                    }

                    @Override
                    public void onClosed() {
                        NMResult.onSuccess(state, toJson(1, 0));
                    }

                    @Override
                    public void onFailed() {
                        NMResult.onError(state, toJson(2, 0));
                    }

                    @Override
                    public void onRewarded() {
                        NMResult.onSuccess(state, toJson(3, 0));
                    }
                });
            }
        });
    }

}
