/*
 * Stand-in for the Google Mobile Ads request (an ad service is not rebuilt here): Builder().build()
 * only.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
