// Stand-in for the platform SDK (not the real one): its views, shown as plain dialogs on the configured context.
package net.zalvovan;

import android.app.Dialog;
import android.content.DialogInterface;

public class UiView {
	private static ShowViewListener shown;

	public enum CustomerSupportPage { Home, FAQ, Inquiry, Guide, InquiryHistory }

	public interface ShowViewListener {
		void onOpened();

		void onClosed();

		void onFailed();

		void onRewarded();
	}

	public static void showNoticeView(int index, ShowViewListener listener) {
		show("notice " + index, listener);
	}

	public static void showPromotionView(int index, ShowViewListener listener) {
		show("promotion " + index, listener);
	}

	public static void showCouponView(ShowViewListener listener) {
		show("coupon", listener);
	}

	/** A null page fails. */
	public static void showCustomerSupportView(CustomerSupportPage page, ShowViewListener listener) {
		if (page == null) {
			listener.onFailed();
		} else {
			show("customer support " + page, listener);
		}
	}

	public static void showGameReviewView(ShowViewListener listener) {
		show("game review", listener);
	}

	public static void showTermsOfServiceView(ShowViewListener listener) {
		show("terms of service", listener);
	}

	/** Tests only: the last view shown rewards the player. */
	public static void reward() {
		shown.onRewarded();
	}

	/** Opened once the dialog is shown, closed when it is dismissed; a failure set by a test shows nothing. */
	private static void show(String title, final ShowViewListener listener) {
		if (!Result.next().isSuccess()) {
			listener.onFailed();
			return;
		}
		Dialog dialog = new Dialog(Configuration.context);
		dialog.setTitle(title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onClosed();
			}
		});
		dialog.show();
		shown = listener;
		listener.onOpened();
	}
}
