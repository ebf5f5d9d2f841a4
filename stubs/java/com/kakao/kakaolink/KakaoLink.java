// Stand-in for Kakao's SDK (not the real one): hands a message's text to the KakaoTalk app by intent.
package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;

public class KakaoLink {
	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
		context.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.kakao.talk").setType("text/plain").putExtra(Intent.EXTRA_TEXT, builder.text));
	}
}
