package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionAhSourceIdTest defines a bootloader unit test in which the
 * application header source ID is invalid.
 * </p>
 * 
 */
public class ImageErrorInjectionAhSourceIdTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Application Header: Source ID";
	
	public static final String DESCRIPTION = "This test pollutes the image with a source ID in the application header that is invalid.\n" +
	                                          "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                          "correctly reports an InvalidImage error.";

	
	public ImageErrorInjectionAhSourceIdTest() {
		// The test passes only if the bootloader reports InvalidImage for the replaced source ID.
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
        // A fixed eight-element source ID that replaces whatever the loaded image held.
        int[] vect = { 1,2,3,4,5,6,7,8 };
        
        // The image is changed in place and then returned as the instance to upgrade with.
        image.setApplicationHeaderSourceID(vect);
        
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
