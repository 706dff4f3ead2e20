package input

import com.apollographql.apollo3.api.Optional

/**
 * Contact phone number
 */
data class ContactPhoneNumberInput(
  /**
   * Field Name
   */
  val fieldName: Optional<String?> = Optional.Absent,
  /**
   * Phone number
   */
  val phoneNumber: Optional<String?> = Optional.Absent,
  /**
   * ID of phone number
   */
  val refId: Optional<String?> = Optional.Absent,
  /**
   * Source Type
   */
  val sourceType: Optional<String?> = Optional.Absent
)
