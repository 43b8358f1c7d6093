package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionUhFileTypeIdTest defines a bootloader unit test in which the
 * upgrade header constant file type ID is invalid.
 * </p>
 * 
 */
public class ImageErrorInjectionUhFileTypeIdTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Upgrade Header: File Type ID";
	public static final String DESCRIPTION    = "This test pollutes the image with an invalid constant file type ID in the upgrade header.\n" +
	                                             "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                             "correctly reports an InvalidImage error.";

	/**
	 * The test passes only if the bootloader reports InvalidImage.
	 */
	public ImageErrorInjectionUhFileTypeIdTest() {
		super(DfuStatusResponseEvent.DfuError.InvalidImage);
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
    	// The hex string parses to an int without overflow because its top bit is clear.
    	int constantFileTypeId = Integer.parseInt("6572d028", 16);
    	
    	// Invert every bit of the valid file type ID.
    	image.setUpgradeHeaderConstantFileTypeId(constantFileTypeId ^ 0xffffffff);
    	
    	// Because every bit is flipped, the stored ID differs from the parsed one in all 32 bits.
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
