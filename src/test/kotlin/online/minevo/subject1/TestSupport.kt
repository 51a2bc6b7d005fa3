package online.minevo.subject1

import android.app.Dialog
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import online.minevo.subject1.splashActivity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

// Work on real threads (downloads, Dispatchers.IO, the user server): idle the main looper until
// the condition holds.
fun <T> waitFor(what: () -> T?): T {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        what()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

fun goOffline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setActiveNetworkInfo(null)
}

fun goOnline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
}

// The first start as the app does it: the splash, offline, copies both databases from the assets.
fun installDatabases() {
    goOffline()
    Robolectric.buildActivity(SplashActivity::class.java).setup()
}

fun <T> database(name: String, block: (SQLiteDatabase) -> T): T =
    SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(name).path, null, 0).use(block)

fun queryInt(name: String, sql: String): Int = database(name) { db ->
    db.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }
}

fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

// writes a value into a Parcel and reads it back, as an Intent or saved state does
fun <T> throughParcel(value: Parcelable, creator: Parcelable.Creator<T>): T {
    val parcel = Parcel.obtain()
    value.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    return creator.createFromParcel(parcel).also { parcel.recycle() }
}
