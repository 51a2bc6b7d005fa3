// Stand-in for SQLCipher's SQLiteDatabase: its native library cannot load under Robolectric.
// Only the members the app calls; each hands on to Android's own SQLiteDatabase, unencrypted
// (the key is taken and not checked).
package net.sqlcipher.database

import android.content.Context
import android.database.Cursor
import java.io.Closeable

class SQLiteDatabase private constructor(private val db: android.database.sqlite.SQLiteDatabase) : Closeable {

    fun rawQuery(sql: String, selectionArgs: Array<out String?>?): Cursor =
        db.rawQuery(sql, selectionArgs?.let { arrayOf(*it) })

    fun execSQL(sql: String, bindArgs: Array<out Any?>) = db.execSQL(sql, arrayOf(*bindArgs))

    override fun close() = db.close()

    companion object {
        const val OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY

        @JvmStatic
        fun loadLibs(context: Context) {
        }

        @JvmStatic
        fun openDatabase(path: String, password: String, factory: Any?, flags: Int) =
            SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags))

        @JvmStatic
        fun openOrCreateDatabase(path: String, password: String, factory: Any?) =
            SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null))
    }
}
