/*
 * Robolectric tests of the overflow menu and its dialogs, and of the showQr key sending an image
 * of a UPI payment code to a display attached over USB. Settings are checked straight in the
 * "Calc" preferences, and dialogs are reached through Robolectric's latest dialog and popup
 * window. sendQr starts the activity with a display attached, drains its outgoing pipe on a second
 * thread and waits until the bytes stop arriving; the tests then decode those bytes.
 */
package com.dalviren.opencalculator

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import com.dalviren.opencalculator.activities.MainActivity
import com.dalviren.opencalculator.usb.UsbMainActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingUsbManager::class])
class MenuAndQrTest {
    /**
     * These are the same application's preferences, so values the activity saves are seen here,
     * and values written here are seen by the next activity.
     */
    private val calc = RuntimeEnvironment.getApplication().getSharedPreferences("Calc", Context.MODE_PRIVATE)

    /**
     * Opens the menu with the "⋮" button and clicks its item at position.
     */
    private fun MainActivity.chooseMenuItem(position: Int): List<String> {
        val views = ArrayList<View>()
        // The menu button is found by its "⋮" text; single() fails if there is none or more than
        // one.
        window.decorView.findViewsWithText(views, "⋮", View.FIND_VIEWS_WITH_TEXT)
        views.single().performClick()
        // The menu opens as a popup window, whose content view is searched for the list of items.
        val list = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        val titles = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // performItemClick runs the list's item click listener with no view and id 0, as a tap on
        // that row would.
        list.performItemClick(null, position, 0)
        return titles
    }

