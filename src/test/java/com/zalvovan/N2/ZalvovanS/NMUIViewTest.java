/*
 * Runs each NMUIView view twice, first with the next result set to fail and then normally, and
 * checks the states reported for each; afterwards it opens the customer support view at each page
 * index from 0 to 5.
 */
package com.zalvovan.N2.ZalvovanS;

import static com.zalvovan.N2.ZalvovanS.ZalvovanSTest.took;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import com.zalvovan.momag.ModooMarble;
import net.zalvovan.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NMUIViewTest {
	@Test
	public void views() {
		Robolectric.buildActivity(ModooMarble.class).setup();
		Runnable[] v = { () -> NMUIView.showNoticeView(0, 7), () -> NMUIView.showPromotionView(1, 8), () -> NMUIView.showCouponView(2),
				() -> NMUIView.showGameReviewView(3), () -> NMUIView.showTermsOfServiceView(4), () -> NMUIView.showCustomerSupportView(5, 3) };
		// The type each view reports: 7 and 8 from the notice and promotion arguments, 3 from the
		// customer support page, 0 for the rest.
		int[] type = { 7, 8, 0, 0, 0, 3 };
		String e = "";
		for (int i = 0; i < 6; i++) {
			Result.setNext(new Result(-1, "d", "m"));
			v[i].run();
			v[i].run();
			UiView.reward();
			ShadowDialog.getLatestDialog().dismiss();
			shadowOf(Looper.getMainLooper()).idle();
			String s = "(" + i + ", {\"state\":", t = ",\"type\":" + type[i] + "})\n";
			// Per view the engine gets state 2 for the forced failure, 0 once shown, 3 after
			// UiView.reward() and 1 after the dialog is dismissed and the main looper idles.
			e += "onError" + s + 2 + t + "onSuccess" + s + 0 + t + "onSuccess" + s + 3 + t + "onSuccess" + s + 1 + t;
		}
		String[] page = { "Home", "FAQ", "Inquiry", "Guide", "InquiryHistory" };
		for (int p = 0; p < 6; p++) {
			NMUIView.showCustomerSupportView(6, p);
			Dialog d = ShadowDialog.getLatestDialog();
			// Indexes 0 to 4 open a dialog titled with the page name; index 5 has no page and
			// reports onError with state 2.
			if (p < 5) assertEquals("customer support " + page[p], shadowOf(d.getWindow()).getTitle());
			e += (p < 5 ? "onSuccess(6, {\"state\":0" : "onError(6, {\"state\":2") + ",\"type\":" + p + "})\n";
		}
		assertEquals(e, took());
	}
}
