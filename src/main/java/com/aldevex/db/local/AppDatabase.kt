/*
 * Room database base class that exposes the contact data access object.
 */
package com.aldevex.db.local

import androidx.room.RoomDatabase
import contacts.data.ContactDao

abstract class AppDatabase: RoomDatabase() {
    abstract val contactDao: ContactDao
}
