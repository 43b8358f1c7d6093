package com.cydezo.fsp.hid.genericOut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.DataModeBits;
import com.cydezo.fsp.hid.FspHidEvent;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDataModeRequest;
import com.cydezo.jfreespace.outreport.FreespaceMsgOutDataMotionControl;
import com.cydezo.jfreespace.outreport.HidOutMsg;

public class DataModeRequestEvent extends FspHidEvent implements Cloneable {

    /**
     * Shared mutable instance; changing it through its setters affects every user of DEFAULT.
     */
    public static final DataModeRequestEvent DEFAULT = new DataModeRequestEvent();

    static {
        // DEFAULT enables mouse movement only, and both messages are updated.
        DEFAULT.setMouse( true );
    }
    
    // The contents of this event.
    private byte dataMode_;
    private FreespaceMsgOutDataMotionControl legacyHidOutMsg_= null;

    // Set on copies created by createRetransmit().
    private boolean retransmit_;

    public DataModeRequestEvent() {
        super(Event.EventType.GENERIC_OUT_DATA_MODE_REQUEST);
        setHidOutMsg(new FreespaceMsgOutDataModeRequest());
        // The legacy message is kept alongside the new one so either format can be sent with the
        // same settings.
        setLegacyHidOutMsg( new FreespaceMsgOutDataMotionControl() );
    }

    public byte getDataMode(){
        return this.dataMode_;
    }
    
    /**
     * Create a copy of the receiving instance, with the retransmit flag set.
     * @return The newly-created instance, or null if cloning fails.
     * @see #isRetransmit()
     */
    public DataModeRequestEvent createRetransmit() {

        // clone() is a shallow copy, so the copy shares the HID message objects with the original;
        // later setter calls on either one change both.
        DataModeRequestEvent eventCopy;
        try {

            // Clone the receiving instance, to copy all its content.
            eventCopy = (DataModeRequestEvent) this.clone();

            // Set the retransmit flag within the newly-created instance.
            eventCopy.retransmit_ = true;

        } catch (CloneNotSupportedException ex) {
            // Callers must handle a null result.
            eventCopy = null;
        }
        return eventCopy;
    }

    /**
    * Determines whether this event is a retransmit copy.  The flag is only
    * set on instances created by the {@link #createRetransmit()} method.
    * @return True for a copy made by createRetransmit(), false otherwise.
    */
    public boolean isRetransmit(){
        return this.retransmit_;
    }

    /**
    * Set the data mode for mouse movement messages.
    * @param enable ON to allow mouse movement messages, OFF to suppress them.
    */
    public void setMouse(
        boolean enable )
    {
    	// Each setter updates the cached bit and both messages together so they stay in step.
    	if (enable)
    		dataMode_ |= DataModeBits.MOUSE_BIT.getByte();
    	else
    		dataMode_ &= ~(DataModeBits.MOUSE_BIT.getByte());
        ((FreespaceMsgOutDataModeRequest) getHidOutMsg(null)).setEnableMouseMovement( enable );
        ((FreespaceMsgOutDataMotionControl) getLegacyHidOutMsg()).setEnableMouseMovement( enable );
    }

    /**
     * Set the data mode for body frame motion.
     * @param enable ON to allow body n-axis pos/vel messages, OFF to suppress them.
     */
    public void setBodyFrame(boolean enable) {
    	if (enable)
    		dataMode_ |= DataModeBits.BODY_FRAME_BIT.getByte();
    	else
    		dataMode_ &= ~(DataModeBits.BODY_FRAME_BIT.getByte());
        ((FreespaceMsgOutDataModeRequest) getHidOutMsg(null)).setEnableBodyMotion( enable );
        ((FreespaceMsgOutDataMotionControl) getLegacyHidOutMsg()).setEnableBodyMotion( enable );
    }
    
