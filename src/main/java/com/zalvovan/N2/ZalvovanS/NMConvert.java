package com.zalvovan.N2.ZalvovanS;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.UiView;

/**
 * class NMConvert
 * @brief Provides conversion functions between plain values and SDK types.
 */
public class NMConvert {
    /**
     * Converts the given language name to a Language.
     * @param value language name
     * @return Configuration.Language Language
     */
    static public Configuration.Language convertToLanguage(String value) {
        // The lookup is left to Configuration.Language.getLanguage. NMConfig.setLanguage checks
        // the result's value and locale before applying it.
        return Configuration.Language.getLanguage(value);
    }

    /**
     * Converts the given channel code to a Channel.
     * @param value channel code
     * @return Channel Channel, or null for an unknown code
     */
    static public Channel convertToChannel(int value) {
        // Only codes 0, 1, 2, 5, 6, 7, 9, 10 and 11 map to a channel. For example, 5 gives
        // GooglePlus, while 3, 4, 8 or any other code returns null.
        Channel resultValue = null;
        switch (value) {
            case 0:
                resultValue = Channel.EveryZalvovan;
                break;

            case 1:
                resultValue = Channel.Facebook;
                break;

            case 2:
                resultValue = Channel.Kakao;
                break;

            case 5:
                resultValue = Channel.GooglePlus;
                break;

            case 6:
                resultValue = Channel.AppleGameCenter;
                break;

            case 7:
                resultValue = Channel.Naver;
                break;

            case 9:
                resultValue = Channel.QQ;
                break;

            case 10:
                resultValue = Channel.WeChat;
                break;

            case 11:
                resultValue = Channel.CO;
                break;
        }

        return resultValue;
    }

    /**
     * Converts the given Channel to its channel code.
     * @param value Channel
     * @return int channel code
     */
    static public int convertFromChannel(Channel value) {
        return value.getChannelCode();
    }

    /**
     * Converts the given page number to a CustomerSupportPage.
     * @param value page number
     * @return CustomerSupportPage CustomerSupportPage, or null for an unknown number
     */
    static public UiView.CustomerSupportPage convertToCustomerSupportPage(int value) {
        // Only 0 to 4 map to a page. For example, 2 gives Inquiry and 7 returns null.
        // NMUIView.showCustomerSupportView passes that null on to the SDK unchanged.
        UiView.CustomerSupportPage resultValue = null;
        switch (value) {
            case 0:
                resultValue = UiView.CustomerSupportPage.Home;
                break;

            case 1:
                resultValue = UiView.CustomerSupportPage.FAQ;
                break;

            case 2:
                resultValue = UiView.CustomerSupportPage.Inquiry;
                break;

            case 3:
                resultValue = UiView.CustomerSupportPage.Guide;
                break;

            case 4:
                resultValue = UiView.CustomerSupportPage.InquiryHistory;
                break;
        }

        return resultValue;
    }
}
