/*
 * Names the analytics events raised by the Facebook sign-in, friend finder, share and local
 * notification flows, each paired with a snake_case key.
 */
package com.dordalix.bubbleshooterpro.services.Tracking

/**
 * The Facebook helpers send TrackingEvents.X.toString(), which is the constant's name, such as
 * FacebookSignSuccess, and not its key field.
 */
enum class TrackingEvents(val key: String) {
    FacebookSignSuccess("facebook_sign_in_success"),
    FacebookSignError("facebook_sign_in_error"),
    FacebookSignCancel("facebook_sign_in_cancel"),
    FriendFinderSuccess("friend_finder_success"),
    FriendFinderError("friend_finder_error"),
    FriendFinderCancel("friend_finder_cancel"),
    SharePostSuccess("share_post_success"),
    SharePostError("share_post_error"),
    SharePostCancel("share_post_cancel"),
    ShareTournamentSuccess("share_tournament_success"),
    ShareTournamentError("share_tournament_error"),
    ShareTournamentCancel("share_tournament_cancel"),
    LocalNotificationScheduled("local_notification_scheduled"),
    LocalNotificationOpened("local_notification_opened"),
    FacebookCrossPromotion("facebook_cross_promotion"),

}
