/*
 * Stand-in for the MoPub SDK's error codes: the stand-in ads never fail, so no code is produced.
 */
package com.mopub.mobileads;

/**
 * Empty, unlike the SDK's list of codes.
 */
public enum MoPubErrorCode {
}
