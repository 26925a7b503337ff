package app.ui.actions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import history.HistoryItem

/**
 * Draws history entries for the external display.
 */
object BitmapUtils {
    /**
     * Draws each entry as "calculation = result", one line each, right-aligned in black on white.
     * The context is the caller's activity; the drawing needs nothing from it.
     */
    fun render(context: Context, entries: List<Any?>): Bitmap {
        val bitmap = Bitmap.createBitmap(320, 40 + 30 * entries.size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 20f
            textAlign = Paint.Align.RIGHT
        }
        entries.forEachIndexed { index, entry ->
            val item = entry as HistoryItem
            canvas.drawText(item.calculation + " = " + item.result, 310f, 40f + 30f * index, paint)
        }
        return bitmap
    }

    /**
     * Scales the bitmap to the display's 320 by 480 pixels.
     */
    fun fit(bitmap: Bitmap): Bitmap = Bitmap.createScaledBitmap(bitmap, 320, 480, true)
}
