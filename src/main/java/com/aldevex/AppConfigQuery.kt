/*
 * Describes a GraphQL query with no variables that reads the overlays in the current agent's
 * connect app config. Apollo sends document() and hands the reply to AppConfigDataAdapter through
 * adapter(), which fills the chain Data, Agent, Account, ConnectAppConfig, Overlay. Each level is
 * nullable, so a missing node at any depth leaves null from that point down.
 */
package com.aldevex

import app.graphql.adapters.AppConfigDataAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

class AppConfigQuery : Query<AppConfigQuery.Data> {
    override fun id(): String = "64f808e124a00fc73c8891615422a06ecee4c3ba7b6e820c687245d7e9196d57"

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = "AppConfig"

    // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
    override fun rootField(): CompiledField =
        CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    }

    override fun adapter(): Adapter<Data> = AppConfigDataAdapter.obj()

    /**
     * Instances have no fields, so equality depends on the class alone, and hashCode() uses the
     * class hash to stay consistent with it.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        return other::class == this::class
    }

    override fun hashCode(): Int {
        return this::class.hashCode()
    }

    data class Data(
        val agent: Agent?,
    ) : Query.Data

    data class Agent(
        val account: Account?,
    )

    data class Account(
        val connectAppConfig: ConnectAppConfig?,
    )

    data class ConnectAppConfig(
        val overlays: List<Overlay?>?,
    )

    /**
     * Every overlay field is nullable, id and seen included, so code reading an overlay must cope
     * with an overlay that has no id or no seen flag.
     */
    data class Overlay(
        val body: String?,
        val id: String?,
        val seen: Boolean?,
        val title: String?,
        val target: String?,
    )

    companion object {
        val OPERATION_DOCUMENT: String
            get() = "query AppConfig { agent(id: \"me\") { account { connectAppConfig { overlays { body id seen title target } } } } }"
    }
}
