package input

import com.apollographql.apollo3.api.Optional

/**
 * Update an existing contact; only sourceType is required, every other field is sent only when
 * present.
 */
data class UpdateContactInput(
  val emailAddresses: Optional<List<ContactEmailAddressInput?>?> = Optional.Absent,
  val firstName: Optional<String?> = Optional.Absent,
  val hidden: Optional<Boolean?> = Optional.Absent,
  val id: Optional<String?> = Optional.Absent,
  val lastName: Optional<String?> = Optional.Absent,
  val notes: Optional<String?> = Optional.Absent,
  val phoneNumbers: Optional<List<ContactPhoneNumberInput?>?> = Optional.Absent,
  val photoUrl: Optional<String?> = Optional.Absent,
  val sourceType: String,
  val deleted: Optional<Boolean?> = Optional.Absent
)
