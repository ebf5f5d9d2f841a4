// Stand-in for Kakao's SDK (not the real one): a message part that was refused.
package com.kakao.util;

public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}
