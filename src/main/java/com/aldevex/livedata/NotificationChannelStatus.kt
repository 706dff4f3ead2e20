package com.aldevex.livedata

import android.app.NotificationChannel
import android.app.NotificationManager

data class NotificationChannelStatus(val groupName: String?, val name: String?, val id: String?, val enabled: Boolean) {
    /**
     * Initializes this object from a [NotificationChannel] instance
     *
     * @param notificationChannel the notification channel instance
     */
    constructor(notificationChannel: NotificationChannel) : this(
        notificationChannel.group,
        notificationChannel.name?.toString(),
        notificationChannel.id,
        notificationChannel.importance != NotificationManager.IMPORTANCE_NONE
    )
}
