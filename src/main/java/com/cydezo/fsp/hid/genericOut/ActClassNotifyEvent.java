/*
 * Builds an outbound HID event carrying an activity classification notification, with the value
 * taken from the chosen enum constant.
 */
package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutActivityClassificationNotification;

// Activity Classification Notification
public class ActClassNotifyEvent extends FspHidEvent {

    /**
     * The wire value is the ordinal, so STABLE sends 0 and WATCHDOG_PET sends 3; reordering or
     * inserting constants changes what is sent.
     */
    public enum NOTIFICATION {
        STABLE,
        ON_TABLE,
        ACTIVE,
        WATCHDOG_PET;
    }

    public ActClassNotifyEvent(NOTIFICATION notification) {
        super(Event.EventType.ACT_CLASS_NOTIFY);
        FreespaceMsgOutActivityClassificationNotification msg = new FreespaceMsgOutActivityClassificationNotification();
        msg.setClassification(notification.ordinal());

        this.setHidOutMsg(msg);
    }
}
