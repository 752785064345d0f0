package com.telvaren.smileycentral;

/**
 * Holds the MoPub banner ad unit id for Smiley Central.
 */
public class BannerAd {
	// Smiley Central banner ad id
	public static final String MOPUB_BANNER_AD_ID = "YOUR_MOPUB_BANNER_AD_ID";
}
