// Small stand-in for the com.hoho usb-serial library, written for this project.
// Maps vendor and product ids to a driver class.
package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<Integer, Class<? extends UsbSerialDriver>> drivers = new HashMap<>();

    public void addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        drivers.put(vendorId << 16 | productId, driverClass);
    }

    Class<? extends UsbSerialDriver> find(int vendorId, int productId) {
        return drivers.get(vendorId << 16 | productId);
    }
}
