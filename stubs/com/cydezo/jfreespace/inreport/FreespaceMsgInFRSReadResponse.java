/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.inreport;

/**
 * Report from the device: FRSReadResponse.
 */
public class FreespaceMsgInFRSReadResponse extends HidInMsg {
    private int[] data_;
    private int dataLength_;
    private int fRStype_;
    private int src_;
    private int status_;
    private int wordOffset_;

    /** Creates an empty message. */
    public FreespaceMsgInFRSReadResponse() {
        super(MessageType.FREESPACE_MESSAGE_FRSREADRESPONSE);
    }

    /** @return the data field */
    public int[] getData() {
        return data_;
    }

    /** @param data the data field */
    public void setData(int[] data) {
        data_ = data;
    }

    /** @return the dataLength field */
    public int getDataLength() {
        return dataLength_;
    }

    /** @param dataLength the dataLength field */
    public void setDataLength(int dataLength) {
        dataLength_ = dataLength;
    }

    /** @return the fRStype field */
    public int getFRStype() {
        return fRStype_;
    }

    /** @param fRStype the fRStype field */
    public void setFRStype(int fRStype) {
        fRStype_ = fRStype;
    }

    /** @return the src field */
    public int getSrc() {
        return src_;
    }

    /** @param src the src field */
    public void setSrc(int src) {
        src_ = src;
    }

    /** @return the status field */
    public int getStatus() {
        return status_;
    }

    /** @param status the status field */
    public void setStatus(int status) {
        status_ = status;
    }

    /** @return the wordOffset field */
    public int getWordOffset() {
        return wordOffset_;
    }

    /** @param wordOffset the wordOffset field */
    public void setWordOffset(int wordOffset) {
        wordOffset_ = wordOffset;
    }

    @Override
    public String toString() {
        return "FreespaceMsgInFRSReadResponse(" + "data=" + java.util.Arrays.toString(data_) + ", " + "dataLength=" + dataLength_ + ", " + "fRStype=" + fRStype_ + ", " + "src=" + src_ + ", " + "status=" + status_ + ", " + "wordOffset=" + wordOffset_ + ")";
    }
}
