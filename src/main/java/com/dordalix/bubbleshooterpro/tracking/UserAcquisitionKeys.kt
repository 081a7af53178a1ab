/*
 * Fixed keys for install-day user acquisition values; each constant holds its stored key text in
 * key.
 */
package com.dordalix.bubbleshooterpro.tracking

enum class UserAcquisitionKeys(val key: String){
    INSTALL_DAY("installed_day"),
    INSTALL_DAY_SESSIONS("installed_day_sessions"),
    INSTALL_DAY_TIME_PLAYED("installed_day_time_played"),
    INSTALL_DAY_ADS_WATCHED("installed_day_ads_watched"),
    TRACK_FACEBOOK_CROSS_PROMO("track_facebook_cross_promo")
}
