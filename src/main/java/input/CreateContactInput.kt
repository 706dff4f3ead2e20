package input

import com.apollographql.apollo3.api.Optional

/**
 * Add a new contact
 */
data class CreateContactInput(
  /**
   * Agent ID
   */
  val agentId: Optional<String?> = Optional.Absent,
  val emailAddresses: Optional<List<ContactEmailAddressInput?>?> = Optional.Absent,
  /**
   * First Name
   */
  val firstName: Optional<String?> = Optional.Absent,
  /**
   * Last Name
   */
  val lastName: Optional<String?> = Optional.Absent,
  val notes: Optional<String?> = Optional.Absent,
  val phoneNumbers: Optional<List<ContactPhoneNumberInput?>?> = Optional.Absent,
  /**
   * Photo URL
   */
  val photoUrl: Optional<String?> = Optional.Absent,
  /**
   * ref ID
   */
  val refId: String,
  /**
   * Source Type
   */
  val sourceType: String
)
