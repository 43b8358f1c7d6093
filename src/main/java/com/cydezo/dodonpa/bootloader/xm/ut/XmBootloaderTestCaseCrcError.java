/*
 * Builds a test case that expects CrcError. It sets the upgrade trailer CRC of the repackaged
 * image to 0x7FFFFFFF, the largest positive int, and stores the result as the data to program.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseCrcError extends XmBootloaderTestCase {

    public XmBootloaderTestCaseCrcError( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.CrcError );        
        PackagedImage image = new PackagedImage( data );
        image.setUpgradeTrailerCRC( 0x7FFFFFFF );
        setData( image.getImage());
    }
}
