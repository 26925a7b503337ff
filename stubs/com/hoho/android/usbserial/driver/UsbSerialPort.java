// Small stand-in for the com.hoho usb-serial library, written for this project: one serial port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import java.io.IOException;

public interface UsbSerialPort {
    /** Stop-bit and parity values are the codes both FTDI chips and CDC devices take. */
    int STOPBITS_1 = 0;
    int PARITY_NONE = 0;

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    boolean getDtr();

    void setDtr(boolean value) throws IOException;

    boolean getRts();

    void setRts(boolean value) throws IOException;

    void write(byte[] source, int timeoutMillis) throws IOException;

    /** Waits for the next packet from the device and returns its data bytes. */
    byte[] read() throws IOException;

    void close() throws IOException;
}
