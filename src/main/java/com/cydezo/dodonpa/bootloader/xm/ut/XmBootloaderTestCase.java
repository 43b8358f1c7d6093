/*
 * Drives one bootloader image test over an event channel. run() sends the stored image to the FRS
 * manager as an external-image record for eflash and reports PROGRAMMING. push() handles the
 * replies: a successful write can trigger a VALIDATE command, then starts status polling. The
 * first DFU status response is compared with the expected error.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.frs.FrsBaseRecord;
import com.cydezo.dodonpa.frs.FrsManagerCommandEvent;
import com.cydezo.dodonpa.frs.FrsManagerCommandSource;
import com.cydezo.dodonpa.frs.FrsManagerResponseEvent;
import com.cydezo.dodonpa.frs.FrsRecordType;
import com.cydezo.dodonpa.frs.FrsResponseStatus;
import com.cydezo.fsp.hid.HCommTarget;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;
import com.cydezo.fsp.hid.genericOut.DfuCommandEvent;

public class XmBootloaderTestCase {

    private byte[] data_;
    private DfuStatusResponseEvent.DfuError expectedError_;
    private PushConsumer consumer_;
    private DfuStatusTimer timer_;
    /**
     * Defaults to true, so the two-argument constructor sends VALIDATE after programming.
     */
    private boolean validate_ = true;
    
    public XmBootloaderTestCase( PushConsumer consumer, DfuStatusResponseEvent.DfuError expected ) {
        this.expectedError_ = expected;
        this.consumer_ = consumer;
    }

    public XmBootloaderTestCase( PushConsumer consumer, DfuStatusResponseEvent.DfuError expected, boolean validate ) {
        this.expectedError_ = expected;
        this.consumer_ = consumer;
        this.validate_ = validate;
    }
    
    public void push( final Event event ) {
        switch ( event.getType()) {
            case FRS_MANAGER_RSP:
            {
                FrsManagerResponseEvent resposne = (FrsManagerResponseEvent)event;
                // Only write responses are acted on; responses with any other action are ignored.
                if ( resposne.getAction() == FrsManagerResponseEvent.Action.WRITE ) {
                    if ( resposne.getStatus() != FrsResponseStatus.SUCCESS ) {
                        // A failed write reports the FRS status and starts no polling, so no
                        // TIMEOUT follows.
                        consumer_.push( new XmBootloaderTestStatusEvent( XmBootloaderTestStatusEvent.Status.PROGRAMMING_ERROR, resposne.getStatus()));
                    }
                    else {
                        if ( validate_ ) {
                            consumer_.push( new DfuCommandEvent( DfuCommandEvent.DfuCommand.VALIDATE, HCommTarget.Handheld ));
                            consumer_.push( new XmBootloaderTestStatusEvent( XmBootloaderTestStatusEvent.Status.VALIDATING ));
                        }
                        
                        // Polls every 1000 ms and reports TIMEOUT after 120000 ms unless a status
                        // response cancels it first.
                        timer_ = new DfuStatusTimer( consumer_, 1000, 120000 );
                        timer_.run();
                    }
                }
                break;
            }
            case GENERIC_IN_DFU_STATUS_RESPONSE: {
                
                DfuStatusResponseEvent dfu = (DfuStatusResponseEvent)event;
                // Enum identity comparison; e.g. expecting CrcError but receiving NoError reports
                // FAILED with both values.
                if ( dfu.getDfuError() == expectedError_ ) {
                    consumer_.push( new XmBootloaderTestStatusEvent( XmBootloaderTestStatusEvent.Status.PASSED, expectedError_, dfu.getDfuError()));
                }
                else {
                    consumer_.push( new XmBootloaderTestStatusEvent( XmBootloaderTestStatusEvent.Status.FAILED, expectedError_, dfu.getDfuError()));
                }
                
                // Guarded because a status response can arrive before any successful write has
                // created the timer.
                if (  timer_ != null ) timer_.cancel();
                
                break;
            }
            default: break; 
        }
    }

    /**
     * data_ must already be set; the subclass constructors set it, and the base constructors do
     * not.
     */
    public void run() {

        // send image to FRS Manager
        FrsBaseRecord record = new FrsBaseRecord( FrsRecordType.EXTERNAL_IMAGE, data_ );
        FrsManagerCommandEvent write = new FrsManagerCommandEvent( FrsTargetDevice.EFLASH, record );
        write.setSource( FrsManagerCommandSource.XM_BOOTLOADER_TEST );
        consumer_.push( write );
        
        consumer_.push( new XmBootloaderTestStatusEvent( XmBootloaderTestStatusEvent.Status.PROGRAMMING ));
    }
    
    public String getTestCaseName() {
        // Removes the base class name from the runtime simple name; e.g.
        // XmBootloaderTestCaseCrcError gives testCrcError, which matches the factory constant. The
        // no-validate variant also gives testNoError, and the base class itself gives just test.
        return "test" + this.getClass().getSimpleName().substring( "XmBootloaderTestCase".length());
    }
    
    public String getExpectedError() {
        // Throws NullPointerException if the case was built with a null expected error.
        return expectedError_.toString();
    }
    
    public void setData( final byte[] data ) {
        this.data_ = data;
    }
}
