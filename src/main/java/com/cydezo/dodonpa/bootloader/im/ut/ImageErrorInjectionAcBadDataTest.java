package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionAcBadDataTest defines a bootloader unit test in which the
 * application code of the image is polluted.
 * </p>
 * 
 */
public class ImageErrorInjectionAcBadDataTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Application Code: Bad Data";
	
	public static final String DESCRIPTION = "This test pollutes the image with an application CRC in the application trailer that is invalid.\n" +
	                                          "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                          "correctly reports an InvalidImage error.";

	
	public ImageErrorInjectionAcBadDataTest() {
		// The test passes only if the bootloader answers with InvalidImage.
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
        // Corrupts the loaded image in place; the same instance is returned, not a copy.
        image.polluteApplicationCodeBinaryImage();
        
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
