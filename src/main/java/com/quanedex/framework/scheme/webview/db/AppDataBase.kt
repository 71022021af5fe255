/*
 * Keeps one process-wide Room database named "database" holding the UrlTypeVO table. init must run
 * before get, because get unwraps the stored instance with !! and throws while it is still null.
 */
package com.quanedex.framework.scheme.webview.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [UrlTypeVO::class], version = 1, exportSchema = false)
abstract class AppDataBase : RoomDatabase() {
    abstract fun urlTypeDao(): UrlTypeDao

    companion object {
        /**
         * Stays null until init runs; each later init replaces it with a new database object.
         */
        private var instance: AppDataBase? = null

        fun init(context: Context) {
            instance = Room.databaseBuilder(
                context.applicationContext,
                AppDataBase::class.java, "database"
            ).allowMainThreadQueries()
                .build()
        }

        fun get(): AppDataBase {
            return instance!!
        }
    }
}
