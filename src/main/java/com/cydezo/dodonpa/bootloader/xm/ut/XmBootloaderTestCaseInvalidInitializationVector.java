/*
 * Builds a test case that expects InvalidImage by overwriting the security-header initialization
 * vector of the repackaged image.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseInvalidInitializationVector extends XmBootloaderTestCase {

    public XmBootloaderTestCaseInvalidInitializationVector( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.InvalidImage );        
        PackagedImage image = new PackagedImage( data );
        // Four 32-bit words, each the largest positive int, replace the vector before the image is
        // extracted.
        image.setSecurityHeaderInitializationVector( new int[] { 
                0x7FFFFFFF, 
                0x7FFFFFFF, 
                0x7FFFFFFF, 
                0x7FFFFFFF } );
        setData( image.getImage());
    }
}
