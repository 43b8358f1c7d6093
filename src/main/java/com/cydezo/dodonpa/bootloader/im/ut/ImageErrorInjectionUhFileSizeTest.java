package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionUhFileSizeTest defines a bootloader unit test in which the
 * upgrade header file size does not match the image.
 * </p>
 * 
 */
public class ImageErrorInjectionUhFileSizeTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Upgrade Header: File Size (Mismatched)";
	public static final String DESCRIPTION    = "This test pollutes the image with an file size in the upgrade header that is too short.\n" +
	                                             "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                             "correctly reports an InvalidImage error.";

	/**
	 * The test passes only if the bootloader reports InvalidImage when the header size disagrees
	 * with the data.
	 */
	public ImageErrorInjectionUhFileSizeTest() {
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
    	// This value is a plausible but false lifting of an internal Metadata structure that
    	// represents the size of the file being loaded into the PAC class.
    	image.setUpgradeHeaderFileSize(0x100);
    	
        // Returns the image with the size field set to 0x100 (256 decimal).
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
