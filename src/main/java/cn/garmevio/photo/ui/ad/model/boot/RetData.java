/*
 * Payload of the boot ad response: ads lists the candidate ads and ad_monitor the URLs hit on app
 * open. An empty ads list tells the cache manager to drop every cached ad and file.
 */
package cn.garmevio.photo.ui.ad.model.boot;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RetData {

	@SerializedName("ad_monitor")
	private List<String> adMonitor;
	@SerializedName("ads")
	private List<AdsItem> ads;

	public void setAdMonitor(List<String> adMonitor) {
		this.adMonitor = adMonitor;
	}

	public List<String> getAdMonitor() {
		return adMonitor;
	}

	public void setAds(List<AdsItem> ads) {
		this.ads = ads;
	}

	public List<AdsItem> getAds() {
		return ads;
	}

	@Override
	public String toString() {
		return "RetData{" + "ad_monitor = '" + adMonitor + '\'' + ",ads = '"
				+ ads + '\'' + "}";
	}
}
