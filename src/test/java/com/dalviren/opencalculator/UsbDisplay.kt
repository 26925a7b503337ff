package com.dalviren.opencalculator

import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager

/**
 * Robolectric's UsbManager shadow, keeping the connection it opens so a test can play the display
 * on its other end. With refuseOpen, openDevice answers null, as a device without permission does.
 */
@Implements(UsbManager::class)
class RecordingUsbManager : ShadowUsbManager() {
    @Implementation
    override fun openDevice(device: UsbDevice): UsbDeviceConnection? {
        if (refuseOpen) return null
        return super.openDevice(device).also { connection = it }
    }

    companion object {
        var connection: UsbDeviceConnection? = null
        var refuseOpen = false
    }
}

/**
 * Attaches a USB serial display (a CDC data interface with a bulk IN endpoint of 4-byte packets and
 * a bulk OUT endpoint) and stores the choice UsbMainActivity would: device 0, port 0, 9600 baud.
 */
fun attachDisplay(withIoManager: Boolean = false, granted: Boolean = true): UsbDevice {
    RecordingUsbManager.connection = null
    RecordingUsbManager.refuseOpen = false
    val data = UsbInterface(0, 0, "data", 0x0A, 0, 0)
    data.setEndpoints(arrayOf(UsbEndpoint(0x81, 2, 4, 0), UsbEndpoint(0x02, 2, 64, 0)))
    val configuration = UsbConfiguration(1, "config", 0, 50)
    configuration.setInterfaces(arrayOf(data))
    val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043, 0, 0, 0, null, null, "1.0",
        arrayOf(configuration), null, false, false, false, false, false).build(IUsbSerialReader.Default())
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, granted)
    context.getSharedPreferences("Calc", Context.MODE_PRIVATE).edit().putInt("device", 0).putInt("port", 0)
        .putInt("baud", 9600).putBoolean("withIoManager", withIoManager).commit()
    return device
}

/**
 * The display's side of the open connection.
 */
fun display(): ShadowUsbDeviceConnection = shadowOf(RecordingUsbManager.connection!!)

/**
 * What the app has written to the display so far.
 */
fun ShadowUsbDeviceConnection.written(): ByteArray {
    val stream = outgoingDataStream
    val bytes = ByteArray(stream.available())
    stream.read(bytes)
    return bytes
}
