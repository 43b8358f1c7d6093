package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

/**
 * <p>
 * Title: ImageErrorInjectionAtApplicationCrcTest defines a bootloader unit test in which the
 * application trailer CRC is invalid.
 * </p>
 * 
 */
public class ImageErrorInjectionAtApplicationCrcTest extends ImageErrorInjectionTest
{
	/**
	 * The label shown to identify this test in the results.
	 */
	public static final String NAME           = "Application Trailer: Application CRC";
	
	public static final String DESCRIPTION = "This test pollutes the image with an application CRC in the application trailer that is invalid.\n" +
	                                          "A standard upgrade is then performed and the test is successful if the bootloader\n" +
	                                          "correctly reports an InvalidImage error.";

	
	public ImageErrorInjectionAtApplicationCrcTest() {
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
        // Writes a fixed CRC value over the trailer's CRC; the loaded image is changed in place.
        image.setApplicationTrailerCRC(0x12345678);
        
        // The same image is returned, so setImage receives the corrupted instance.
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
