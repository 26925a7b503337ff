package com.dalviren.opencalculator.usb

import android.hardware.usb.UsbManager
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.dalviren.opencalculator.R

/**
 * Lists the attached USB devices. Tapping one stores its id with the port index, the baud rate
 * and the read loop choice in the "Calc" preferences, where connectSerial looks for them, and
 * closes the screen.
 */
class UsbMainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usb)
        val portInput = findViewById<EditText>(R.id.usb_port_input)
        val baudInput = findViewById<EditText>(R.id.usb_baud_input)
        val ioManagerSwitch = findViewById<CompoundButton>(R.id.usb_io_manager_switch)
        val deviceList = findViewById<ListView>(R.id.usb_device_list)

        val manager = getSystemService(USB_SERVICE) as UsbManager
        val devices = manager.deviceList.values.toList()
        deviceList.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            devices.map { "%s  vendor %04X  product %04X".format(it.deviceName, it.vendorId, it.productId) }
        )
        // An empty field stores the value the field starts with.
        deviceList.setOnItemClickListener { _, _, position, _ ->
            getSharedPreferences("Calc", MODE_PRIVATE).edit()
                .putInt("device", devices[position].deviceId)
                .putInt("port", portInput.text.toString().toIntOrNull() ?: 0)
                .putInt("baud", baudInput.text.toString().toIntOrNull() ?: 9600)
                .putBoolean("withIoManager", ioManagerSwitch.isChecked)
                .apply()
            finish()
        }
    }
}
