package input

import com.apollographql.apollo3.api.Optional
import com.aldevex.type.PushNotificationTarget

/**
 * Push Notification settings
 */
data class PushNotificationInput(
  /**
   * Account ID
   */
  val accountId: Optional<String?> = Optional.Absent,
  /**
   * Custom Data to be sent with Notification
   */
  val `data`: Optional<String?> = Optional.Absent,
  /**
   * The environment of push target
   */
  val environment: Optional<String?> = Optional.Absent,
  /**
   * Push notification target
   */
  val target: Optional<PushNotificationTarget?> = Optional.Absent,
  /**
   * Notification text
   */
  val text: Optional<String?> = Optional.Absent,
  /**
   * Notification title
   */
  val title: Optional<String?> = Optional.Absent
)
