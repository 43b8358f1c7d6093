/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had: the result codes of device calls.
 */
package com.cydezo.jfreespace;

/**
 * Result codes of the device calls; 0 is success, errors are negative.
 */
public final class FreespaceErrorCodes {

    /** The call succeeded. */
    public static final int FREESPACE_SUCCESS = 0;
    /** The device is not attached (any more). */
    public static final int FREESPACE_ERROR_NO_DEVICE = -2;
    /** The handle is not open. */
    public static final int FREESPACE_ERROR_NOT_OPEN = -3;
    /** The handle is already open. */
    public static final int FREESPACE_ERROR_BUSY = -4;
    /** A parameter was not valid (for example a null message). */
    public static final int FREESPACE_ERROR_INVALID_PARAMETER = -5;
    /** The device did not take the message in time. */
    public static final int FREESPACE_ERROR_TIMEOUT = -6;

    private FreespaceErrorCodes() {
    }
}
