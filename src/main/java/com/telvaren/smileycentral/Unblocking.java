/*
 * Maps integer pack and bundle ids to the package name of an app that has to be installed before
 * that item is unlocked. Two static tables, one for packs and one for bundles, are filled once
 * when the class loads. They are then merged into a combined table that answers lookups. The
 * accessors hand out the live maps, so any change a caller makes is seen by every later lookup.
 */
package com.telvaren.smileycentral;

import java.util.HashMap;

/**
 * This class is a utility for getting information about unblock app(s).
 *
 */
public class Unblocking {

    /**
     * Union of the pack and bundle tables, filled in the static block after both are complete.
     */
    private static final HashMap<Integer, String> unblockMap = new HashMap<>();
    /**
     * Entries for single packs.
     */
    private static final HashMap<Integer, String> unblockPackMap = new HashMap<>();
    /**
     * Entries for bundles of packs.
     */
    private static final HashMap<Integer, String> unblockBundleMap = new HashMap<>();

    static {
        /**
         * Keys = anxai (from assetList) Values = Package name of the app that
         * must be installed to enable the pack(s).
         */
        unblockPackMap.put(20073853, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20073854, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20073855, "com.askapplications.dailybible");
        unblockPackMap.put(20073856, "com.askapplications.dailybible");
        unblockPackMap.put(20073858, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20073859, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20073860, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20073861, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20073862, "com.askapplications.dailybible");
        unblockPackMap.put(20073863, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20073864, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20073879, "com.askapplications.dailybible");
        unblockPackMap.put(20074322, "com.askapplications.dailybible");
        unblockPackMap.put(20075827, "com.askapplications.dailybible");
        unblockPackMap.put(20075908, "com.askapplications.dailybible");
        unblockPackMap.put(20077286, "com.askapplications.dailybible");
        unblockPackMap.put(20081768, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20081967, "com.askapplications.dailybible");
        unblockPackMap.put(20081968, "com.askapplications.dailybible");
        unblockPackMap.put(20088125, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20088146, "com.askapplications.dailybible");
        unblockPackMap.put(20093917, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20093919, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20095161, "com.askapplications.weatherwhiskers");
        unblockPackMap.put(20095162, "com.askapplications.dailybible");
        unblockPackMap.put(20095163, "com.askapplications.dailybible");

        unblockBundleMap.put(20097609, "com.askapplications.weatherwhiskers");
        unblockBundleMap.put(20097608, "com.askapplications.weatherwhiskers");
        unblockBundleMap.put(20098266, "com.askapplications.dailybible");
        unblockBundleMap.put(20098192, "com.askapplications.weatherwhiskers");
        unblockBundleMap.put(20098952, "com.askapplications.dailybible");
        unblockBundleMap.put(20098953, "com.askapplications.dailybible");
        unblockBundleMap.put(20099348, "com.askapplications.dailybible");

        // Bundles are merged second, so if an id were present in both tables, the bundle's package
        // name would win.
        unblockMap.putAll(unblockPackMap);
        unblockMap.putAll(unblockBundleMap);
    }

    /**
     * Returns an unblock app's package name related to the item, or null if
     * there is none.
     *
     * @param id id of the pack or bundle
     */
    public static String getUnblockAppPackageName(final int id) {
        // Because of the containsKey check, an id absent from both tables yields null; every
        // stored value is non-null, so a null result always means there is no unblock app.
        String packageName = null;

        if (unblockMap.containsKey(id)) {
            packageName = unblockMap.get(id);
        }

        return packageName;

    }

    /**
     * Returns the combined map itself rather than a copy, so changes to it alter what
     * getUnblockAppPackageName returns.
     */
    public static HashMap<Integer, String> getUnblockMap() {
        return unblockMap;
    }

    /**
     * Changes made here do not reach the combined map, which was filled once at class load.
     */
    public static HashMap<Integer, String> getUnblockPackMap() {
        return unblockPackMap;
    }

    /**
     * Like the pack map, this is a live reference, and later changes to it are not reflected in
     * the combined map.
     */
    public static HashMap<Integer, String> getUnblockBundleMap() {
        return unblockBundleMap;
    }

}
