// Small stand-in for the com.hoho usb-serial library, written for this project.
// Finds a device's driver by its ids; the default prober also takes any CDC device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

public class UsbSerialProber {
    private final ProbeTable table;
    private final boolean acceptCdc;

    public UsbSerialProber(ProbeTable table) {
        this(table, false);
    }

    private UsbSerialProber(ProbeTable table, boolean acceptCdc) {
        this.table = table;
        this.acceptCdc = acceptCdc;
    }

    /** Knows the FTDI FT232R, FT2232, FT4232, FT232H and FT-X chips. */
    public static UsbSerialProber getDefaultProber() {
        ProbeTable table = new ProbeTable();
        for (int productId : new int[] {0x6001, 0x6010, 0x6011, 0x6014, 0x6015}) {
            table.addProduct(0x0403, productId, FtdiSerialDriver.class);
        }
        return new UsbSerialProber(table, true);
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        Class<? extends UsbSerialDriver> driverClass = table.find(device.getVendorId(), device.getProductId());
        if (driverClass != null) {
            try {
                return driverClass.getConstructor(UsbDevice.class).newInstance(device);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = 0; acceptCdc && i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return new CdcAcmSerialDriver(device);
            }
        }
        return null;
    }
}
