/*
 * Carries a nullable status and message from a contact sync.
 */
package app.agent

data class ContactSyncResult(
  val status: String?,
  val message: String?
)
