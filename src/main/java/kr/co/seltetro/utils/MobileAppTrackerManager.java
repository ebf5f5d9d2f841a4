/*
 * Wraps a static tracker for installs and events: init creates it once from the main activity and
 * two keys, and every other method does nothing until that succeeds. Sessions are measured on
 * resume, while the tutorial, purchase and named-event methods each send one event through the
 * same tracker.
 */
package kr.co.seltetro.utils;

import android.app.Activity;
import android.util.Log;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;

public class MobileAppTrackerManager {
	static boolean MAT_SHOW_LOG = false;
	private static MobileAppTracker m_MobileAppTracker = null;
	private static Activity m_MainActivity = null;

	public static boolean init(final Activity mainActivity,  final String advertiseID, final String conversionKey) {
		// Runs only while no tracker exists, so repeated calls after a success return true without
		// initialising again.
		if( m_MobileAppTracker == null ) {
			try {
				Log.d("MAT", "MAT init");
				m_MainActivity = mainActivity;
				m_MobileAppTracker = MobileAppTracker.init(m_MainActivity.getApplicationContext(), advertiseID, conversionKey);
				if ( m_MobileAppTracker != null ) {
					if (true == MAT_SHOW_LOG) {
						m_MobileAppTracker.setMATResponse(new MomaMATResponse());
					}
					// The native layer decides whether this user already existed before tracking;
					// if so, the user is flagged as existing and a session is measured right away.
					if( true == nativeCheckMatPreExistingUser()) {
						Log.d("MAT", "Pre-ExistingUser");
						m_MobileAppTracker.setExistingUser(true);
						m_MobileAppTracker.measureSession();
					}
				}
				else {
					return false;
				}
			} catch (Exception e) {
				// If the library's init call throws, the tracker stays null, and a later init call
				// can try again.
				Log.e("MAT ", e.getMessage());
				return false;
			}
		}
		return true;
	}
	
	public static void onResume() {	
		if( m_MobileAppTracker != null ) {
			Log.d("MAT", "MAT onResume");
			m_MobileAppTracker.setReferralSources(m_MainActivity);
			m_MobileAppTracker.measureSession();
		}
	}
	
	public static void onTutorialComplete(String uuid, String facebookID, String googleID, String gamecenterID) {
		if( m_MobileAppTracker != null ) {
			Log.i("MATPURTUTORIALCOMPLETE", "USERID:" +uuid + " FACEBOOK:" + facebookID + " GOOGLEPLUS:" + googleID);
			// Set current user's ID for future event measurement
			m_MobileAppTracker.setUserId(uuid);
			m_MobileAppTracker.setFacebookUserId(facebookID);
			m_MobileAppTracker.setGoogleUserId(googleID);
			m_MobileAppTracker.setTRUSTeId(gamecenterID);
			m_MobileAppTracker.measureEvent("tutorial_complete");
		}
	}
	
	public static void onPurchase(String productID, String transactionID, String price,String currencyCode){
		if( m_MobileAppTracker != null ) {
			double fPrice = 0.0;
		    if(null != price){
				// Thousands separators are stripped before parsing, and a null or unparsable price
				// leaves fPrice at 0, so the event is still sent with zero revenue.
				price = price.replace(",", "");
		        try{
		        	fPrice = Double.parseDouble(price);
		        } catch (Exception ex){}
		    }
		    if(fPrice > 0.0)
		    {
		    	// Scales the parsed value down by a million: a price of "1,990,000" becomes
		    	// 1990000 and then 1.99.
		    	fPrice = fPrice / 1000000;
		    }
			ArrayList<MATEventItem> eventItemList = new ArrayList<MATEventItem>();
		    MATEventItem eventItem1= new MATEventItem(productID).withQuantity(1).withUnitPrice(fPrice);
		    eventItemList.add(eventItem1);
		    MATEvent matEvent = new MATEvent("Purchase")
													.withEventItems(eventItemList)
													.withRevenue(fPrice)
													.withCurrencyCode(currencyCode)
													.withAdvertiserRefId(transactionID);
	    	m_MobileAppTracker.measureEvent(matEvent);
		}
	}
	
	public static void onGeneralEvent(String eventName) {
		if( m_MobileAppTracker != null ) {
			Log.d("MAT", "MAT onGeneralEvent => " + eventName );
			MATEvent event = new MATEvent(eventName);
	    	m_MobileAppTracker.measureEvent(event);
		}
	}

	public static native boolean nativeCheckMatPreExistingUser();
}
