/*
 * Contract for something that runs an Apollo request as a flow of responses and can later be
 * disposed.
 */
package apolloclient

import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import kotlinx.coroutines.flow.Flow

interface Engine {

	fun <D : Operation.Data> execute(request: ApolloRequest<D>): Flow<ApolloResponse<D>>

	fun dispose()
}
