/*
 * Holds a contact's summary fields, all nullable, including its sources.
 */
package app.agent

data class AgentContact(
    val id: String?,
    val firstName: String?,
    val lastName: String?,
    val hidden: Boolean?,
    val sources: List<Source?>?
) {
    data class Source(
        val sourceType: String?
    )
}
