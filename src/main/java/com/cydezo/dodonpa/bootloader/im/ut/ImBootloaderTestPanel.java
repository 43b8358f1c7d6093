/*
 * Builds a control panel for running a fixed, ordered set of bootloader unit tests. The
 * constructor fills the test list, turns off automatic property creation, embeds a results display
 * in the panel's extra area and gives it that list. Property change events go to the base class
 * first. UPDATE_UI events are then passed to the display as a string. removeAll clears the panel
 * and drops the display reference.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.cyclone.console.ControlPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ImBootloaderTestPanel extends ControlPanel
{
    /**
     * Each property name is prefixed with the class's simple name, so this one reads
     * "ImBootloaderTestPanel: Run Tests".
     */
    public static final String PROPERTY_RUN_TESTS = ImBootloaderTestPanel.class.getSimpleName() +
                                                    ": Run Tests";
    
    /**
     * Matched in propertyChange, and the event's new value must be a String.
     */
    public static final String UPDATE_UI = ImBootloaderTestPanel.class.getSimpleName() +
                                           ": Update UI";
    
    public static final String IMAGE_FILENAME = ImBootloaderTestPanel.class.getSimpleName() +
                                                ": Image Filename";
    
    private static final long serialVersionUID = 7968736043587942296L;

    /**
     * Filled once in the constructor; the order of the add calls is the order the results display
     * receives.
     */
    private final ArrayList<ImBootloaderUnitTest> allUnitTests_ = new ArrayList<ImBootloaderUnitTest>();
    
    private ImBootloaderResultsDisplay child_;

    
    /**
     * Create test panels.
     * 
     */
    public ImBootloaderTestPanel() {
    	allUnitTests_.add(new StandardUpgradeTest());
        allUnitTests_.add(new ImageErrorInjectionUhFileTypeIdTest());
        allUnitTests_.add(new ImageErrorInjectionUhFileSizeTest());
        allUnitTests_.add(new ImageErrorInjectionUhFileSizeMaxTest());
        allUnitTests_.add(new ImageErrorInjectionUhFileSizeMinTest());
        allUnitTests_.add(new ImageErrorInjectionUhFileFormatVersionTest());
        allUnitTests_.add(new ImageErrorInjectionUhCompatibilityTest());
        allUnitTests_.add(new ImageErrorInjectionShEncryptionTypeTest());
        allUnitTests_.add(new ImageErrorInjectionShInitializationVectorTest());
        allUnitTests_.add(new ImageErrorInjectionAhSourceIdTest());
        allUnitTests_.add(new ImageErrorInjectionAcBadDataTest());
        allUnitTests_.add(new ImageErrorInjectionAtApplicationCrcTest());
    	allUnitTests_.add(new ImageErrorInjectionUtUpgradeImageCrcTest());
    	allUnitTests_.add(new CommunicationLinkErrorEarlyStopTest());
    	allUnitTests_.add(new CommunicationLinkErrorOverflowTest());
    	allUnitTests_.add(new CommunicationLinkErrorSequenceErrorTest());
        allUnitTests_.add(new InvalidCommandResetDfuCommandDuringUpgradeTest());
        allUnitTests_.add(new InvalidCommandLaunchDfuCommandDuringUpgradeTest());
        allUnitTests_.add(new InvalidCommandUpgradeDfuCommandDuringUpgradeTest());
        allUnitTests_.add(new InvalidCommandUnrecognizedDfuCommandDuringUpgradeTest());
        allUnitTests_.add(new InvalidCommandUnknownCommandDuringUpgradeTest());
        allUnitTests_.add(new InvalidCommandDfuWriteDataWithoutUpgradeTest());

        // Disable automatic property creation in ControlPanel.
        setAutomaticPropertyCreation(false);
        
        // Add child to extra panel.
        child_ = new ImBootloaderResultsDisplay(this);
        JPanel panel = getExtraPanel();
        panel.add(child_.getPanel(), BorderLayout.CENTER);
        // The panel's own list object is handed over only after the display exists and its panel
        // is attached.
        child_.setTestList(allUnitTests_);
    }

  
    
    /**
     * Forwards UI update events to the results display.
     * 
     * @param evt Captured event forwarded by observer
     * 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Base handling runs for every event, including UPDATE_UI ones.
        super.propertyChange(evt);

        // The event must carry a non-null property name, or this comparison throws.
        if (evt.getPropertyName().equals(ImBootloaderTestPanel.UPDATE_UI)) {
            child_.updateUi((String) evt.getNewValue());
        }
    }



	/**
	 * Delete the test panel and all of the contained widgets.
	 * 
	 */
	@Override
	public void removeAll() {
	    super.removeAll();
	    // After this, an UPDATE_UI event would reach a null display, so none may arrive once the
	    // panel is removed.
	    child_ = null;
	}
}
