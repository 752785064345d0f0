package com.telvaren.smileycentral;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
