/*
 * Reads the saved calculation history from shared preferences, renders its most recent entries to
 * a bitmap and sends it in the format chosen by the stored display type. When the history is
 * missing or empty, nothing happens. When the usbConnected string is blank, or the display type
 * has no branch, a toast is shown on the main thread instead. The preference reads, JSON parsing
 * and rendering run on whatever dispatcher the caller uses; only the toasts switch to the main
 * thread.
 */
package app.ui.actions

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.dalviren.opencalculator.activities.MainActivity
import com.google.gson.Gson
import helpers.bitmapToBytes
import history.HistoryItem
import java.io.ByteArrayOutputStream
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareHistoryCoroutine(activity: MainActivity) {
    val c = activity
    val sharedPref = c.getSharedPreferences(c.packageName + "_preferences", Context.MODE_PRIVATE)
    val currentThemeId = sharedPref.getInt("dalviren.opencalculator.THEME", -1)
    val appCompatMode = sharedPref.getInt("dalviren.opencalculator.FORCE_DAY_NIGHT", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    val isVibrationEnabledBoolean = sharedPref.getBoolean("dalviren.opencalculator.KEY_VIBRATION_STATUS", true)
    val isScientificModeEnabledByDefault = sharedPref.getBoolean("dalviren.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
    val isRadianModeEnabledByDefault = sharedPref.getBoolean("dalviren.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
    val savedHistoryString = sharedPref.getString("dalviren.opencalculator.HISTORY_ELEMENTS", null)
    val preventPhoneFromSleeping = sharedPref.getBoolean("dalviren.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
    val maxHistorySize = sharedPref.getString("dalviren.opencalculator.HISTORY_SIZE", "50")
    val numberPrecision = sharedPref.getString("dalviren.opencalculator.NUMBER_PRECISION", "10")
    val writeNumberIntoScientificNotation = sharedPref.getBoolean("dalviren.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
    val longClickToCopyValue = sharedPref.getBoolean("dalviren.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
    val isModuloButtonEnabled = sharedPref.getBoolean("dalviren.opencalculator.ADD_MODULO_BUTTON", true)
    val isSplitParenthesisButtonEnabled = sharedPref.getBoolean("dalviren.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
    val isDeleteHistoryElementOnSwipeEnabled = sharedPref.getBoolean("dalviren.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
    val isAutoSaveCalculationWithoutEqualButtonSetting = sharedPref.getBoolean("dalviren.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
    val gson = Gson()
    // History is read from this key, parsed by Gson into an array of HistoryItem and copied into a
    // list. Malformed JSON or any other parse exception yields an empty list rather than an error.
    val json = sharedPref.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
    val history: List<Any?> = if (json != null) {
        try {
            Arrays.asList(*gson.fromJson(json, Array<HistoryItem>::class.java)).toMutableList()
        } catch (e: Exception) {
            emptyList()
        }
    } else {
        // We initialize an empty list if there is no history saved yet
        emptyList()
    }
    // Both a missing key and a failed parse end here, so no bitmap is built and no toast is shown.
    if (history.isNullOrEmpty())  {
        return
    }
    val i = c.usbConnected.toString()
    // The branch depends only on whether the string form of usbConnected is blank; its value is
    // not otherwise read here.
    if (!i.isBlank()) {
        val sharedPreferences = c.getSharedPreferences("Calc", Context.MODE_PRIVATE)
        val fontSize = sharedPreferences.getString("fontsize", "") ?: ""
        // Uppercasing lets stored lowercase names match. An empty or unknown "fontsize" falls back
        // to BIG.
        val fontSizeEnum = try {
            FontSize.valueOf(fontSize.uppercase())
        } catch (e: IllegalArgumentException) {
            FontSize.BIG
        }
        // SMALL draws up to 15 entries, BIG 12 and EXTRA_BIG 10. With 40 entries and EXTRA_BIG,
        // takeLast keeps entries 31 to 40.
        val historyLimit = when (fontSizeEnum) {
            FontSize.SMALL -> 15
            FontSize.BIG -> 12
            FontSize.EXTRA_BIG -> 10
        }
        val lastElements = history.takeLast(historyLimit)
        // render draws only the kept entries, and fit is applied to its result before any display
        // branch uses the bitmap.
        val bitmap = BitmapUtils.fit(BitmapUtils.render(c, lastElements))

        // Unlike "fontsize", this value is matched case-sensitively. An empty or unknown
        // "display_type" becomes DQ11.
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
        when (displayType) {
            DisplayType.DQ11 -> {
                // For DQ11 the bitmap goes through bitmapToBytes, and the bytes are passed
                // straight to onNewData with no header command.
                val bytes = bitmapToBytes(bitmap)
                c.onNewData(bytes)
            }
            DisplayType.QR_CODE -> {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // The JPEG is written at quality 100 and kept in imageBytes, so the byte count in
                // the command matches what is stored there. With timestamp T and 2048 bytes, the
                // line sent is "StartSendingFile T.jpeg 2048" followed by a newline.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                c.imageBytes = byteArrayOutputStream.toByteArray()
                val command = "StartSendingFile ${System.currentTimeMillis()}.jpeg ${c.imageBytes.size}\n"
                Log.e("TAG", "write string : $command")
                c.sendText(command)
            }
            else -> {
                // Any other display type value lands here and only shows a toast; nothing is sent.
                withContext(Dispatchers.Main) { // Context of the main thread
                    InvalidDisplayToast(c, null).invoke(this, null)
                }
            }
        }
    } else {
        withContext(Dispatchers.Main) { // Context of the main thread
            UsbConnectToast(c, null).invoke(this, null)
        }
    }
}
