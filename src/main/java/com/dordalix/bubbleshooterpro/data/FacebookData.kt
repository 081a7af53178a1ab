package com.dordalix.bubbleshooterpro.data

/**
 * These fixed keys are ones that FacebookDataHelper.getData always fills in.
 */
enum class FacebookData(val key:String) {
    Name("name"),
    Id("id"),
    AvatarUrl("avatarUrl")
}
