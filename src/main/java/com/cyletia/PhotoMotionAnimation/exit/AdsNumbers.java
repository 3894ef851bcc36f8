package com.cyletia.PhotoMotionAnimation.exit;

/**
 * The "app_numbers" of one ads list: comma-separated icon ids in display order, e.g. "3,7,12".
 */
public class AdsNumbers {

	private String appNumbers;

	public String getAppNumbers() {
		return appNumbers;
	}

	public void setAppNumbers(String appNumbers) {
		this.appNumbers = appNumbers;
	}
}
