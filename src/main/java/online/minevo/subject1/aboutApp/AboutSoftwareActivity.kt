/*
 * Shows the app's name, its version and the question-bank version stored in an encrypted database,
 * styles the name with a bundled font, and wires two clickable views to ActivityClickListener.
 * When a network is available, onCreate starts a background thread running LinkFetchTask with this
 * activity; otherwise it sets websiteUrl directly. The companion's downloadFile saves a URL's
 * content into the cache directory.
 */
package online.minevo.subject1.aboutApp

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import task.LinkFetchTask
import java.io.File
import java.io.IOException
import net.sqlcipher.database.SQLiteDatabase
import okhttp3.OkHttpClient
import okhttp3.Request
import online.minevo.subject1.R
import listener.ActivityClickListener
import font.FontLoader
import online.minevo.subject1.publicFunctions.isNetworkConnected

class AboutSoftwareActivity : AppCompatActivity() {
    lateinit var textViewAppName: TextView
    lateinit var textViewAppVersion:TextView
    lateinit var textViewDatabaseVersion:TextView
    /**
     * Starts empty; in onCreate it is assigned only in the offline branch.
     */
    var websiteUrl:String = ""
    lateinit var shareImage: ImageView

    companion object{
        const val DEFAULT_FLAG:Int = 0
        /**
         * execute() blocks until the server answers, so this must run off the main thread; the
         * file is named after the text after the last slash, e.g. ".../down/a.apk" gives
         * cacheDir/a.apk, and an existing file of that name is overwritten.
         */
        fun downloadFile(activity: AboutSoftwareActivity, url: String): File {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .build()

            val response = client.newCall(request).execute()
            // Any non-2xx status closes the response and throws instead of writing a file.
            if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }
            val fileName = url.substring(url.lastIndexOf("/") + 1)
            val file = File(activity.cacheDir, fileName)

            // With a null body nothing is written, yet the File is still returned.
            response.body?.byteStream()?.use { inputStream ->
                file.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            return file
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_software)
        supportActionBar?.title = "关于软件"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        textViewAppName = findViewById(R.id.ttv_AppName)
        textViewAppVersion = findViewById(R.id.ttv_AppVersion)
        textViewDatabaseVersion = findViewById(R.id.ttv_DatabaseVersion)


        val packageManager = packageManager
        val packageInfo = packageManager.getPackageInfo(packageName, DEFAULT_FLAG)
        val appName = packageInfo.applicationInfo.loadLabel(packageManager).toString()
        val appVersion = packageInfo.versionName
        val dbKey = "DATABASE_KEY_PLACEHOLDER"
        // Native libraries must be loaded before openDatabase is called.
        SQLiteDatabase.loadLibs(this)
        val tikuPath = getDatabasePath("subject1Questions.db").absolutePath
        val database=SQLiteDatabase.openDatabase(tikuPath,dbKey,null,16)
        val query = "SELECT tiku_version FROM tiku_version_table LIMIT 1"
        val cursor = database.rawQuery(query, null)
        val tikuVersion:String
        // Only the first row is read; an empty table shows version "0.0.0".
        if (cursor.moveToFirst()){
            val index = cursor.getString(0)
            tikuVersion = index
        }else{
            tikuVersion = "0.0.0"
        }
        cursor.close()
        database.close()
        textViewAppName.text = appName
        textViewAppVersion.text = "APP版本: $appVersion"
        textViewDatabaseVersion.text = "题库版本: $tikuVersion"

        // Finds the same view as textViewAppName.
        val tView = findViewById<TextView>(R.id.ttv_AppName)
        val myFont = FontLoader.load(this,"fonts/TsangerYuYangT_W01_W01.ttf")
        if (myFont != null){
            tView.typeface=myFont
            // The colour changes only when the font loads, so on failure the name keeps its layout
            // style.
            tView.setTextColor(this.resources.getColor(R.color.color_3))
        }else{
            Log.e("Aboutsoftware", "Font loading failed")
        }

        if (isNetworkConnected(this)){
            // A "subject1.website.url" system property, when set, replaces the default address
            // given to LinkFetchTask.
            val fetchUrlThread = Thread(LinkFetchTask(this, System.getProperty("subject1.website.url", "https://site.example:2023/down/JDAFgdSVrLIw.txt")))
            fetchUrlThread.start()
        }else{
            websiteUrl = "https://site.example"
        }
        val openWebsiteBtn = findViewById<TextView>(R.id.textViewOpenWebsite)
        // The second argument tells this listener apart from the share image's listener, which
        // gets 1.
        openWebsiteBtn.setOnClickListener(ActivityClickListener(this,0))
        shareImage = findViewById(R.id.img_ViewShareLink)
        Log.d("跟踪", "检下载链接前")
        shareImage.setOnClickListener(ActivityClickListener(this,1))
    }
}
