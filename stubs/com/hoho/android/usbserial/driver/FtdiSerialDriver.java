// Small stand-in for the com.hoho usb-serial library, written for this project: FTDI chips.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import java.util.ArrayList;
import java.util.List;

public class FtdiSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports = new ArrayList<>();

    public FtdiSerialDriver(UsbDevice device) {
        this.device = device;
        int count = device.getInterfaceCount();
        for (int i = 0; i < count; i++) {
            // A multi-port chip numbers its ports from 1 in control requests; a single port takes 0.
            ports.add(new BulkSerialPort(device.getInterface(i), true, count > 1 ? i + 1 : 0));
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
