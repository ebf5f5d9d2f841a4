// Stand-in for the billing SDK (not the real one): the stores.
package net.zalvovan.m.billing.raven.refer;

public enum StoreType {
	GooglePlay
}
