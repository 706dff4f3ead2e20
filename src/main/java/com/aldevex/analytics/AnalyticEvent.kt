/*
 * Lists the tracked events as enum constants whose names join category and action, and looks one
 * up from a category and action given as text. Every current entry uses the defaults, so its
 * shortAction equals its action and it is flagged for Firebase.
 */
package com.aldevex.analytics

/**
 * The app's tracked events, each a category and an action (the name is CATEGORY___ACTION); the
 * short action names the Firebase event, which is sent only for events flagged for Firebase.
 */
enum class AnalyticEvent(
    val category: String,
    val action: String,
    val shortAction: String = action,
    val firebase: Boolean = true
) {
    LDP___OPEN_LDP("LDP", "Open LDP"),
    MAP___ACCESS_ACTIVITY_FEED("Map", "Access Activity Feed"),
    MENU___OPEN_APP_FEEDBACK("Menu", "Open App Feedback"),
    MENU___SEND_SHARE_THIS_APP("Menu", "Send Share This App"),
    MLS_INTEGRATION___ACCESS_CONTACTS("MLS Integration", "Access Contacts"),
    MLS_INTEGRATION___ADD_CONTACT("MLS Integration", "Add Contact"),
    MLS_INTEGRATION___CONTACT_INVITE("MLS Integration", "Contact Invite"),
    MLS_INTEGRATION___CONTACT_MESSAGE("MLS Integration", "Contact Message"),
    MLS_INTEGRATION___EDIT_CONTACT("MLS Integration", "Edit Contact"),
    MLS_INTEGRATION___VIEW_CONTACT("MLS Integration", "View Contact");

    companion object {
        /**
         * The event with the category and action, ignoring case; null when there is none.
         */
        @JvmStatic
        fun fromCategoryAndAction(category: String?, action: String?): AnalyticEvent? {
            // This is a linear scan in declaration order that returns the first match. A null
            // category or action never matches, because every constant's fields are non-null. For
            // example, ("map", "access activity feed") gives MAP___ACCESS_ACTIVITY_FEED.
            return values().firstOrNull {
                it.category.equals(category, true) && it.action.equals(action, true)
            }
        }
    }
}
