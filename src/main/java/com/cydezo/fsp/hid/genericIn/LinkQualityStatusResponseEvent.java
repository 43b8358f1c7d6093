/*
 * Carries a link status report as an event holding link quality, mode, reset and receive-only
 * values. These come from the boolean constructor, from a decoded HID message, or from fromString,
 * which reads back the text toString writes.
 */
package com.cydezo.fsp.hid.genericIn;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.inreport.FreespaceMsgInLinkStatus;
import com.cydezo.jfreespace.inreport.HidInMsg;

/**
 * @see FspHidEvent
 *
 */
public class LinkQualityStatusResponseEvent extends FspHidEvent
{
    public static final int DEFAULT_INTERFACE = 0;
    private boolean good_;
    private int mode_;
    private boolean reset_;
    private boolean rxOnly_;
    
    /**
     * Class Constructor specifying the link status.
     */
    public LinkQualityStatusResponseEvent(boolean good, int mode, boolean reset, boolean rxOnly)
    {
        super(Event.EventType.LINK_QUALITY_STATUS_RESPONSE);
        good_ = good;
        mode_ = mode;
        reset_ = reset;
        rxOnly_ = rxOnly;
    }
    
    public LinkQualityStatusResponseEvent(HidInMsg msgIn)
    {
        super(Event.EventType.LINK_QUALITY_STATUS_RESPONSE);
        setHidInMsg(msgIn);
        FreespaceMsgInLinkStatus msg = (FreespaceMsgInLinkStatus) msgIn;
        // Only a field value of exactly 1 counts as true; 0, 2 or any other value gives false. The
        // reset and TX-disabled fields follow the same rule.
        good_ = (msg.getStatus() == 1) ? true : false;
        mode_ = msg.getMode();
        reset_ = (msg.getResetStatus() == 1) ? true : false;
        rxOnly_ = (msg.getTxDisabled() == 1) ? true : false;
    }
    
    public boolean isGood()
    {
        return good_;
    }

    public int modeGet()
    {
        return mode_;
    }

    public boolean isReset()
    {
        return reset_;
    }
    
    public boolean isRxOnly()
    {
        return rxOnly_;
    }
    
    @Override
    public boolean fromString(String txt) 
    {
        // Splitting on comma, space or colon turns "LinkQualityStatusEvent: true,3,false,false"
        // into six tokens, with an empty one between the colon and the space. The four values
        // therefore sit at indexes 2 to 5.
        String[] strList = txt.split("[, :]");
        
        if (strList.length < 6)
        {
            return false;
        }
        
        // parseBoolean gives false for any token other than "true" in any case. A non-numeric mode
        // makes parseInt throw NumberFormatException after good_ has already been overwritten.
        good_ = Boolean.parseBoolean(strList[2]);
        mode_ = Integer.parseInt(strList[3]);
        reset_ = Boolean.parseBoolean(strList[4]);
        rxOnly_ = Boolean.parseBoolean(strList[5]);
        
        return true;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append("LinkQualityStatusEvent: ");
        buf.append(Boolean.toString(good_));
        buf.append(",");
        buf.append(Integer.toString(mode_));
        buf.append(",");
        buf.append(Boolean.toString(reset_));
        buf.append(",");
        buf.append(Boolean.toString(rxOnly_));
        
        return buf.toString();
    }
}