    /**
     * Searches depth first, children in order, and returns the first ListView found, or null.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    private fun <T : View> dialogView(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun menuListsFourItemsAndConnectUsbOpensTheUsbScreen() {
        val activity = startMain()
        val titles = activity.chooseMenuItem(0)
        assertEquals(listOf("Connect USB", "UPI settings", "Display font size", "Display type"), titles)
        assertEquals(UsbMainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun upiDialogRefusesABadIdOrAnEmptyPayeeAndSavesAGoodOne() {
        val activity = startMain()
        activity.chooseMenuItem(1)
        fun save(id: String, payee: String) {
            dialogView<EditText>(R.id.upiIdInput).setText(id)
            dialogView<EditText>(R.id.payeeNameInput).setText(payee)
            dialogView<View>(R.id.saveButton).performClick()
        }
        // "abc" is refused as a UPI id, and a good id with an empty payee is refused too, each
        // with its own toast and with nothing saved.
        save("abc", "My Shop")
        assertEquals("Your upi id is invalid!", ShadowToast.getTextOfLatestToast())
        save("shop@bank", "")
        assertEquals("Please enter your Payee name!", ShadowToast.getTextOfLatestToast())
        assertFalse(calc.contains("upiid") || calc.contains("is_upi"))
        save("shop@bank", "My Shop")
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed())
        assertEquals("shop@bank", calc.getString("upiid", null))
        assertEquals("My Shop", calc.getString("payeename", null))
        assertTrue(calc.getBoolean("is_upi", false))
        // Opened again, the dialog shows what was saved.
        activity.chooseMenuItem(1)
        assertEquals("shop@bank", dialogView<EditText>(R.id.upiIdInput).text.toString())
    }

    @Test
    fun fontSizeAndDisplayTypeDialogsSaveTheChoiceAndReopenWithIt() {
        val activity = startMain()
        // Each pass checks the default radio button, that closing drops a pick, that saving stores
        // the value under key, and that the dialog reopens on the saved pick.
        fun choose(item: Int, default: Int, choice: Int, key: String, saved: String) {
            activity.chooseMenuItem(item)
            assertTrue(dialogView<RadioButton>(default).isChecked)
            dialogView<RadioButton>(choice).performClick()
            // Closing discards the choice.
            dialogView<View>(R.id.closeButton).performClick()
            assertNull(calc.getString(key, null))
            activity.chooseMenuItem(item)
            dialogView<RadioButton>(choice).performClick()
            dialogView<View>(R.id.saveButton).performClick()
            assertEquals(saved, calc.getString(key, null))
            activity.chooseMenuItem(item)
            assertTrue(dialogView<RadioButton>(choice).isChecked)
            assertFalse(dialogView<RadioButton>(default).isChecked)
        }
        // Item 2 is the font size dialog, small by default; item 3 is the display type dialog,
        // DQ11 by default.
        choose(2, R.id.smallRadioButton, R.id.extraBigRadioButton, "fontsize", "EXTRA_BIG")
        choose(3, R.id.dq11RadioButton, R.id.qrCodeRadioButton, "display_type", "QR_CODE")
    }

    /**
     * Starts the calculator connected to a display, with UPI settings, the display type given and
     * the entries 5+5.1, 15+5.2 and 5÷0 (an "Error") in the history, clicks showQr and returns what
     * reached the display before the activity paused.
     */
    private fun sendQr(displayType: String): Pair<MainActivity, ByteArray> {
        // The display is attached before the activity is built, so the activity can find it as it
        // starts.
        attachDisplay()
        calc.edit().putString("upiid", "shop@bank").putString("payeename", "My Shop").putBoolean("is_upi", true)
            .putString("display_type", displayType).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val activity = controller.get()
        // The keys enter 5+5.1, 15+5.2, and 5÷0 followed by +12%, giving 10.1, 20.2 and an Error
        // that the total counts as 0.
        activity.press(R.id.fiveButton, R.id.addButton, R.id.fiveButton, R.id.pointButton, R.id.oneButton,
            R.id.enterButton, R.id.clearButton, R.id.oneButton, R.id.fiveButton, R.id.addButton, R.id.fiveButton,
            R.id.pointButton, R.id.twoButton, R.id.enterButton, R.id.clearButton, R.id.fiveButton,
            R.id.divideButton, R.id.zeroButton, R.id.percent12, R.id.enterButton)
        val received = ByteArrayOutputStream()
        val stream = display().outgoingDataStream
        // A pipe's writer blocks once its buffer is full, so the bytes must be read on their own
        // thread while the click runs on this one.
        val drain = Thread {
            val buffer = ByteArray(4096)
            try {
                while (true) {
                    val n = stream.read(buffer)
                    if (n < 0) break
                    synchronized(received) { received.write(buffer, 0, n) }
                }
            } catch (e: IOException) {
            }
        }
        drain.start()
        activity.findViewById<View>(R.id.showQr).performClick()
        // A pipe reader wakes up to a second late, so the bytes are all in once none came for 1.5 s.
        var size = -1
        // size starts at -1, so there is at least one sleep; readings of 0, then 5000 and 5000
        // again, end the loop after two sleeps.
        while (size != synchronized(received) { received.size() }) {
            size = synchronized(received) { received.size() }
            Thread.sleep(1500)
        }
        controller.pause()
        // The join waits at most 5 s, so a drain thread still blocked on the pipe cannot hang the
        // test.
        drain.join(5000)
        return activity to synchronized(received) { received.toByteArray() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showQrSendsAPngWithTheUpiCodeOfTheHistoryTotalToADq11Display() {
        val png = sendQr("DQ11").second
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(320, bitmap.width)
        assertEquals(480, bitmap.height)
        val pixels = IntArray(320 * 480)
        bitmap.getPixels(pixels, 0, 320, 0, 0, 320, 480)
        // The PNG's ARGB pixels go straight into ZXing's QR reader, which finds the code in the
        // 320 by 480 image.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(320, 480, pixels)))).text
        // 10.1 + 20.2 is 30.299999999999997 as a double.
        assertTrue(text, text.startsWith("upi://pay?pa=shop@bank&pn=My%20Shop&am=30.30&cu=INR&"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showQrSendsAHeaderLineAndThenTheJpegToAQrCodeDisplay() {
        val (activity, bytes) = sendQr("QR_CODE")
        // The header line is followed by a blank line, as every header the app sends is.
        val headerEnd = bytes.indexOf('\n'.code.toByte()) + 2
        val header = String(bytes, 0, headerEnd)
        // The header names a numbered .jpeg file and the exact byte count of activity.imageBytes,
        // and the bytes after it must be that image.
        assertTrue(header, Regex("StartSendingFile \\d+\\.jpeg ${activity.imageBytes.size}\n\n").matches(header))
        assertArrayEquals(activity.imageBytes, bytes.copyOfRange(headerEnd, bytes.size))
    }

    @Test
    fun showQrNeedsUpiSettingsAConnectionAndAHistory() {
        val activity = startMain()
        activity.press(R.id.fiveButton, R.id.addButton, R.id.fiveButton, R.id.enterButton, R.id.showQr)
        assertEquals("First set UPI settings.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        calc.edit().putString("upiid", "shop@bank").putString("payeename", "My Shop").putBoolean("is_upi", true).commit()
        // Without a connection the USB screen opens.
        activity.press(R.id.showQr)
        assertEquals("First Connect USB Device.", ShadowToast.getTextOfLatestToast())
        assertEquals(UsbMainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Connected, but with no history there is nothing to send.
        attachDisplay()
        // A new activity is started after attachDisplay so that it begins with the display
        // attached; it is expected to send nothing.
        val connected = startMain()
        settle()
        connected.press(R.id.showQr)
        assertEquals("Connected", ShadowToast.getTextOfLatestToast())
        assertEquals(0, display().written().size)
    }
}
