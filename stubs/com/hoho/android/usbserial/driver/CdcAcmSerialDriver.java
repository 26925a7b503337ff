// Small stand-in for the com.hoho usb-serial library, written for this project: CDC devices.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import java.util.ArrayList;
import java.util.List;

class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports = new ArrayList<>();

    CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface data = device.getInterface(i);
            if (data.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                // The communication interface that takes the control requests comes just before.
                ports.add(new BulkSerialPort(data, false, Math.max(data.getId() - 1, 0)));
            }
        }
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
