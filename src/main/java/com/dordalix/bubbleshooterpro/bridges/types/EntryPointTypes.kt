/*
 * Pairs each entry-point kind with its string type, which can differ from the name, as with
 * FACEBOOK_CROSS_PROMO's al_applink_data.
 */
package com.dordalix.bubbleshooterpro.bridges.types

enum class EntryPointTypes(val type: String){
    ENTRY_POINT("entry_point"),
    ENTRY_POINT_DEEP_LINK("deep_link"),
    NOTIFICATION_MSG("notification_msg"),
    LOCAL_NOTIFICATION("LOCAL_NOTIFICATION"),
    FACEBOOK_CROSS_PROMO("al_applink_data"),
}
