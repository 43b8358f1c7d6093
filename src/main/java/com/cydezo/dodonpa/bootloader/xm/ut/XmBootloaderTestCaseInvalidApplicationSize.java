/*
 * Builds a test case that expects InvalidImage. It sets the application code size of the
 * repackaged image to 0x7FFFFFFF, the largest positive int, and stores the altered image as the
 * data to program.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseInvalidApplicationSize extends XmBootloaderTestCase {

    public XmBootloaderTestCaseInvalidApplicationSize( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.InvalidImage );        
        PackagedImage image = new PackagedImage( data );
        image.setApplicationCodeSize( 0x7FFFFFFF );
        setData( image.getImage());
    }
}
