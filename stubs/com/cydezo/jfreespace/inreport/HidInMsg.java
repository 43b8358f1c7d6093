/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID library
 * that cannot be had. Base of every report that comes from a device.
 */
package com.cydezo.jfreespace.inreport;

/**
 * A report received from a device; its type tells which subclass it is.
 */
public abstract class HidInMsg {

    /** The kinds of reports a device sends. */
    public enum MessageType {
        FREESPACE_MESSAGE_BATTERYLEVEL,
        FREESPACE_MESSAGE_BODYFRAME,
        FREESPACE_MESSAGE_DATAMODERESPONSE,
        FREESPACE_MESSAGE_DEBUGRESPONSE,
        FREESPACE_MESSAGE_DFUSTATUSRESPONSE,
        FREESPACE_MESSAGE_FTASTATUSRESPONSE,
        FREESPACE_MESSAGE_FRSDONGLEREADRESPONSE,
        FREESPACE_MESSAGE_FRSEFLASHREADRESPONSE,
        FREESPACE_MESSAGE_FRSLOOPREADRESPONSE,
        FREESPACE_MESSAGE_FRSREADRESPONSE,
        FREESPACE_MESSAGE_FRSREADRESPONSEBLE,
        FREESPACE_MESSAGE_FRSDONGLEWRITERESPONSE,
        FREESPACE_MESSAGE_FRSEFLASHWRITERESPONSE,
        FREESPACE_MESSAGE_FRSLOOPWRITERESPONSE,
        FREESPACE_MESSAGE_FRSWRITERESPONSE,
        FREESPACE_MESSAGE_LINKSTATUS,
        FREESPACE_MESSAGE_PAIRINGRESPONSE,
        FREESPACE_MESSAGE_PRODUCTIDRESPONSEBLE,
        FREESPACE_MESSAGE_PRODUCTIDRESPONSE,
        FREESPACE_MESSAGE_MOTIONENGINEOUTPUT,
        FREESPACE_MESSAGE_BODYUSERFRAME,
        FREESPACE_MESSAGE_FSPAUTHENTICATION,
        FREESPACE_MESSAGE_DCEOUTPUT,
        FREESPACE_MESSAGE_DCEOUTV2,
        FREESPACE_MESSAGE_DCEOUTV3,
        FREESPACE_MESSAGE_DCEOUTV4,
        FREESPACE_MESSAGE_PARAMETERRESPONSE,
        FREESPACE_MESSAGE_PERRESPONSE,
        FREESPACE_MESSAGE_SDA,
        FREESPACE_MESSAGE_SUPERSDA,
        FREESPACE_MESSAGE_STATISTICSRESPONSE,
        FREESPACE_MESSAGE_USERFRAME,
        FREESPACE_MESSAGE_USBBOOTSTATUS,
        FREESPACE_MESSAGE_BUTTONTESTMODERESPONSE,
        FREESPACE_MESSAGE_SENSORDRIVERRESPONSE,
        FREESPACE_MESSAGE_SENSORACCESSRESPONSE,
        FREESPACE_MESSAGE_DATAMODECONTROLV2RESPONSE,
        FREESPACE_MESSAGE_SENSORPERIODRESPONSE
    }

    private final MessageType msgType_;
    /** Destination/source address the report came from (1 dongle, 4 handheld). */
    private int dest_ = 0;

    /**
     * @param msgType the kind of this report
     */
    protected HidInMsg(MessageType msgType) {
        msgType_ = msgType;
    }

    /** @return the kind of this report */
    public MessageType getMsgType() {
        return msgType_;
    }

    /** @return the address the report came from */
    public int getDest() {
        return dest_;
    }

    /** @param dest the address the report came from */
    public void setDest(int dest) {
        dest_ = dest;
    }
}
