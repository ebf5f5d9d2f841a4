// Stand-in for the billing SDK (not the real one): no store behind it. A purchase fails
// unless a test set it paid; the catalogue is what a test gave. Listeners are called at once, on the caller's thread.
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

public class IAP {
	private static final List<IAPSku> sCatalogue = new ArrayList<IAPSku>();
	/** Paid purchases, kept until consumed. */
	private static final List<Purchase> sRemain = new ArrayList<Purchase>();
	private static Purchase sPaid = null;
	private static boolean sLog = false;

	public static boolean createIAP(StoreType store, boolean log) {
		sLog = log;
		log("createIAP " + store);
		return true;
	}

	public static void setZone(String zone) {
		log("setZone " + zone);
	}

	public static void skuList(Activity activity, SkuData skuData, OnSkuListener listener) {
		log("skuList " + skuData);
		listener.onSkuList(new IAPResult(true, "OK"), new ArrayList<IAPSku>(sCatalogue));
	}

	/** Pays with the purchase a test set, once; without one the purchase fails. */
	public static void purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener) {
		log("purchase " + purchaseData);
		Purchase paid = sPaid;
		sPaid = null;
		if (paid != null) {
			sRemain.add(paid);
		}
		listener.onPurchase(new IAPResult(paid != null, paid != null ? "OK" : "unpaid"), paid);
	}

	/** Consumes the remaining purchases whose transaction id the billing server's response names. */
	public static void consumeItems(Activity activity, ConsumeData consumeData, OnConsumeItemsListener listener) {
		log("consumeItems " + consumeData);
		boolean found = false;
		for (Iterator<Purchase> it = sRemain.iterator(); it.hasNext();) {
			if (consumeData.serverResponse.contains(it.next().getTransactionId())) {
				it.remove();
				found = true;
			}
		}
		listener.onConsumeItems(new IAPResult(found, found ? "OK" : "no such purchase"));
	}

	public static void getRemainTransactions(Activity activity, OnGetRemainTransactionsListener listener) {
		log("getRemainTransactions " + sRemain.size());
		listener.onGetRemainTransactions(new IAPResult(true, "OK"), new ArrayList<Purchase>(sRemain));
	}

	/** Tests only: the next purchase is paid and answers this purchase (null: unpaid). */
	public static void setPaid(Purchase purchase) {
		sPaid = purchase;
	}

	/** Tests only: the store's catalogue. */
	public static void setCatalogue(List<IAPSku> skus) {
		sCatalogue.clear();
		sCatalogue.addAll(skus);
	}

	private static void log(String msg) {
		if (sLog) {
			Log.d("IAP", msg);
		}
	}
}
