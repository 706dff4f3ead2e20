/*
 * Defines a GraphQL query with no variables that reads notification preferences, each an enabled
 * flag and a type name, for the agent addressed by the literal id "me". Because there are no
 * variables, serializeVariables() writes nothing and equality depends only on the class.
 * GetNotificationPreferencesQueryAdapter turns the reply into the nested Data, Agent, Account and
 * NotificationPreference models.
 */
package com.aldevex

import app.graphql.adapters.GetNotificationPreferencesQueryAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

public class GetNotificationPreferencesQuery() : Query<GetNotificationPreferencesQuery.Data> {
  // Without variables, every instance of this query is equal.
  public override fun equals(other: Any?): Boolean =
      other != null && other::class == GetNotificationPreferencesQuery::class

  /**
   * Every instance returns the hash of the class, which keeps hashCode consistent with the
   * class-only equals above.
   */
  public override fun hashCode(): Int = GetNotificationPreferencesQuery::class.hashCode()

  public override fun id(): String =
      "88df3a0e3c5dd9d68fc6cc5da531474337213ee0454f495be03ddf06543b60cb"

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = "GetNotificationPreferences"

  // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
  public override fun rootField(): CompiledField =
    CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Query").build()).build()

  /**
   * Left empty because the document declares no variables.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
  }

  public override fun adapter(): Adapter<Data> = GetNotificationPreferencesQueryAdapter.obj()

  public data class Data(
    public val agent: Agent?,
  ) : Query.Data

  public data class Agent(
    public val account: Account?,
  )

  /**
   * Both the list and each entry may be null, so callers must handle a null list and skip null
   * entries. Agent and account are nullable too.
   */
  public data class Account(
    public val notificationPreferences: List<NotificationPreference?>?,
  )

  public data class NotificationPreference(
    public val enabled: Boolean?,
    public val notificationType: String?,
  )

  public companion object {
    public val OPERATION_DOCUMENT: String
      get() =
          "query GetNotificationPreferences { agent(id: \"me\") { account { notificationPreferences { enabled notificationType } } } }"
  }
}
