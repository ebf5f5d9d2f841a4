// Stand-in for the MobileAppTracker SDK (not the real one): an event to measure.
package com.mobileapptracker;

import java.util.List;

public class MATEvent {
	final String name;
	List<MATEventItem> items;
	double revenue;
	String currencyCode, advertiserRefId;

	public MATEvent(String name) {
		this.name = name;
	}

	public MATEvent withEventItems(List<MATEventItem> items) {
		this.items = items;
		return this;
	}

	public MATEvent withRevenue(double revenue) {
		this.revenue = revenue;
		return this;
	}

	public MATEvent withCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
		return this;
	}

	public MATEvent withAdvertiserRefId(String advertiserRefId) {
		this.advertiserRefId = advertiserRefId;
		return this;
	}
}
