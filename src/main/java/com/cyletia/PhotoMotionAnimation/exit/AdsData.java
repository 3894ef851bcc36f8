package com.cyletia.PhotoMotionAnimation.exit;

/**
 * One promoted app, as held in the all_ads, main_ads and exit_ads lists.
 */
public class AdsData {

	private String appName;
	private String appIconServerLink;
	private String phonePathForAppIcon;
	private String appPlayStoreLink;
	private int versionNumber;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIconServerLink() {
		return appIconServerLink;
	}

	public void setAppIconServerLink(String appIconServerLink) {
		this.appIconServerLink = appIconServerLink;
	}

	public String getPhonePathForAppIcon() {
		return phonePathForAppIcon;
	}

	public void setPhonePathForAppIcon(String phonePathForAppIcon) {
		this.phonePathForAppIcon = phonePathForAppIcon;
	}

	public String getAppPlayStoreLink() {
		return appPlayStoreLink;
	}

	public void setAppPlayStoreLink(String appPlayStoreLink) {
		this.appPlayStoreLink = appPlayStoreLink;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	/**
	 * A separate copy of the given entry, so later edits of that entry leave the copy as it was.
	 */
	public AdsData clone(AdsData adsData) {
		AdsData copy = new AdsData();
		copy.appName = adsData.appName;
		copy.appIconServerLink = adsData.appIconServerLink;
		copy.phonePathForAppIcon = adsData.phonePathForAppIcon;
		copy.appPlayStoreLink = adsData.appPlayStoreLink;
		copy.versionNumber = adsData.versionNumber;
		return copy;
	}
}
