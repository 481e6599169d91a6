package com.daltevo.ringtones;

import android.graphics.Bitmap;

/**
 * One entry of the app catalog: filled by XmlDataParser, shown by the exit dialog.
 */
public class App {

	/**
	 * Null when the icon cannot be fetched; the app is still listed.
	 */
	private Bitmap image;
	private String appName;
	private String appUrl;

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
}
