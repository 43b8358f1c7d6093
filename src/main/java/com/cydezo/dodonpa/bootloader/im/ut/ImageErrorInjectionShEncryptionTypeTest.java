package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionShEncryptionTypeTest defines a bootloader unit test in which the
 * security header encryption type is invalid.
 * </p>
 * 
 */
public class ImageErrorInjectionShEncryptionTypeTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Security Header: Encryption Type";
	
	public static final String DESCRIPTION = "This test pollutes the image with an encryption type in the security header that is invalid.\n" +
	                                          "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                          "correctly reports an BadEncryptionKey error.";

	
	public ImageErrorInjectionShEncryptionTypeTest() {
		// The pass condition is an InvalidImage response from the bootloader.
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
        // Writes a fixed value over the security header encryption type in place, then returns the
        // same image.
        image.setSecurityHeaderEncryptionType(0x12345678);
        return image;
    }


    /**
     * Returns the constant label shown in the results.
     */
    @Override
    public String getName() {
        return NAME;
    }

    
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
