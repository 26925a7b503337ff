/*
 * Draws a text string onto a fixed 320 by 480 white bitmap and sends it using the display type
 * saved in preferences. Empty text returns early. A blank usbConnected string or an unhandled
 * display type shows a toast on the main thread instead.
 */
package app.ui.actions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.util.Log
import androidx.core.graphics.createBitmap
import com.dalviren.opencalculator.activities.MainActivity
import helpers.bitmapToBytes
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareTextCoroutine(text: String, activity: MainActivity) {
    if (text.length <= 0) {
        return
    }
    val c = activity
    val t = c.usbConnected.toString()
    if (!t.isBlank()) {

        fun getDisplayType(context: Context): DisplayType {
            val sharedPreferences = context.getSharedPreferences("Calc", Context.MODE_PRIVATE)
            val savedDisplayType = sharedPreferences.getString("display_type", "") ?: ""
            return try {
                DisplayType.valueOf(savedDisplayType)
            } catch (e: IllegalArgumentException) {
                DisplayType.DQ11
            }
        }
        val displayType = getDisplayType(c)
        val bitmapWidth = 320
        val bitmapHeight = 480
        val bitmap = createBitmap(bitmapWidth, bitmapHeight)
        val canvas = android.graphics.Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = android.graphics.Paint().apply {
            color = Color.BLACK
            textSize = 20f
            isAntiAlias = true
            textAlign = android.graphics.Paint.Align.RIGHT
        }
        val lines = text.split("\n")
        var y = 40f
        val margin = 10f
        // With right alignment, x is where each line ends: 320 - 10 = 310. Text therefore sits 10
        // px from the right edge, and long lines run off the left side.
        val x = bitmapWidth - margin
        for (line in lines) {
            canvas.drawText(line, x, y, paint)
            y += 30f
        }
        val width = bitmap.width
        val height = bitmap.height
        val newWidth = bitmapWidth
        val newHeight = bitmapHeight
        // The target size equals the source size, so both scale factors are 1.0 and the matrix
        // leaves the image unchanged.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix().apply {
            postScale(scaleWidth, scaleHeight)
        }
        val resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
        // The source is recycled only when createBitmap returned a different object; from here on
        // only resizedBitmap is used.
        if (resizedBitmap != bitmap) {
            bitmap.recycle()
        }
        when (displayType) {
            DisplayType.DQ11 -> {
                val bytes = bitmapToBytes(resizedBitmap)
                c.onNewData(bytes)
            }
            DisplayType.QR_CODE -> {
                val byteArrayOutputStream = ByteArrayOutputStream()
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                c.imageBytes = byteArrayOutputStream.toByteArray()
                val command = "StartSendingFile ${System.currentTimeMillis()}.jpeg ${c.imageBytes.size}\n"
                Log.e("TAG", "write string : $command")
                c.sendText(command)
            }
            else -> {
                // Reached for any display type other than DQ11 and QR_CODE; the drawn bitmap is
                // not sent.
                withContext(Dispatchers.Main) { // Context of the main thread
                    InvalidDisplayToastSecond(c, null).invoke(this, null)
                }
            }
        }
    } else {
        withContext(Dispatchers.Main) { // Context of the main thread
            UsbConnectToastSecond(c, null).invoke(this, null)
        }
    }
}
