/*
 * Builds a test case that expects InvalidImage by overwriting the application-header source ID of
 * the repackaged image.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseInvalidSourceID extends XmBootloaderTestCase {

    public XmBootloaderTestCaseInvalidSourceID( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.InvalidImage );        
        PackagedImage image = new PackagedImage( data );
        // Eight words alternating 0x7FFFFFFF and 0x80000000. As a Java hex int literal, 0x80000000
        // is Integer.MIN_VALUE, so the pattern swings between the two extremes of int.
        image.setApplicationHeaderSourceID( new int[] { 
                0x7FFFFFFF, 
                0x80000000, 
                0x7FFFFFFF, 
                0x80000000,
                0x7FFFFFFF, 
                0x80000000, 
                0x7FFFFFFF, 
                0x80000000 } );
        setData( image.getImage());
    }
}
