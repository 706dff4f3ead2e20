package input

import com.apollographql.apollo3.api.Optional

/**
 * Update Notification Preference
 */
data class NotificationPreferenceInput(
  /**
   * ID of account associated with notification
   */
  val accountId: Optional<String?> = Optional.Absent,
  /**
   * Notification enabled?
   */
  val enabled: Boolean,
  /**
   * Notification type to be updated
   */
  val notificationType: Optional<String?> = Optional.Absent,
  /**
   * Notification types to be saved for a token
   */
  val notificationTypes: Optional<List<String?>?> =
      Optional.Absent
)
