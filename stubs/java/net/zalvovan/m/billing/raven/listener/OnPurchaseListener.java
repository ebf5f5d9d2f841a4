// Stand-in for the billing SDK (not the real one): purchase result (purchase is null when it failed).
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPurchaseListener {
	void onPurchase(IAPResult result, Purchase purchase);
}
