/*
 * Opens JDBC connections to a MariaDB user server from system properties, with built-in defaults,
 * and keeps the latest one so closeConnection can close it.
 */
package online.minevo.subject1.regAndLogin

import android.util.Log
import java.sql.Connection
import java.sql.DriverManager

// 用户服务器（MySQL/MariaDB）的连接；地址、用户和密码可由系统属性设置
object UserServerConnection {
    private var connection: Connection? = null

    fun getConnection(): Connection? = try {
        // Loading the driver class lets DriverManager find it; a missing driver or failed connect
        // is logged and gives null, so callers must check.
        Class.forName("org.mariadb.jdbc.Driver")
        DriverManager.getConnection(
            System.getProperty("subject1.userdb.url", "jdbc:mariadb://localhost:3306/subject1"),
            System.getProperty("subject1.userdb.user", "subject1"),
            System.getProperty("subject1.userdb.password", "subject1")
        ).also { connection = it }
    } catch (e: Exception) {
        Log.e("UserServerConnection", "无法连接到用户服务器: ${e.message}")
        null
    }

    fun closeConnection() {
        try {
            connection?.close()
        } catch (e: Exception) {
            Log.e("UserServerConnection", "关闭连接时出错: ${e.message}")
        }
        // The reference is cleared even when close fails, so a second call does nothing.
        connection = null
    }
}
