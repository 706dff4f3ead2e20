/*
 * Enabled state of a notification channel group and its channels.
 */
package com.aldevex.livedata

data class NotificationChannelGroupStatus(val name: String?, val id: String?, val enabled: Boolean, val channelStatuses: List<NotificationChannelStatus>)
