package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionUtUpgradeImageCrcTest defines a bootloader unit test in which the
 * upgrade trailer CRC is invalid.
 * </p>
 * 
 */
public class ImageErrorInjectionUtUpgradeImageCrcTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Upgrade Trailer: Upgrade Image CRC";
	
	public static final String DESCRIPTION = "This test pollutes the image with an application CRC in the application trailer that is invalid.\n" +
	                                          "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                          "correctly reports an InvalidImage error.";

	
	public ImageErrorInjectionUtUpgradeImageCrcTest() {
		// This test expects CrcError, not InvalidImage.
		super(DfuStatusResponseEvent.DfuError.CrcError);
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
    	// This value is certainly wrong...
    	image.setUpgradeTrailerCRC(0x12345678);
    	
        // Returns the image with its upgrade trailer CRC replaced in place.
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
