package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionShInitializationVectorTest defines a bootloader unit test in which the
 * security header initialization vector is invalid.
 * </p>
 * 
 */
public class ImageErrorInjectionShInitializationVectorTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Security Header: Initialization Vector";
	
	public static final String DESCRIPTION = "This test pollutes the image with an initialization vector in the security header that is invalid.\n" +
	                                          "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                          "correctly reports an InvalidImage error.";

	
	public ImageErrorInjectionShInitializationVectorTest() {
		// The test passes only if the bootloader reports InvalidImage.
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
        // A fixed four-element vector that replaces the initialization vector from the loaded
        // file.
        int[] vect = { 1,2,3,4 };
        
        // Changes the image in place; it is returned afterwards so setImage can use it.
        image.setSecurityHeaderInitializationVector(vect);
        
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
