package com.zalvovan.N2.ZalvovanS;

import kr.co.seltetro.utils.Gateway;

/**
 * class NMResult
 * @brief Hands SDK results to the engine on the GL thread, tagged with the caller's state.
 */
public class NMResult {
	/**
	 * Success without data; the engine gets an empty json.
	 * @param state int
	 */
	public static void onSuccess(int state) {
		onSuccess(state, "");
	}

	/**
	 * Success with data.
	 * @param state int
	 * @param json String
	 */
	public static void onSuccess(final int state, final String json) {
		Gateway.GLViewThread(new Runnable() {
			@Override
			public void run() {
				nativeOnSuccess(state, json);
			}
		});
	}

	/**
	 * Failure without data or SDK code; the engine gets an empty json.
	 * @param state int
	 */
	public static void onError(int state) {
		onError(state, "");
	}

	/**
	 * Failure with data.
	 * @param state int
	 * @param json String
	 */
	public static void onError(final int state, final String json) {
		Gateway.GLViewThread(new Runnable() {
			@Override
			public void run() {
				nativeOnError(state, json);
			}
		});
	}

	/**
	 * The SDK's own result, passed on as it came.
	 * @param state int
	 * @param code int result code
	 * @param domain String
	 * @param message String
	 * @param json String
	 */
	public static void onResult(final int state, final int code, final String domain, final String message, final String json) {
		Gateway.GLViewThread(new Runnable() {
			@Override
			public void run() {
				nativeOnResult(state, code, domain, message, json);
			}
		});
	}

	private static native void nativeOnSuccess(int state, String json);

	private static native void nativeOnError(int state, String json);

	private static native void nativeOnResult(int state, int code, String domain, String message, String json);
}
