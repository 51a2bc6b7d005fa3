package font

import android.content.Context
import android.graphics.Typeface
import android.util.Log

// (package font, not fonts: a fonts/ folder on the class path would hide Robolectric's system fonts)
object FontLoader {
    // 从 assets 加载字体，失败时返回 null
    fun load(context: Context, assetPath: String): Typeface? = try {
        Typeface.createFromAsset(context.assets, assetPath)
    } catch (e: RuntimeException) {
        Log.e("FontLoader", "字体加载失败: $assetPath", e)
        null
    }
}
