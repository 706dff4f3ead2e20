/*
 * Declares storage for recorded HTTP errors, with LiveData reads for observers and suspend calls
 * for inserting and deleting.
 */
package app.chucker.dao

import androidx.lifecycle.LiveData
import app.chucker.entity.HttpError
import app.chucker.entity.HttpErrorTuple

internal interface ErrorDao {

    fun observeAll(): LiveData<List<HttpErrorTuple>>

    fun observeError(id: Long): LiveData<HttpError>

    suspend fun insert(throwable: HttpError): Long

    suspend fun deleteAll()

    suspend fun deleteOlderThan(threshold: Long)
}
