/*
 * Defines a fixed set of event kinds, each bound to a constant token string exposed through its
 * event property.
 */
package com.dordalix.bubbleshooterpro.tracking

/**
 * The Adjust event types.
 */
enum class AdjustEvents(val event: String) {
    INTERSTITIAL_AD_IMPRESSION("3m4kea"),
    REWARDED_AD_IMPRESSION("ccnafn"),
    AD_IMPRESSION("xfbcf3"),
    /**
     * Every token here is distinct, so looking up an entry by its event string finds at most one
     * match.
     */
    DAY_ONE_05_SESSIONS("158l7r"),
    DAY_ONE_10_SESSIONS("di51w2"),
    DAY_ONE_15_SESSIONS("ij2cxk"),
    DAY_ONE_30_MINUTES("pr7yxt"),
    DAY_ONE_45_MINUTES("3nqrgj"),
    DAY_ONE_60_MINUTES("84no2h"),
    DAY_ONE_5_ADS_PLAYED("ce3tf2"),
    DAY_ONE_10_ADS_PLAYED("hq50qy"),
    DAY_ONE_15_ADS_PLAYED("s0g620"),
    FACEBOOK_CROSS_PROMOTION("lsb8jz"),
}
