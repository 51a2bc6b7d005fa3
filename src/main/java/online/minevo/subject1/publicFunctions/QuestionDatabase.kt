/*
 * Opens the question database in the app's private database folder through SQLCipher, creating it
 * when it is absent. loadLibs runs on every call so the native libraries are loaded before the
 * open.
 */
package online.minevo.subject1.publicFunctions

import android.content.Context

import net.sqlcipher.database.SQLiteDatabase

class QuestionDatabase(private val context: Context) {
    // 将数据库文件放在应用的私有数据库目录中
    private val databasePath: String =
            context.getDatabasePath("subject1Questions.db").absolutePath

    fun openDatabase(): SQLiteDatabase {
        SQLiteDatabase.loadLibs(context)

        // 数据库密码，确保安全地管理这部分
        return SQLiteDatabase.openOrCreateDatabase(databasePath, "<DATABASE_PASSWORD>", null)
    }
}
