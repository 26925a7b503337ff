/*
 * Sends a caller-supplied history list as one rendered bitmap, using the same display-type
 * dispatch as the history share. An empty list returns at once. A blank usbConnected string or an
 * unhandled display type shows a toast on the main thread.
 */
package app.ui.actions

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.dalviren.opencalculator.activities.MainActivity
import helpers.bitmapToBytes
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareListCoroutine(history: ArrayList<Any?>, activity: MainActivity) {
    if (history.isNullOrEmpty())  {
        return
    }
    val c = activity
    val t = c.usbConnected.toString()
    if (!t.isBlank()) {
        Log.e("TAG", "history  " + history.size)
        // Unlike the history share, the list is not trimmed by font size: every entry goes to
        // render, and its result then goes to fit.
        val bitmap = BitmapUtils.fit(BitmapUtils.render(c, history))

        fun getDisplayType(context: Context): DisplayType {
            val sharedPreferences = context.getSharedPreferences("Calc", Context.MODE_PRIVATE)
            val savedDisplayType = sharedPreferences.getString("display_type", "") ?: ""
            return try {
                DisplayType.valueOf(savedDisplayType)
            } catch (e: IllegalArgumentException) {
                // An empty or unknown value falls back to DQ11.
                DisplayType.DQ11
            }
        }
        val displayType = getDisplayType(c)
        when (displayType) {
            DisplayType.DQ11 -> {
                val bytes = bitmapToBytes(bitmap)
                c.onNewData(bytes)
            }
            DisplayType.QR_CODE -> {
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                // The JPEG bytes are stored in imageBytes before the command is sent, and the
                // command's size field is their length.
                c.imageBytes = byteArrayOutputStream.toByteArray()
                val command = "StartSendingFile ${System.currentTimeMillis()}.jpeg ${c.imageBytes.size}\n"
                Log.e("TAG", "write string : $command")
                c.sendText(command)
            }
            else -> {
                withContext(Dispatchers.Main) { // Context of the main thread
                    // Any display type other than DQ11 and QR_CODE ends here without sending
                    // anything.
                    InvalidDisplayToastRepeat(c, null).invoke(this, null)
                }
            }
        }
    } else {
        withContext(Dispatchers.Main) { // Context of the main thread
            UsbConnectToastRepeat(c, null).invoke(this, null)
        }
    }
}
