/*
 * Builds a test case that expects InvalidImage by repackaging the input with its security-header
 * encryption type overwritten.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseBadEncryptionKey extends XmBootloaderTestCase {

    public XmBootloaderTestCaseBadEncryptionKey( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.InvalidImage );        
        PackagedImage image = new PackagedImage( data );
        image.setSecurityHeaderEncryptionType( 2147482413 );
        // Stores the rebuilt image rather than the input array, so the altered bytes are what gets
        // programmed.
        setData( image.getImage());
    }
}
