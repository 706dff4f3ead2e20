/*
 * Declares the storage operations for recorded HTTP transactions. Reads come back as LiveData that
 * observers can watch, while inserts and deletes are suspend calls made from a coroutine. update
 * is the one write that does not suspend, and it returns an Int.
 */
package app.chucker.dao

import androidx.lifecycle.LiveData
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction
import app.chucker.entity.HttpTransactionTuple

internal interface TransactionDao {

    fun observeSummaries(): LiveData<List<HttpTransactionTuple>>

    fun searchSummaries(codeQuery: String , pathQuery: String): LiveData<List<HttpTransactionTuple>>

    fun observeTransaction(id: Long): LiveData<HttpTransaction>

    suspend fun getAll(): List<HttpTransaction>

    suspend fun insert(transaction: HttpTransaction): Long

    fun update(transaction: HttpTransaction): Int

    suspend fun deleteAll()

    suspend fun deleteOlderThan(threshold: Long)
}
