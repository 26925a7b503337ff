// Small stand-in for the com.hoho usb-serial library, written for this project.
// The bulk endpoints of one interface, for FTDI chips and CDC devices alike.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

class BulkSerialPort implements UsbSerialPort {
    /** Most bytes one bulk transfer may carry before Android 9. */
    private static final int MAX_TRANSFER = 16384;
    private static final int CONTROL_TIMEOUT = 5000;

    private final UsbInterface dataInterface;
    private final boolean ftdi;
    /** FTDI port number or CDC communication interface, for control requests. */
    private final int index;
    private UsbDeviceConnection connection;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private UsbRequest readRequest;
    private boolean dtr;
    private boolean rts;

    BulkSerialPort(UsbInterface dataInterface, boolean ftdi, int index) {
        this.dataInterface = dataInterface;
        this.ftdi = ftdi;
        this.index = index;
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        this.connection = connection;
        if (!connection.claimInterface(dataInterface, true)) {
            throw new IOException("could not claim interface " + dataInterface.getId());
        }
        for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = dataInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        if (in == null || out == null) {
            throw new IOException("no bulk endpoints");
        }
        readRequest = new UsbRequest();
        readRequest.initialize(connection, in);
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (ftdi) {
            // The divisor of the 3 MHz clock in eighths; the chip takes the eighths as a 3-bit code.
            int eighths = (24000000 + baudRate / 2) / baudRate;
            int code = new int[] {0, 3, 2, 4, 1, 5, 6, 7}[eighths & 7];
            int high = code >> 2;
            control(0x40, 3, eighths >> 3 | (code & 3) << 14, index == 0 ? high : high << 8 | index, null);
            control(0x40, 4, dataBits | parity << 8 | stopBits << 11, index, null);
        } else {
            byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                    (byte) (baudRate >> 24), (byte) stopBits, (byte) parity, (byte) dataBits};
            control(0x21, 0x20, 0, index, lineCoding);
        }
    }

    @Override
    public boolean getDtr() {
        return dtr;
    }

    @Override
    public void setDtr(boolean value) throws IOException {
        dtr = value;
        sendLines(value ? 0x0101 : 0x0100);
    }

    @Override
    public boolean getRts() {
        return rts;
    }

    @Override
    public void setRts(boolean value) throws IOException {
        rts = value;
        sendLines(value ? 0x0202 : 0x0200);
    }

    /** FTDI sets one line by mask and value; CDC sets both lines at once. */
    private void sendLines(int ftdiValue) throws IOException {
        if (ftdi) {
            control(0x40, 1, ftdiValue, index, null);
        } else {
            control(0x21, 0x22, (dtr ? 1 : 0) | (rts ? 2 : 0), index, null);
        }
    }

    private void control(int requestType, int request, int value, int index, byte[] data) throws IOException {
        int length = data == null ? 0 : data.length;
        if (connection.controlTransfer(requestType, request, value, index, data, length, CONTROL_TIMEOUT) < length) {
            throw new IOException("control request " + request + " failed");
        }
    }

    @Override
    public void write(byte[] source, int timeoutMillis) throws IOException {
        int offset = 0;
        while (offset < source.length) {
            int length = Math.min(source.length - offset, MAX_TRANSFER);
            int written = connection.bulkTransfer(out, source, offset, length, timeoutMillis);
            if (written <= 0) {
                throw new IOException("write failed after " + offset + " bytes");
            }
            offset += written;
        }
    }

    /**
     * This differs from the library's UsbSerialPort.read, which fills a caller's buffer within a
     * timeout and returns the byte count. This read takes no timeout, waits for one packet and
     * returns a new array.
     */
    @Override
    public byte[] read() throws IOException {
        byte[] packet = new byte[in.getMaxPacketSize()];
        ByteBuffer buffer = ByteBuffer.wrap(packet);
        if (!readRequest.queue(buffer, packet.length) || connection.requestWait() != readRequest) {
            throw new IOException("read failed");
        }
        // FTDI chips start each packet with two modem status bytes.
        int start = ftdi ? Math.min(2, buffer.position()) : 0;
        return Arrays.copyOfRange(packet, start, buffer.position());
    }

    /** Releasing the interface and closing the request end a read that waits. */
    @Override
    public void close() throws IOException {
        connection.releaseInterface(dataInterface);
        connection.close();
        if (readRequest != null) {
            readRequest.close();
        }
    }
}
