// Stand-in for the billing SDK (not the real one): which catalogue to load.
package net.zalvovan.m.billing.raven.refer;

public class SkuData {
	final String storeType, gameCode;
	String nationCode, languageCode;

	public SkuData(String storeType, String gameCode) {
		this.storeType = storeType;
		this.gameCode = gameCode;
	}

	public void setNationCode(String nationCode) { this.nationCode = nationCode; }
	public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }

	@Override
	public String toString() { return storeType + " game=" + gameCode + " nation=" + nationCode + " language=" + languageCode; }
}
