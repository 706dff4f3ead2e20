package com.aldevex.db.local

import androidx.room.RoomDatabase
import dao.ContactDao

/**
 * Room generates the concrete subclass, so the class and its DAO accessor stay abstract.
 */
abstract class AppDatabase: RoomDatabase() {
    abstract fun contactDao(): ContactDao
}
