package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.dodonpa.bootloader.PackagedImage;
import com.cydezo.fsp.hid.genericIn.DfuStatusResponseEvent;

import java.io.IOException;

/**
 * <p>
 * Title: ImageErrorInjectionTest defines a bootloader unit test in which an error is injected
 * into the upgrade image.
 * </p>
 * 
 * <p>
 * This test class is used to cover all of the image header checks and the upgrade crc.
 * </p>
 * 
 */
public abstract class ImageErrorInjectionTest extends StandardUpgradeTest
{
	
	/**
	 * Shared group label, so every subclass reports the same test class.
	 */
	public static final String CLASS = "Image Error Injection";
	

	
	/**
	 * Every subclass passes the one DfuError the upgrade must end with for the test to pass.
	 */
	public ImageErrorInjectionTest(DfuStatusResponseEvent.DfuError expected) {
		super(expected);
		
	}

	
	
	/**
	 * When the test is selected to run, it will need to initialize itself and do any setup
     * necessary to perform the test, such as for example presenting a dialog window to choose a file
     * on disk. The setup needs to be performed at this point, as in most cases, it is not known if
     * the test will even be run when the execution of the tests is forked off.
     * 
     * In this case the test is run with a file injected into it, so it takes the filename of the
     * image to be used in the construction of the test.
     * 
     * @param consumer is a pointer back the panel that will be driving the UI functions, and will be needed
     *        to forward events setup by the test to be handled by the test class.
     * 
     * @param imageFilename is the name of the image file to be used as a test reference, if there is one
     *        used. The file load is a convenience, in order to centrally drive the UI for unit tests.
     * 
     * @throws IOException if there is any problem that causes the test to abort prior to execution. 
     *         This failure is returned for the test, if such is the case.
     */
    @Override
	public void onTestStart(PushConsumer consumer, String imageFilename) throws IOException 
	{
		// The superclass setup runs before the null check, so it also runs when imageFilename is
		// null.
		super.onTestStart(consumer, imageFilename);

		// Without a file there is no image to corrupt, so the test aborts before any upgrade
		// starts.
		if ( imageFilename == null )
		    throw new IOException("Null file pointer");

		// Each run loads a fresh image from disk, so one run's corruption is never carried into
		// the next.
		PackagedImage image;

		// Create the image, contaminate it and use the bad image for the upgrade.
		image = new PackagedImage(imageFilename);
		// The file must be loaded before injectError, because the subclasses overwrite fields of
		// the loaded data.
		image.load();
		
		// The returned reference is used, so a subclass may hand back a different image instance.
		image = injectError(image);
		
		// The corrupted image replaces whatever the superclass setup stored, and this one is sent
		// in the upgrade.
		setImage(image);
	}
    
    
    
	/**
	 * @param image is a valid upgrade image that will be subsequently
	 *        modified and sent to the Khaos.
	 * 
	 * @return the image changed such that it is expected to fail.
	 */
	public abstract PackagedImage injectError(PackagedImage image);

	
    /**
     * Groups all image error tests under CLASS in the results.
     */
    @Override
    public String getTestClass() {
        return CLASS;
    }
}
