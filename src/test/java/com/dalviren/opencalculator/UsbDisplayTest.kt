/*
 * Robolectric tests of the USB device screen and of MainActivity's serial link to a display.
 * attachDisplay adds the device, and RecordingUsbManager keeps the opened connection, so display()
 * can read what was written and feed bytes back. Device, port, baud and the io-manager switch live
 * in the Calc shared preferences, written by attachDisplay or by the tapped device row. A
 * permission request is detected through the PendingIntent for the grant action and answered by
 * broadcasting that action.
 */
package com.dalviren.opencalculator

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import app.ui.actions.PermissionState
import com.dalviren.opencalculator.activities.MainActivity
import com.dalviren.opencalculator.usb.UsbMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingUsbManager::class])
class UsbDisplayTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("Calc", Context.MODE_PRIVATE)
    /**
     * It has the same action and package as the request, so the PendingIntent lookup matches it
     * and the broadcast reaches its receiver.
     */
    private val grant = Intent("com.easovation.calculator.GRANT_USB").setPackage(context.packageName)

    /**
     * Whether connectSerial asked for permission since the last call: the request's PendingIntent
     * exists. It is cancelled so the next call sees only a new request.
     */
    private fun permissionAsked(): Boolean {
        val flags = PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent, so
        // only an existing request with request code 0 and this intent counts.
        return PendingIntent.getBroadcast(context, 0, grant, flags)?.also { it.cancel() } != null
    }

    /**
     * The system's answer to the permission request.
     */
    private fun answer(granted: Boolean) {
        context.sendBroadcast(Intent(grant).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
        idle()
    }

    /**
     * Runs what onResume posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * This matches only the exact message, including the two spaces after status.
     */
    private fun logged(status: String) = ShadowLog.getLogsForTag("TAG").any { it.msg == "status  $status" }

    @Test
    fun usbScreenStoresTheTappedDeviceAndCloses() {
        attachDisplay()
        // attachDisplay also wrote a choice, and clearing it leaves only what the screen stores.
        prefs.edit().clear().commit()
        for ((port, baud, withIoManager) in listOf(Triple("1", "115200", true), Triple("", "", false))) {
            val screen = Robolectric.buildActivity(UsbMainActivity::class.java).setup().get()
            val list = screen.findViewById<ListView>(R.id.usb_device_list)
            assertEquals(1, list.adapter.count)
            // The ids appear as four hex digits: vendor 0x2341 as 2341 and product 0x0043 as 0043.
            assertEquals("/dev/bus/usb/001/002  vendor 2341  product 0043", list.adapter.getItem(0))
            screen.findViewById<EditText>(R.id.usb_port_input).setText(port)
            screen.findViewById<EditText>(R.id.usb_baud_input).setText(baud)
            screen.findViewById<CompoundButton>(R.id.usb_io_manager_switch).isChecked = withIoManager
            list.performItemClick(null, 0, 0)
            assertTrue(screen.isFinishing)
            // Empty fields store the values the fields start with.
            val stored = mapOf("device" to 0, "port" to (port.toIntOrNull() ?: 0),
                "baud" to (baud.toIntOrNull() ?: 9600), "withIoManager" to withIoManager)
            // The second pass leaves both fields empty, which gives port 0 and baud 9600 and
            // overwrites every key the first pass wrote.
            assertEquals(stored, prefs.all)
        }
    }

    @Test
    fun displayKeySendsTheInputOnceTheGrantIsReceived() {
        attachDisplay(granted = false)
        RecordingUsbManager.refuseOpen = true
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(permissionAsked())
        assertEquals(PermissionState.Requested, activity.usbPermissionState)
        // The permission dialog pauses the activity; the pending request is not repeated.
        controller.pause().resume()
        idle()
        assertFalse(permissionAsked())
        activity.press(R.id.oneButton, R.id.showDisplay)
        // Pressing the key while not connected sends nothing and only shows a toast.
        assertEquals("not connected", ShadowToast.getTextOfLatestToast())

        answer(false)
        assertFalse(activity.usbConnected)
        assertTrue(logged("connection failed: permission denied"))
        // A denial is logged and leaves no new request behind.
        assertFalse(permissionAsked())

        RecordingUsbManager.refuseOpen = false
        answer(true)
        assertEquals(PermissionState.Granted, activity.usbPermissionState)
        assertTrue(activity.usbConnected)
        activity.press(R.id.addButton, R.id.twoButton, R.id.showDisplay)
        // The 1 typed before the connection is kept, so the display receives the whole input 1+2
        // followed by a newline.
        assertEquals("1+2\n", String(display().written()))

        controller.pause()
        // Pausing closes the link. Resuming opens it again without a new request, since permission
        // is now granted.
        assertFalse(activity.usbConnected)
        controller.resume()
        idle()
        assertTrue(activity.usbConnected)
        controller.pause()
    }

    @Test
    fun readLoopWritesTheDisplaysBytesBack() {
        attachDisplay(withIoManager = true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(activity.usbConnected)
        display().writeIncomingData("ok\r\n".toByteArray())
        var echoed = ByteArray(0)
        // The echo comes from the read thread, so the loop polls every 20 ms for up to 5 seconds
        // until all four bytes arrive.
        val end = System.currentTimeMillis() + 5000
        while (echoed.size < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            echoed += display().written()
        }
        assertEquals("ok\r\n", String(echoed))
        controller.pause()
        assertFalse(activity.usbConnected)
        // The stopped loop has returned, so the single read thread takes new work.
        activity.serialExecutor.submit {}.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun missingDeviceOrPortOnlyLogs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // No device is attached yet in this test, so the first attempt fails to find one.
        assertTrue(logged("connection failed: device not found"))
        assertFalse(controller.get().usbConnected)

        attachDisplay()
        // The attached display has one CDC data interface and so only port 0, which makes a
        // request for port 1 fail.
        prefs.edit().putInt("port", 1).commit()
        controller.pause().resume()
        idle()
        assertTrue(logged("connection failed: not enough ports at device"))
        assertFalse(controller.get().usbConnected)
        controller.pause()
    }
}
