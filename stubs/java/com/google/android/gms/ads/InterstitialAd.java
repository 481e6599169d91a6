// Stand-in for the ad service's interstitial: every load fails with no fill, so no ad is shown (see README).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private static final int NO_FILL = 3;

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Always fails, unlike the real ad, which fetches.
		if (adListener != null) {
			adListener.onAdFailedToLoad(NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
