package helpers

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * The app's own "Calc" preferences, where the UPI, USB and display settings are kept.
 */
fun getPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("Calc", MODE_PRIVATE)

/**
 * The number stored under key in the "Calc" preferences, 0 when none is stored.
 */
fun getPrefInt(context: Context, key: String): Int = getPrefs(context).getInt(key, 0)

/**
 * The text stored under key in the "Calc" preferences, "" when none is stored.
 */
fun getPrefString(context: Context, key: String): String = getPrefs(context).getString(key, "") ?: ""

/**
 * The bitmap encoded as PNG bytes.
 */
fun bitmapToBytes(bitmap: Bitmap): ByteArray {
    val stream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
    return stream.toByteArray()
}
