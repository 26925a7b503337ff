// Small stand-in for the com.hoho usb-serial library, written for this project.
// Reads a port on its own thread and hands what arrives to a listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

public class SerialInputOutputManager implements Runnable {
    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running = true;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The loop ends after the read in progress; closing the port ends that read. */
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        try {
            while (running) {
                byte[] data = port.read();
                Listener current = listener;
                if (data.length > 0 && current != null) {
                    current.onNewData(data);
                }
            }
        } catch (Exception e) {
            Listener current = listener;
            if (running && current != null) {
                current.onRunError(e);
            }
        }
    }
}
