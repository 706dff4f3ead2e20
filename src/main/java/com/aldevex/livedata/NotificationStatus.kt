/*
 * Notification state: channel groups, ungrouped channels, app-level enabled flag.
 */
package com.aldevex.livedata

data class NotificationStatus(val groups: List<NotificationChannelGroupStatus>, val ungroupedChannels: List<NotificationChannelStatus>, val appEnabled: Boolean)
