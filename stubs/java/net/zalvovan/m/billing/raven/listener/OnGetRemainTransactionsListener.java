// Stand-in for the billing SDK (not the real one): purchases not consumed yet.
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnGetRemainTransactionsListener {
	void onGetRemainTransactions(IAPResult result, List<Purchase> purchaseList);
}
