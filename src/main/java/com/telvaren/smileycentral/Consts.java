/*
 * Holds the one purchase state the billing code writes; its name() is stored as text.
 */
package com.telvaren.smileycentral;

/**
 * Constants shared by the Google Play billing code.
 */
public class Consts {
	/** The state a purchase is recorded with in the PurchaseDatabase. */
	public enum PurchaseState {
		PURCHASED
	}
}
