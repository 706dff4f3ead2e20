/*
 * Describes a GraphQL mutation that removes a notification token on the server, for the Apollo
 * Kotlin runtime. Apollo takes the request text and names from document(), id() and name(), writes
 * token through serializeVariables, and decodes the reply via adapter() into Data,
 * DeleteNotificationToken and NotificationToken.
 */
package com.aldevex

import app.graphql.adapters.DeleteNotificationTokenAdapter
import app.graphql.adapters.TokenInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.ObjectType

data class DeleteNotificationTokenMutation(val token: String) : Mutation<DeleteNotificationTokenMutation.Data> {
    override fun document() = DOCUMENT

    override fun id() = OPERATION_ID

    override fun name() = OPERATION_NAME

    // R8 dropped rootField(); only the normalized cache reads its selections, and the app has none.
    override fun rootField(): CompiledField =
        CompiledField.Builder(name = "data", type = ObjectType.Builder(name = "Mutation").build()).build()

    /**
     * Passes this operation to TokenInputAdapter; DOCUMENT declares $token as String!, which
     * matches the non-null token property.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) =
        TokenInputAdapter.toJson(writer, customScalarAdapters, this)

    override fun adapter(): Adapter<Data> = DeleteNotificationTokenAdapter.obj()

    /**
     * Every level of the reply is nullable, down to the echoed token, so a null at any step still
     * fits this type and callers must check each one.
     */
    data class Data(val deleteNotificationToken: DeleteNotificationToken?) : Mutation.Data

    data class DeleteNotificationToken(val notificationToken: NotificationToken?)

    data class NotificationToken(val token: String?)

    companion object {
        const val OPERATION_ID = "294e6c9e046439b0dca99af4869fb7353172202859372db31eb4ce59d8b3db3a"
        val OPERATION_NAME = "DeleteNotificationToken"
        val DOCUMENT = "mutation DeleteNotificationToken(\$token: String!) { deleteNotificationToken(token: \$token) { notificationToken { token } } }"
    }
}
