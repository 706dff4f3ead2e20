/*
 * Holds an agent's identity, name, office and photo link, every field nullable.
 */
package app.agent

data class AgentLinkInfo(
  val id: String?,
  val firstName: String?,
  val lastName: String?,
  val office: Office?,
  val photoUrl: String?
) {
  data class Office(
    val officeName: String?
  )
}
