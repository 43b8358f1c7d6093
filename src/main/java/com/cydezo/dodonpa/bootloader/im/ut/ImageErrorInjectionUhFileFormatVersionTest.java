package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionUhFileFormatVersionTest defines a bootloader unit test in which the
 * upgrade header file format version is invalid.
 * </p>
 * 
 */
public class ImageErrorInjectionUhFileFormatVersionTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Upgrade Header: File Format Version";
	
	public static final String DESCRIPTION = "This test pollutes the image with a file format version in the upgrade header that is invalid.\n" +
	                                          "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                          "correctly reports an InvalidImage error.";

	
	public ImageErrorInjectionUhFileFormatVersionTest() {
		// The pass condition is UnsupportedVersion as the bootloader's error.
		super(DfuStatusResponseEvent.DfuError.UnsupportedVersion);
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

    	// Sets the format version field to 0x4b (75 decimal) in place.
    	image.setUpgradeHeaderFileFormatVersion(0x4b);
    	
        // Returns the same instance that was modified.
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
