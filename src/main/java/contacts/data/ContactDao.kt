/*
 * Room access to the contacts table: bulk and single inserts that replace any row with the same
 * id, deletes, and a paged name search.
 */
package contacts.data

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entity.ContactEntity

@Dao
interface ContactDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<ContactEntity>)

    @Delete
    fun delete(contact: ContactEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(contact: ContactEntity)

    @Query("DELETE FROM contacts")
    suspend fun deleteAll()

    /**
     * An empty name matches every row, because NULLIF turns it into NULL. Otherwise the caller
     * supplies the whole LIKE pattern, wildcards included.
     */
    @Query("SELECT * FROM contacts WHERE displayName LIKE :name OR NULLIF(:name, '') IS NULL")
    fun pagingSourceByName(name: String): PagingSource<Int, ContactEntity>
}
