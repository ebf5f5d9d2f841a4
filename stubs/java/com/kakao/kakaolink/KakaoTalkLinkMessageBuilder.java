// Stand-in for Kakao's SDK (not the real one): collects the text of a KakaoTalk message.
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {
	String text = "";

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		if (text.isEmpty())
			throw new KakaoParameterException("text is empty");
		this.text = text;
		return this;
	}
}
