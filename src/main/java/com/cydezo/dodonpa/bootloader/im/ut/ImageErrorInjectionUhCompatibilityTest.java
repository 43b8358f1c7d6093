package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionUhCompatibilityTest defines a bootloader unit test in which the
 * upgrade header compatibility is invalid.
 * </p>
 * 
 */
public class ImageErrorInjectionUhCompatibilityTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Upgrade Header: Compatibility";
	public static final String DESCRIPTION    = "This test pollutes the image with a file format version in the upgrade header that is invalid.\n" +
	                                             "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                             "correctly reports an IncompatibleHardware error.";

	
	public ImageErrorInjectionUhCompatibilityTest() {
		// Unlike most image tests, this one expects IncompatibleHardware rather than InvalidImage.
		super(DfuStatusResponseEvent.DfuError.IncompatibleHardware);
	}

	
	
    /**
     * Change an expected state to something else in the image under test.
     * 
     * @param image is a valid upgrade image that will be subsequently
     *        modified and sent to the Khaos.
     * 
     * @return the image changed such that it is expected to fail.
     */
    @Override
    public PackagedImage injectError(PackagedImage image) {
    	// Sets the compatibility field to 0x400 in place, replacing the value loaded from the
    	// file.
    	image.setUpgradeHeaderCompatibility(0x400);
    	
        // Returns the same, now changed, image.
        return image;
    }

    
    @Override
    public String getName() {
        return NAME;
    }


    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
