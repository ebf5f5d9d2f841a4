// Stand-in for the platform SDK (not the real one): the channels (sign-in platforms) and their codes.
package net.zalvovan;

public enum Channel {
	EveryZalvovan(0), Facebook(1), Kakao(2), GooglePlus(5), AppleGameCenter(6), Naver(7), QQ(9), WeChat(10), CO(11);

	private final int code;

	Channel(int code) {
		this.code = code;
	}

	public int getChannelCode() {
		return code;
	}
}
