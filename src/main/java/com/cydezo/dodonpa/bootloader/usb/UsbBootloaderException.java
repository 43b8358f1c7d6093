/*
 * Checked exception that the manager catches around state entry, exit and events.
 */
package com.cydezo.dodonpa.bootloader.usb;

public class UsbBootloaderException extends Exception {

    private static final long serialVersionUID = 1585838417742317972L;

}
