/*
 * Builds a test case that expects UnsupportedVersion. It sets the upgrade-header file format
 * version of the repackaged image to 9999 and stores the result as the data to program.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseUnsupportedVersion extends XmBootloaderTestCase {

    public XmBootloaderTestCaseUnsupportedVersion( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.UnsupportedVersion );
        PackagedImage image = new PackagedImage( data );
        image.setUpgradeHeaderFileFormatVersion( 9999 );
        setData( image.getImage());
    }
}