    /**
     * Set the data mode for user frame motion.
     * @param enable ON to allow user n-axis pos/vel messages, OFF to suppress them.
     */
    public void setUserFrame(boolean enable) {
    	if (enable)
    		dataMode_ |= DataModeBits.USER_FRAME_BIT.getByte();
    	else
    		dataMode_ &= ~(DataModeBits.USER_FRAME_BIT.getByte());
        ((FreespaceMsgOutDataModeRequest) getHidOutMsg(null)).setEnableUserPosition( enable );
        ((FreespaceMsgOutDataMotionControl) getLegacyHidOutMsg()).setEnableUserPosition( enable );
    }

    /**
     * Set the inhibit power manager request.  Inhibiting the power manager is used
     * to suppress other functions that may shut off the device, such as a system
     * activity monitor or the auto-sleep power manager mode.
     * @param enable ON to inhibit specific power-saving functions, OFF to release.
     */
    public void setInhibitPwrMgr(boolean enable) {
    	if (enable)
    		dataMode_ |= DataModeBits.INHIBIT_PWR_MGR_BIT.getByte();
    	else
    		dataMode_ &= ~(DataModeBits.INHIBIT_PWR_MGR_BIT.getByte());
        ((FreespaceMsgOutDataModeRequest) getHidOutMsg(null)).setInhibitPowerManager( enable );
        ((FreespaceMsgOutDataMotionControl) getLegacyHidOutMsg()).setInhibitPowerManager( enable );
    }

    /**
     * Set the freespace disable request.  The freespace disable requests all
     * freespace-related functions be temporarily disabled, ie, immediately stop
     * sending motion data and release any function that requires power.
     * @param enable ON to disable all freespace functions, OFF to restore them.
     */
    public void setFsDisable(boolean enable) {
    	if (enable)
    		dataMode_ |= DataModeBits.FS_DISABLE_BIT.getByte();
    	else
    		dataMode_ &= ~(DataModeBits.FS_DISABLE_BIT.getByte());
        ((FreespaceMsgOutDataModeRequest) getHidOutMsg(null)).setDisableFreespace( enable );
        ((FreespaceMsgOutDataMotionControl) getLegacyHidOutMsg()).setDisableFreespace( enable );
    }

    // Only sets the new-style request; the legacy message has no SDA field.
    public void setSda(boolean enable) {
    	if (enable)
    		dataMode_ |= DataModeBits.SDA_BIT.getByte();
    	else
    		dataMode_ &= ~(DataModeBits.SDA_BIT.getByte());
        ((FreespaceMsgOutDataModeRequest) getHidOutMsg(null)).setSDA( enable );
    }

    // Only sets the new-style request; the legacy message has no aggregate field.
    public void setAggregate(boolean enable) {
    	if (enable)
    		dataMode_ |= DataModeBits.AGGREGATE_BIT.getByte();
    	else
    		dataMode_ &= ~(DataModeBits.AGGREGATE_BIT.getByte());
        ((FreespaceMsgOutDataModeRequest) getHidOutMsg(null)).setAggregate( enable );
    }

    // Only sets the new-style request; the legacy message has no status field.
    public void setStatus(boolean enable) {
    	if (enable)
    		dataMode_ |= DataModeBits.STATUS_BIT.getByte();
    	else
    		dataMode_ &= ~(DataModeBits.STATUS_BIT.getByte());
        ((FreespaceMsgOutDataModeRequest) getHidOutMsg(null)).setStatus( enable );
    }

    protected void setLegacyHidOutMsg(FreespaceMsgOutDataMotionControl legacyHidOutMsg)
    {
        // Subclasses can replace the legacy message; it is not copied.
        this.legacyHidOutMsg_ = legacyHidOutMsg;
    }

    public HidOutMsg getLegacyHidOutMsg()
    {
        return this.legacyHidOutMsg_;
    }
    public String toString(){
        return this.getClass().getSimpleName() + ":" + DataModeBits.getBits(dataMode_);
    }

}
