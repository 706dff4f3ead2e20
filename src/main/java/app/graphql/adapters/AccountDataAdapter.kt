/*
 * Converts the Agent part of an AppConfigQuery response to and from JSON. The object carries one
 * field, account, whose value is handed to ConnectAppConfigDataAdapter wrapped with obj() and
 * nullable(). Reading fills that field in a loop over field names, and writing emits the same
 * name.
 */
package app.graphql.adapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.aldevex.AppConfigQuery.Account
import com.aldevex.AppConfigQuery.Agent
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.nullable

/**
 * Adapter for Agent, holding a single "account" field.
 */
object AccountDataAdapter : Adapter<Agent> {
    private val RESPONSE_NAMES = listOf("account")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Agent {
        // Stays null if the response has no account key or holds JSON null for it; Agent is built
        // with whatever is left here.
        var account: Account? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> account = ConnectAppConfigDataAdapter.obj().nullable()
                    .fromJson(reader, customScalarAdapters)

                else -> break
            }
        }
        return Agent(account)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Agent) {
        writer.name("account")
        ConnectAppConfigDataAdapter.obj().nullable()
            .toJson(writer, customScalarAdapters, value.account)
    }
}
