// Stand-in for the MobileAppTracker SDK (not the real one): one item of an event.
package com.mobileapptracker;

public class MATEventItem {
	final String item;
	int quantity;
	double unitPrice;

	public MATEventItem(String item) {
		this.item = item;
	}

	public MATEventItem withQuantity(int quantity) {
		this.quantity = quantity;
		return this;
	}

	public MATEventItem withUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
		return this;
	}
}
