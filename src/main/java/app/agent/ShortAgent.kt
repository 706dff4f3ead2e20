/*
 * Holds an agent's first and last name, username and id, all nullable.
 */
package app.agent

data class ShortAgent(
  val firstName: String?,
  val lastName: String?,
  val username: String?,
  val id: String?
)
