package input

import com.apollographql.apollo3.api.Optional

/**
 * Register push notification device token
 */
data class NotificationTokenInput(
  /**
   * Account ID
   */
  val accountId: Optional<String?> = Optional.Absent,
  /**
   * Customer ID
   */
  val customerId: Optional<String?> = Optional.Absent,
  /**
   * Device ID
   */
  val deviceId: String,
  /**
   * Device environment
   */
  val environment: String,
  /**
   * Device platform
   */
  val platform: String,
  /**
   * Supported Notification Types
   */
  val supportedNotificationTypes: List<String>,
  /**
   * Time Zone of the device
   */
  val timezone: Optional<String?> = Optional.Absent,
  /**
   * Notification Token
   */
  val token: String
)
