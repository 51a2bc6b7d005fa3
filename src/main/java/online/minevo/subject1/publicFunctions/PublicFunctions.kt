/*
 * Stateless Context helpers: a short toast, the user database path, a connectivity check, and
 * reading saved question counts from the private "data" preferences.
 */
package online.minevo.subject1.publicFunctions

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

// 短提示
fun showToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

// 本地用户数据库 subject1LocalUserInfo.db 的路径
fun getUserDbPath(context: Context): String =
    context.getDatabasePath("subject1LocalUserInfo.db").absolutePath

// 是否有已连接的网络
fun isNetworkConnected(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the chain is null, which is not true, so the result is false.
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

// 两个页面上保存的题目数量，MainActivity 在数量改变时写入 "data"
fun getSavedQuestionNumbers(context: Context): HashMap<String, String> {
    val sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
    val numbers = HashMap<String, String>()
    for (key in listOf("single", "judge", "multiChoice", "tianKong")) {
        // Keys with no stored value are left out of the map, so nothing saved gives an empty map.
        sharedPreferences.getString(key, null)?.let { numbers[key] = it }
    }
    return numbers
}
