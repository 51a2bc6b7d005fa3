/*
 * Reads and inserts rows of subject1_user_info through the shared UserServerConnection object.
 * Each method gets a connection, runs one prepared statement and closes the connection in finally.
 * A SQLException is printed and swallowed, so callers only see null or 0. findUser matches on name
 * and password, findUserName on name alone, and registerUser inserts a new name, password and
 * role.
 */
package online.minevo.subject1.regAndLogin

import android.content.Context
import android.util.Log
import java.sql.Connection
import java.sql.SQLException

class UserDao(private val context: Context) {
    /**
     * Returns null when no row matches, when the connection is null (the safe calls skip every
     * step) or when a SQLException occurs. If several rows match, the loop keeps the last one.
     */
    fun findUser(username: String, userpassword: String): User? {
        var user: User? = null
        val mysql = UserServerConnection
        try {
            val connection: Connection? = mysql.getConnection()//调用数据库连接的方法赋给connection
            // Both values are bound to ? placeholders, so they go to the database as parameters
            // rather than as part of the SQL text.
            val statement = connection?.prepareStatement("SELECT * FROM subject1_user_info WHERE userName = ? AND userPassword = ?")//传入sql语句准备执行
            statement?.setString(1, username) // 设置用户名
            statement?.setString(2, userpassword) // 设置密码

            val resultSet = statement?.executeQuery() // 执行查询
            while (resultSet != null && resultSet.next()) { // 遍历结果集

                /*这里创建了一个新的 User 对象并将结果集中的数据填充到这个对象中。
                然后，返回这个 User 对象。这样，当需要查找一个特定用户名和密码的用户时，就可以调用这个函数并传入相应的参数，函数将返回找到的用户对象或者 null（如果没有找到）*/
                user = User().apply {
                    userName = resultSet.getString("userName")
                    userPassword = resultSet.getString("userPassword")
                    userEmail = resultSet.getString("userEmail")
                    userPhoneNumber = resultSet.getString("userPhoneNumber")
                    userCreatedAt = resultSet.getString("userCreatedAt")
                    userLastLoginTime = resultSet.getString("userLastLoginTime")
                    // JDBC getInt returns 0 when the column is SQL NULL.
                    userRoleID = resultSet.getInt("userRoleID")
                    userAvatarURL = resultSet.getString("userAvatarURL")
                    userRealName = resultSet.getString("userRealName")
                    userSchool = resultSet.getString("userSchool")
                    userGrade = resultSet.getString("userGrade")
                    userClass = resultSet.getString("userClass")
                    userGender = resultSet.getString("userGender")
                    userBirthday = resultSet.getString("userBirthday")
                    userDaTiCiShu = resultSet.getInt("userDaTiCiShu")
                    userAllJiFen = resultSet.getInt("userAllJiFen")
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            // Runs even when getConnection returned null or the query threw, so the shared
            // connection is closed after every call.
            mysql.closeConnection()
        }
        return user
    }

    /**
     * Unlike findUser, it turns each NULL string column into "", so callers such as the login step
     * get non-null text.
     */
    fun findUserName(username: String): User? {
        var user:User? = null
        val mysql = UserServerConnection
        try {
            val connection: Connection? = mysql.getConnection()//调用数据库连接的方法赋给connection
            val statement = connection?.prepareStatement("SELECT * FROM subject1_user_info WHERE userName = ?")//传入sql语句准备执行
            statement?.setString(1, username) // 设置用户名

            val resultSet = statement?.executeQuery() // 执行查询
            // With name as the only filter, duplicate names leave the last row read in user.
            while (resultSet != null && resultSet.next()) { // 遍历结果集
                user = User().apply {
                    userName = resultSet.getString("userName")
                    userPassword = resultSet.getString("userPassword") ?: ""
                    userEmail = resultSet.getString("userEmail") ?: ""
                    userPhoneNumber = resultSet.getString("userPhoneNumber") ?: ""
                    userCreatedAt = resultSet.getString("userCreatedAt") ?: ""
                    userLastLoginTime = resultSet.getString("userLastLoginTime") ?: ""
                    // A NULL role id becomes 0 here, not the 110 that registerUser writes.
                    userRoleID = resultSet.getInt("userRoleID")
                    userAvatarURL = resultSet.getString("userAvatarURL") ?: ""
                    userRealName = resultSet.getString("userRealName") ?: ""
                    userSchool = resultSet.getString("userSchool") ?: ""
                    userGrade = resultSet.getString("userGrade") ?: ""
                    userClass = resultSet.getString("userClass") ?: ""
                    userGender = resultSet.getString("userGender") ?: ""
                    userBirthday = resultSet.getString("userBirthday") ?: ""
                    userDaTiCiShu = resultSet.getInt("userDaTiCiShu")
                    userAllJiFen = resultSet.getInt("userAllJiFen")
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            mysql.closeConnection()
        }
        return user
    }

    fun registerUser(user: User): Int {
        // Stays 0 when there is no connection or the insert throws, so callers can treat 0 as
        // failure.
        var rs = 0
        val msql = UserServerConnection
        try {
            val connection = msql.getConnection()
            if (connection != null) {
                val statement =
                    connection.prepareStatement("INSERT INTO subject1_user_info(userName, userPassword,userRoleID) VALUES(?, ?, ?)")
                statement?.setString(1, user.userName)
                statement?.setString(2, user.userPassword)
                // Every registered user gets role id 110. Only name, password and role are set by
                // this insert.
                statement?.setInt(3, 110)
                // executeUpdate returns the number of inserted rows, which is 1 for a single
                // successful insert.
                rs = statement?.executeUpdate() ?: 0
                // 如果 rs > 0，说明插入操作成功
            } else {
                // With no connection nothing is attempted, and the method still returns 0.
                Log.e("UserDao", "无法连接到数据库")
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            msql.closeConnection()
        }
        return rs
    }
}
