/*
 * Builds a test case that expects InvalidImage. The application code binary is polluted through
 * PackagedImage, and the resulting image is stored as the data to program.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseInvalidBinaryImage extends XmBootloaderTestCase {

    public XmBootloaderTestCaseInvalidBinaryImage( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.InvalidImage );        
        PackagedImage image = new PackagedImage( data );
        image.polluteApplicationCodeBinaryImage();
        setData( image.getImage());
    }
}
