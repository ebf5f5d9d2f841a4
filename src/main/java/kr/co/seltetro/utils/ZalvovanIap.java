/*
 * Connects the native game code to an in-app billing library for the Google Play store. Init must
 * run first, because it creates the store connection and the mPurchases list that later callbacks
 * clear. Each request (zone, consume, product list, purchase, pending transactions) starts on the
 * UI thread, and each result the native side needs is passed to the GL view thread before a native
 * method is called. Product list results are cached in m_skuList so that price and currency
 * lookups can answer at once, and purchase data is turned into JSON strings for the native layer.
 */
package kr.co.seltetro.utils;

import android.util.Log;
import android.widget.Toast;

import com.zalvovan.N2.ZalvovanS.NMConfig;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanIap {
	private static ArrayList<Purchase> mPurchases = null;
		
	public static void Init()
	{
		mPurchases = new ArrayList<Purchase>();

        boolean log = false;

        // Library logging is turned on only when NativeCheckReal returns false, and a failed
        // create is shown as a long toast while Init still returns normally.
        if( Gateway.NativeCheckReal() == false )
        {
            log = true;
        }

		if(!IAP.createIAP(StoreType.GooglePlay, log))
		{
			Toast.makeText(Gateway.GetMainActivity(), StoreType.GooglePlay +" createIAP fail", Toast.LENGTH_LONG).show();
		}
	}
	
	public static void SetZone(final String zone) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				IAP.setZone(zone);
			}
		});
	}
	
	public static void ConsumeItems(final int isPurchase, final String billingServerResponse)
	{	
		Gateway.UiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("SKU Consume","" + billingServerResponse);
				
				// The native side passes an int flag, and any non-zero value means the consume is
				// for a purchase.
				boolean bIsPurchase = isPurchase != 0 ? true : false;
				
				ConsumeData consumeData = new ConsumeData(bIsPurchase, billingServerResponse);

				try
				{
					IAP.consumeItems(Gateway.GetMainActivity(), consumeData, new OnConsumeItemsListener() {
						
						@Override
						public void onConsumeItems(IAPResult result) {
							boolean isSuccess = result.isSuccess();
							String msg = result.getMessage();
							int response = result.getResponse();
							
							Log.i("SKU OnConsume","Success : " +isSuccess+ " Msg : " + msg + " response : " +response);
							
						}
					});
				}
				catch(Exception e)
				{
					
				}
			}
		});
	}

	public static List<IAPSku> m_skuList = null;
	public static void GetSkuList()
	{
		Gateway.UiThread(new Runnable() {
			
			@Override
			public void run() {
				SkuData skuData = new SkuData(StoreType.GooglePlay.toString(), NMConfig.getGameCode());
				// Nation and language are fixed, so the product list is always requested with US
				// and en-US.
				skuData.setNationCode("US");
				skuData.setLanguageCode("en-US");
				try
				{
					IAP.skuList(Gateway.GetMainActivity(), skuData, new OnSkuListener() {

						@Override
						public void onSkuList(IAPResult result, final List<IAPSku> skuList) {
							
							Gateway.GLViewThread(new Runnable() {
								public void run() {
									// The cache is replaced on every result, so an empty product
									// list leaves an empty cache and sends no currency code to
									// native code.
									m_skuList = new ArrayList<IAPSku>();
									if(skuList.size() > 0)
									{	
										// Only the first product's currency is sent, and a null
										// value is turned into an empty string before the native
										// call.
										String strCurencyCd = skuList.get(0).getCurrencyCd();
										if(strCurencyCd == null)
										{
											strCurencyCd = "";
										}
										ZalvovanIap.NativeSetCurrencyCode(strCurencyCd);
									
										for(int x = 0;x < skuList.size();x++)
										{
											Log.i("SkuList",
											      "CurrencyCd : " + skuList.get(x).getCurrencyCd() 
											     +"  productID : " + skuList.get(x).getMarketId()
											     + " Amount : " + skuList.get(x).getAmount());

											m_skuList.add(skuList.get(x));
										}
									}
									
									mPurchases.clear();
								}
							});
						
						}
					});
				}
				catch(Exception e)
				{
							
				}
			}
		});
	}
	
	public static String GetPriceToProductID(String productID)
	{
		// Returns an empty string both before the product list has loaded and when no product ID
		// matches; matching ignores case and stops at the first hit, so "gem_100" finds "Gem_100".
		if(m_skuList == null)
		{
			return "";
		}
		
		String Price = "";
		if(m_skuList.size() > 0)
		{
			for(int x = 0;x < m_skuList.size();x++)
			{	
				String strPrice = m_skuList.get(x).getAmount();
				String strProductID = m_skuList.get(x).getMarketId();
				
				if(strProductID.equalsIgnoreCase(productID))
				{
					Price = strPrice;
					break;
				}
			}
			
		}
		
		return Price;
	}
	
	public static String GetCurrencyCodeToProductID(String productID)
	{
		// Same lookup as the price search but returns the currency code, and a matched product
		// with a null currency returns null.
		if(m_skuList == null)
		{
			return "";
		}
			
		String cd = "";
		if(m_skuList.size() > 0)
		{
			for(int x = 0;x < m_skuList.size();x++)
			{	
				String strCurrency = m_skuList.get(x).getCurrencyCd();
				String strProductID = m_skuList.get(x).getMarketId();
				
				if(strProductID.equalsIgnoreCase(productID))
				{
					cd = strCurrency;
					break;
				}
			}
			
		}
		
		return cd;
	}
	
	public static void OnPurchaseListener(final String platformId, final String platformCode, final String serverResponse)
	{
		Gateway.UiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("SKU PURCHASE","" + serverResponse);
				
				PurchaseData purchaseData = new PurchaseData(platformId, platformCode, serverResponse);
				
				try
				{
					IAP.purchase(Gateway.GetMainActivity(), purchaseData, new OnPurchaseListener() {
						
						@Override
						public void onPurchase(final IAPResult result, final Purchase purchase) {
							Gateway.GLViewThread(new Runnable() {
								public void run() {
									// The previous purchase is forgotten on every result, so
									// afterwards mPurchases holds at most this one purchase.
									mPurchases.clear();
									JSONObject json = new JSONObject();
									
									if(result.isSuccess() == true && purchase != null)
									{
										mPurchases.add(purchase);
										
										try{
											JSONObject purchaseDataJson;
											purchaseDataJson = new JSONObject(purchase.toJSONString());
											// The purchase's own JSON gets the application ID
											// added and is then embedded as a string rather than
											// as a nested object.
											purchaseDataJson.put("applicationId", purchase.getApplicationId());
	
											json.put("orderID", purchase.getTransactionIdOnMarket());
											json.put("productID", purchase.getProductId());
											json.put("transactionID", purchase.getTransactionId());
											json.put("purchaseData", purchaseDataJson.toString());
											json.put("signature", purchase.getSignature());
											json.put("currencyCode", purchase.getCurrencyCodeOnMarket());
											json.put("amount", purchase.getAmountMicrosOnMarket());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										NativePurchases(json.toString());
									}
									else{
										NativePurchasesError();
									}
								}
							});
						}
					});

				}
				catch(Exception e)
				{
					// An exception while starting the purchase is only logged, and no native error
					// call is made for it.
					Log.d("IAP Error","Purcharse Error");
				}
			}
		});
	}
	
	public static void GetRemainTransactions()
	{
		Gateway.UiThread(new Runnable() {
			
			@Override
			public void run() {
				IAP.getRemainTransactions(Gateway.GetMainActivity(), new OnGetRemainTransactionsListener() {
					
					@Override
					public void onGetRemainTransactions(final IAPResult result, final List<Purchase> purchaseList) {
						Gateway.GLViewThread(new Runnable() {
							public void run() {
								// mPurchases is reset to exactly the returned pending purchases;
								// on failure it stays empty and native code is not called at all.
								mPurchases.clear();
								
								Log.d("SKU RemainTransactions","Success : " +result.isSuccess());
								
								if(result.isSuccess() == true && purchaseList != null )
								{
									
									JSONObject json = new JSONObject();
									
									try {
										JSONArray arrayJson = new JSONArray();
										
										for(Purchase purchase : purchaseList)
										{
											mPurchases.add(purchase);
											
											JSONObject purchaseDataJson = new JSONObject(purchase.toJSONString());
											purchaseDataJson.put("applicationId", purchase.getApplicationId());
											
											JSONObject infoJson = new JSONObject();
											
											infoJson.put("orderID", purchase.getTransactionIdOnMarket());
											infoJson.put("productID", purchase.getProductId());
											infoJson.put("transactionID", purchase.getTransactionId());
											infoJson.put("purchaseData", purchaseDataJson.toString());
											infoJson.put("signature", purchase.getSignature());
											infoJson.put("currencyCode", purchase.getCurrencyCodeOnMarket());
											infoJson.put("amount", purchase.getAmountMicrosOnMarket());
											
											arrayJson.put(infoJson);
											
											Log.d("SKU RemainTransactions","Purchase  : " + purchase.toJSONString());
										}
										
										// Native code receives one object whose purchase array has
										// one entry per pending purchase, with the same fields as
										// a single purchase result.
										json.put("purchase", arrayJson);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									Log.i("RemainFull",""+json.toString());
									NativeRemainTransactions(json.toString());
								}
							}
						});
						
					}
				});
			}
		});
	}
	
	public static native void NativePurchases(String purchasesJson);
	public static native void NativeRemainTransactions(String remainJson);
	public static native void NativePurchasesError();
	public static native void NativeSetCurrencyCode(String currencyCode);
	
}
