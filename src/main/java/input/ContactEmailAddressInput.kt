package input

import com.apollographql.apollo3.api.Optional

/**
 * Contact email address
 */
data class ContactEmailAddressInput(
  /**
   * Email Address
   */
  val emailAddress: Optional<String?> = Optional.Absent,
  /**
   * Field Name
   */
  val fieldName: Optional<String?> = Optional.Absent,
  /**
   * ID of email address
   */
  val refId: Optional<String?> = Optional.Absent,
  /**
   * Source Type
   */
  val sourceType: Optional<String?> = Optional.Absent
)
