/*
 * Builds a test case that expects IncompatibleHardware. It sets the upgrade-header compatibility
 * field of the repackaged image to 0x400 and stores the result as the data to program.
 */
package com.cydezo.dodonpa.bootloader.xm.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

public class XmBootloaderTestCaseIncompatibleHardware extends XmBootloaderTestCase {

    public XmBootloaderTestCaseIncompatibleHardware( PushConsumer consumer, final byte[] data ) {
        super( consumer, DfuStatusResponseEvent.DfuError.IncompatibleHardware );        
        PackagedImage image = new PackagedImage( data );
        image.setUpgradeHeaderCompatibility( 0x400 );
        setData( image.getImage());
    }
}
