/*
 * Builds a test case that programs the input image unchanged and expects NoError. The
 * three-argument constructor lets the caller turn off the VALIDATE step.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseNoError extends XmBootloaderTestCase {

    public XmBootloaderTestCaseNoError( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.NoError );        
        // Stores the caller's array directly, with no PackagedImage rewrap.
        setData( data );
    }

    public XmBootloaderTestCaseNoError( PushConsumer consumer, final byte[] data, boolean validate ) {
        super( consumer, DfuStatusResponseEvent.DfuError.NoError, validate );        
        setData( data );
    }
}
