package com.telvaren.smileycentral.iabutil;

/**
 * The products the user owns, as a finished inventory query reports them. The app reads none of
 * its contents.
 */
public class Inventory {
}
