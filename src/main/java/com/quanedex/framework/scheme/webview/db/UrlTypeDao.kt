/*
 * Reads and writes url_type rows keyed by the MD5 text of a URL; getType yields null when no row
 * matches.
 */
package com.quanedex.framework.scheme.webview.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UrlTypeDao {
    @Query("SELECT type FROM url_type WHERE urlMd5 = :md5")
    fun getType(md5: String): String?

    @Query("SELECT length FROM url_type WHERE urlMd5 = :md5")
    fun getLength(md5: String): Long

    /**
     * IGNORE keeps any existing row with the same urlMd5 rather than replacing it or failing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(item: UrlTypeVO)

    @Update
    fun setStatus(item: UrlTypeVO)
}
