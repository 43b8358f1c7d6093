/*
 * A Swing control panel that lists the firmware upgrade choices for attached devices and starts an
 * upgrade. Property events drive it: ADD and TICK keep a map of present devices that expires over
 * time, CLEAR rebuilds everything, and Status, Stage, Progress, Error and busy update the widgets.
 * updatePanel rebuilds the grid from the device map. Each device row pairs a DfuComboBox of
 * DfuRequest choices with a bound DfuCheckBox, and refresh then recomputes which boxes and buttons
 * are enabled. Upgrade publishes the ticked requests under the UPGRADE property, and Import copies
 * a chosen package file into the application DFU directory and then fires CLEAR.
 */
package com.cydezo.dodonpa.dfu;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.driver.DeviceIdentification;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;

/**
 * Acts as the action listener for the Upgrade and Import buttons and as the item listener for the
 * three advanced-option checkboxes and for the device checkboxes of fixed-application rows.
 */
public class DfuManagerUi extends ControlPanel implements ActionListener, ItemListener
{
    // Commands
    public static final String CLEAR = "dfu_clear";
    /**
     * The new value must be a DeviceIdentification, and every ADD resets that device's tick
     * counter to zero.
     */
    public static final String ADD = "dfu_add";
    public static final String UPGRADE = "upgrade";
    /**
     * Each TICK ages every listed device. After an ADD the counter is 0, and ticks raise it to 1,
     * 2 and 3, so the fourth tick without an ADD makes it 4, which is over MAX_TICKS, and drops
     * the device.
     */
    public static final String TICK = "tick";
    public static final String FILTER = "filter";
    /**
     * Action command of the Import button, handled in actionPerformed.
     */
    public static final String IMPORT = "import";

    // Props
    public static final String BUSY = "busy";
    /**
     * Status and Stage replace the text of their labels, Error opens a dialog and Progress expects
     * an Integer.
     */
    public static final String PROPERTY_STATUS = "Status";
    public static final String PROPERTY_ERROR = "Error";
    public static final String PROPERTY_PROGRESS = "Progress";
    public static final String PROPERTY_STAGE = "Stage";

    private static final long serialVersionUID = -8565510185014582145L;
    private static final int MAX_TICKS = 3; // Number of ticks without an ADD before a device is dropped
    /**
     * Matches the four grid columns Device, Current, Available and Upgrade?, so rows given this
     * width span the whole table.
     */
    private static final int MAX_GRID_WIDTH = 4; // Used when we want to make an element span multiple columns

    // Present Devices
    private LinkedHashMap<String, DeviceIdentification> devices_ = new LinkedHashMap<>();
    /**
     * Keyed by the same identifiers as devices_. TICK unboxes deviceTick_.get for every key of
     * devices_, so each device key needs an entry here, which ADD provides by putting 0 after
     * every add.
     */
    private LinkedHashMap<String, Integer> deviceTick_ = new LinkedHashMap<>();

    // Upgrade GUI
    private DfuCheckBox[] checkBox_ = null;
    private ButtonGroup checkBoxGroup_ = new ButtonGroup(); // TODO: Seems unused
    private JButton upgradeButton_ = null;
    private JButton importButton_ = null;
    private JProgressBar progress_ = null;
    private JLabel status_ = null;
    private JLabel stage_ = null;
    /**
     * Recomputed on each device-list rebuild. It is true when any listed device is a USB
     * bootloader, and it then lets Upgrade be enabled even when upgradeAllowed is false.
     */
    private boolean blPresent_ = false;
    /**
     * Also set from the busy property. refresh keeps both buttons disabled while it is true.
     */
    private boolean busy_ = false; // True while an upgrade is in progress

    // Advanced Options
    private boolean adapterOnlyUpgradeAllowed_ = false;
    private boolean applicationChangesAllowed_ = false;
    private boolean downgradeAllowed_ = false;
    private JCheckBox adapterOnlyCheckbox_ = null;
    private JCheckBox applicationChangesCheckbox_ = null;
    private JCheckBox downgradeAllowedCheckbox_ = null;

    /**
     * Turns off automatic property creation, builds the empty panel, then makes sure the import
     * directory exists.
     */
    public DfuManagerUi()
    {
        // Initialize on control panel
        setAutomaticPropertyCreation(false);
        initializePanel();
        initUserFirmwareVersionsFile();
    }

    @Override
    protected boolean propertyChangeProtected(PropertyChangeEvent evt)
    {
        // Forgets every device and recreates all widgets with the advanced options off; devices
        // come back on their next ADD.
        if (CLEAR.equals(evt.getPropertyName()))
        {
            initializePanel();
            return true;
        }
        else if (ADD.equals(evt.getPropertyName()))
        {
            DeviceIdentification id = (DeviceIdentification) evt.getNewValue();
            String strId = id.getIdentifier();

            // The panel is rebuilt only for a new identifier or when isEqual reports a changed
            // identification. Repeated identical ADDs just reset the tick counter, so they don't
            // recreate the checkboxes and lose the user's ticks.
            if ((!devices_.containsKey(strId)) || (!id.isEqual(devices_.get(strId))))
            {
                devices_.put(strId, id);
                updatePanel();
                refresh();
            }

            deviceTick_.put(strId, 0);
            return true;
        }
        else if (TICK.equals(evt.getPropertyName()))
        {
            // Every tick increments each device's counter; an ADD resets it.
            // Devices that haven't been re-added within MAX_TICKS ticks are removed.
            ArrayList<String> removeDeviceList = new ArrayList<>();

            // Expired identifiers are collected first and removed after the loop, because removing
            // from devices_ while iterating its key set would throw
            // ConcurrentModificationException.
            for (String strId : devices_.keySet())
            {
                int cnt = deviceTick_.get(strId) + 1;

                if (cnt > MAX_TICKS)
                {
                    removeDeviceList.add(strId);
                }

                deviceTick_.put(strId, cnt);
            }

            for (String strId : removeDeviceList)
            {
                devices_.remove(strId);
                deviceTick_.remove(strId);
            }

            // The layout is rebuilt only when at least one device expired.
            if (removeDeviceList.size() != 0)
            {
                updatePanel();
                refresh();
            }

            return true;
        }
        else if (PROPERTY_STATUS.equals(evt.getPropertyName()))
        {
            status_.setText((String) evt.getNewValue());
            return true;
        }
        else if (PROPERTY_ERROR.equals(evt.getPropertyName())) // Type of message displayed to the user when something goes wrong
        {
            // The fixed failure sentence is followed by the sent detail, and the property name
            // "Error" becomes the dialog title.
            String userError = "Your device firmware upgrade has failed!\n" +
                    (String) evt.getNewValue();

            JOptionPane.showMessageDialog(null, userError,
                    PROPERTY_ERROR, JOptionPane.ERROR_MESSAGE);
            return true;
        }
        else if (PROPERTY_STAGE.equals(evt.getPropertyName()))
        {
            stage_.setText((String) evt.getNewValue());
            return true;
        }
        else if (PROPERTY_PROGRESS.equals(evt.getPropertyName()))
        {
            // Values outside 0..100 still move the bar but hide the percentage text; for example
            // -1 shows a bar with no text, while 40 shows it.
            int value = ((Integer) evt.getNewValue()).intValue();
            progress_.setValue(value);

            if ((value < 0) | (value > 100))
            {
                progress_.setStringPainted(false);
            }
            else
            {
                progress_.setStringPainted(true);
            }

            return true;
        }
        else if (BUSY.equals(evt.getPropertyName()))
        {
            boolean value = false;

            // Only a new value equal to the String "true" sets busy; any other value clears it. No
            // refresh runs here, so the buttons change at the next refresh.
            if (evt.getNewValue().equals("true"))
            {
                value = true;
            }

            busy_ = value;
            return true;
        }

        // Call on cyclone code
        return super.propertyChangeProtected(evt);
    }

    /**
     * The three advanced checkboxes have to exist before updatePanel, because createDfuOptionsPane
     * adds them to the grid and refresh reads their state.
     */
    private void initializePanel()
    {
        devices_.clear();
        deviceTick_.clear();

        // Stays null until a device list is built. refresh checks for null; the empty prompt
        // layout creates no checkboxes.
        checkBox_ = null;
        progress_ = new JProgressBar();
        status_ = new JLabel(" ");
        stage_ = new JLabel(" ");
        busy_ = false;
        blPresent_ = false;

        importButton_ = new JButton("Import");
        importButton_.setActionCommand(IMPORT);
        importButton_.addActionListener(this);
        importButton_.setEnabled(true);

        // Enablement is left to appendToPanelDeviceList and refresh.
        upgradeButton_ = new JButton("Upgrade");
        upgradeButton_.setActionCommand(UPGRADE);
        upgradeButton_.addActionListener(this);

        // Note that because these aren't buttons, they are always enabled, although they may not have any effect.
        this.adapterOnlyUpgradeAllowed_ = false; // Init to the setting we desire
        // setSelected(false) on a new, already unselected checkbox changes nothing, so it fires no
        // item event into itemStateChanged during construction.
        this.adapterOnlyCheckbox_ = new JCheckBox("Allow DFU with no Freespace processor attached");
        this.adapterOnlyCheckbox_.addItemListener(this);
        this.adapterOnlyCheckbox_.setSelected(this.adapterOnlyUpgradeAllowed_);
        this.adapterOnlyCheckbox_.setEnabled(true);

        this.applicationChangesAllowed_ = false;
        this.applicationChangesCheckbox_ = new JCheckBox("Allow firmware upgrades to change the application type");
        this.applicationChangesCheckbox_.addItemListener(this);
        this.applicationChangesCheckbox_.setSelected(this.applicationChangesAllowed_);
        this.applicationChangesCheckbox_.setEnabled(true);

        this.downgradeAllowed_ = false;
        this.downgradeAllowedCheckbox_ = new JCheckBox("Allow device firmware downgrade");
        this.downgradeAllowedCheckbox_.addItemListener(this);
        this.downgradeAllowedCheckbox_.setSelected(this.downgradeAllowed_);
        this.downgradeAllowedCheckbox_.setEnabled(true);

        updatePanel();
        refresh();
    }

    /**
     * Setting a selected checkbox to false here fires its item event, and DfuCheckBox calls
     * refresh again inside this loop. The nested pass finds that box already unselected, so the
     * recursion stops there.
     */
    private void refresh()
    {
        // Upgrade button available
        boolean anyChecked = false;

        if (this.checkBox_ != null)
        {
            for (DfuCheckBox checkBox : this.checkBox_)
            {
                if (checkBox != null)
                {
                    // Enable checkboxes when there's a firmware to be installed
                    // Downgrades are only offered if allowed
                    if ((checkBox.getUpgrade() != null) && (this.downgradeAllowed_ || checkBox.getUpgrade().isUpgrade()))
                    {
                        boolean firmwareExists = checkBox.getUpgrade().isFirmwareAvailable();
                        boolean zeroVersion = "0.0.0.0".equals(checkBox.getUpgrade().getUpgradeVersion());
                        checkBox.setEnabled(firmwareExists && !zeroVersion);
                    }
                    else
                    {
                        checkBox.setSelected(false);
                        checkBox.setEnabled(false);
                    }

                    if (checkBox.isSelected())
                    {
                        anyChecked = true;
                    }
                }
            }
        }

        // Update advanced options infos
        this.adapterOnlyUpgradeAllowed_ = this.adapterOnlyCheckbox_.isSelected();
        this.applicationChangesAllowed_ = this.applicationChangesCheckbox_.isSelected();

        // Upgrade button: (upgrade allowed OR bootloader present) AND anything checked AND not busy
        this.upgradeButton_.setEnabled((upgradeAllowed(devices_.values()) || blPresent_) && anyChecked && !busy_);
        // Import is blocked only while an upgrade is running.
        this.importButton_.setEnabled(!busy_);

        getExtraPanel().validate(); // Revalidate - otherwise layout is done incorrectly
        getExtraPanel().repaint();
    }

    /**
     * True when the adapter-only option is on or any device has class LOOP. With an empty
     * collection, only the option counts.
     */
    private boolean upgradeAllowed(Collection<DeviceIdentification> devices)
    {
        // This is where adapter-only upgrades are disabled:
        // there has to be a handheld connected unless explicitly allowed.

        boolean handheldPresent = false;

        for (DeviceIdentification device : devices)
        {
            if (device.getDeviceClass() == DeviceIdentification.DEVICE_CLASS.LOOP)
            {
                handheldPresent = true;
            }
        }

        return this.adapterOnlyUpgradeAllowed_ || handheldPresent;
    }

    /**
     * Starts from an empty panel and new constraints each time, so every checkbox is recreated and
     * the user's earlier ticks are replaced by the defaults.
     */
    private void updatePanel()
    {
        JPanel panel = getExtraPanel();
        panel.removeAll();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        if (devices_.size() > 0)
        {
            appendToPanelDeviceList(panel, gbc);
        }
        else
        {
            appendToPanelInsertDevicePrompt(panel, gbc);
        }

        panel.validate();
        panel.repaint();
    }

    /**
     * Adds one row per application collection of the device and fills checkBox_ slots index to
     * index+n-1. The name sits in column 0 of the first row only: gridx runs 0 for the name, 1 for
     * the current version, 2 for the combo and 3 for the checkbox, and later rows restart at
     * column 1. Returns true when the row of the default application has firmware that differs
     * from the installed version.
     */
    private boolean addChangableApplication(DeviceIdentification device, JPanel panel, GridBagConstraints gbc,
            Font f,
            int index)
    {
        DfuRequest defaultRequest = UpdateQuery.getDefaultDfuRequest(device);
        appendDeviceName(panel, gbc, defaultRequest, f);

        Collection<Collection<DfuRequest>> upgradeOptions = UpdateQuery.getAllDfuCollections(device);
        // This local array is shared by the listeners of this device's checkboxes only, so the
        // one-at-a-time rule applies within one device. Slots fill as rows are created, and
        // listeners read it when they fire, after all rows exist.
        final DfuCheckBox[] allUpgrades = new DfuCheckBox[upgradeOptions.size()]; // Copy of pointers
        int tempIndex = 0;
        boolean anyAvailable = false;

        for (Collection<DfuRequest> upgrades : upgradeOptions)
        {
            // The first request of each collection supplies the current version and the initial
            // combo choice; an empty collection would make next() throw NoSuchElementException.
            DfuRequest upgrade = upgrades.iterator().next();
            appendCurrentVersion(panel, gbc, upgrade, f);

            final DfuCheckBox dfuCheckBox = new DfuCheckBox(upgrade);
            // Ticking box A unticks its siblings. Each sibling's DESELECTED event then finds A
            // still selected and returns early, so the bootloader rule below runs only when the
            // user unticks the last ticked box.
            dfuCheckBox.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // Dont allow automatic deselections if we dont have advanced user permissions
                    // We'll still allow clicks though, but only an add as a possibility
                    if (dfuCheckBox.isBlFlag() && !applicationChangesAllowed_)
                    {
                        return;
                    }

                    // Exclusively select one of the checkboxes
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        for (DfuCheckBox c : allUpgrades)
                        {
                            if ((c != null) && (!dfuCheckBox.equals(c)))
                            {
                                c.setSelected(false);
                            }
                        }
                    }
                    else if (e.getStateChange() == ItemEvent.DESELECTED)
                    {
                        // Special Case -> Don't allow a deselection without a selection of a different firmware
                        for (DfuCheckBox c : allUpgrades)
                        {
                            if ((c != null) && (!dfuCheckBox.equals(c)) && (c.isSelected()))
                            {
                                return;
                            }
                        }

                        // If we've unselected the bootloader firmware, enforce it.
                        if (dfuCheckBox.getUpgrade().isBootloaderUpgrade())
                        {
                            dfuCheckBox.setSelected(true);
                        }
                    }
                }
            });

            // Choosing another combo item replaces the request held by this checkbox. The combo is
            // greyed out when its only entry is a placeholder.
            DfuComboBox available = new DfuComboBox(dfuCheckBox, upgrades.toArray());
            available.setEnabled(!isOnlyDummyAvailable(upgrades));
            available.setFont(f);
            panel.add(available, gbc);
            gbc.gridx++;

            allUpgrades[tempIndex] = dfuCheckBox;

            // Set the defaults
            if (dfuCheckBox.getUpgrade().getDeviceIdentification().getSoftwarePartNumber() == defaultRequest
                    .getDeviceIdentification().getSoftwarePartNumber())
            {
                if (upgrade.isUpgrade())
                {
                    dfuCheckBox.setSelected(true);
                }

                // In some cases, we don't want to offer some upgrades as default, but they should be allowed if selected
                if (!upgrade.isUpgradeSameVersion() && upgrade.isFirmwareAvailable())
                {
                    anyAvailable = true;
                }
                else
                {
                    dfuCheckBox.setSelected(false);
                    dfuCheckBox.setEnabled(false);
                }
            }
            else
            {
                dfuCheckBox.setSelected(false);
                dfuCheckBox.setEnabled(true);
            }

            // index+tempIndex never collides with another device, because the caller advances
            // index by this device's collection count.
            checkBox_[index + tempIndex] = dfuCheckBox;
            panel.add(checkBox_[index + tempIndex], gbc);
            gbc.gridy++;
            gbc.gridx = 1;

            tempIndex++;
        }

        gbc.gridx = 0;

        return anyAvailable;
    }

    /**
     * Adds a single row from the default collection. A request with no name adds nothing and
     * returns false, leaving checkBox_[index] null; refresh, actionPerformed and itemStateChanged
     * all tolerate null slots.
     */
    private boolean addFixedApplication(DeviceIdentification device, JPanel panel, GridBagConstraints gbc, Font f,
            int index)
    {
        Collection<DfuRequest> upgrades = UpdateQuery.getDefaultDfuCollection(device);
        DfuRequest defaultUpgrade = upgrades.iterator().next();

        // Workaround: Dont show usb in installed devices
        if (defaultUpgrade.getName() == null)
        {
            return false;
        }

        gbc.insets = new Insets(5, 5, 5, 5);

        appendDeviceName(panel, gbc, defaultUpgrade, f);
        appendCurrentVersion(panel, gbc, defaultUpgrade, f);

        boolean anyAvailable = false;
        DfuCheckBox dfuCheckBox = new DfuCheckBox(defaultUpgrade);
        // Routes to the last branch of itemStateChanged, which re-ticks a bootloader upgrade when
        // it is unticked.
        dfuCheckBox.addItemListener(this);
        checkBox_[index] = dfuCheckBox;

        // The tick is set before the availability check so that a missing firmware file overrides
        // it, unticking and disabling the box.
        if (defaultUpgrade.isUpgrade())
        {
            checkBox_[index].setSelected(true);
        }

        if (!defaultUpgrade.isFirmwareAvailable())
        {
            checkBox_[index].setSelected(false);
            checkBox_[index].setEnabled(false);
        }
        else
        {
            anyAvailable = true;
        }

        DfuComboBox available = new DfuComboBox(checkBox_[index], upgrades.toArray());
        available.setEnabled(!isOnlyDummyAvailable(upgrades));
        available.setFont(f);
        panel.add(available, gbc);

        gbc.gridx++;
        // Lands in column 3: gridx runs 0 for the name, 1 for the current version and 2 for the
        // combo, then the increment above.
        panel.add(checkBox_[index], gbc);
        gbc.gridy++;
        gbc.gridx = 0;

        return anyAvailable;
    }

    /**
     * Runs on the Swing event thread through invokeLater. Every outcome, including Cancel and an
     * unreadable file, ends with CLEAR, which rebuilds the panel with a new enabled Import button
     * and empty device list.
     */
    private void handleFileChooser()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                JFileChooser fc = new JFileChooser();
                fc.addChoosableFileFilter(new FileFilter()
                {
                    // Accepts any filename ending in _pkg.bin (e.g. 1000-####_v.v.v.vvv_pkg.bin)
                    private Pattern pattern_ = Pattern.compile("^.*\\_pkg.bin$", Pattern.CASE_INSENSITIVE);

                    @Override
                    public boolean accept(File f)
                    {
                        return (f.isDirectory() || pattern_.matcher(f.getName()).matches());
                    }

                    @Override
                    public String getDescription()
                    {
                        return "Firmware Files (1000-####_v.v.v.vvv_pkg.bin)";
                    }
                });
                int returnVal = fc.showOpenDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    File file = fc.getSelectedFile();

                    // Do not even attempt to copy unless file is readable
                    if (file.canRead())
                    {
                        // The file keeps its own name in the DFU directory. Commons IO copyFile
                        // replaces an existing file of that name.
                        String name = file.getName();

                        try
                        {
                            FileUtils.copyFile(file, new File(DfuManager.getAppDfuDirectory(), name));
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }

                // Called directly instead of going through the property mechanism, so the rebuild
                // happens immediately on this thread.
                propertyChangeProtected(new PropertyChangeEvent(this, CLEAR, "false", "true"));
            }
        });
    }

    /**
     * Creates the DFU directory used as the import destination when it doesn't exist yet.
     */
    private void initUserFirmwareVersionsFile()
    {
        File appDir = new File(DfuManager.getAppDfuDirectory());

        try
        {
            if (!appDir.exists())
            {
                appDir.mkdirs();
            }
        }
        catch (SecurityException e)
        {
        }
    }

    /**
     * Places the prompt at the first cell, then adds the spacer row below it.
     */
    private void appendToPanelInsertDevicePrompt(JPanel panel, GridBagConstraints gbc)
    {
        gbc.insets = new Insets(20, 5, 2, 5);

        gbc.gridx = 0;
        gbc.gridy = 0;

        panel.add(createInsertDevicePane(), gbc);
        appendToPanelBottomFill(panel, gbc);
    }

    /**
     * Row order is the advanced options spanning all four columns, the column headers, the device
     * rows, the buttons, stage and status, the progress bar and the spacer.
     */
    private void appendToPanelDeviceList(JPanel panel, GridBagConstraints gbc)
    {
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = MAX_GRID_WIDTH;

        gbc.insets = new Insets(20, 0, 0, 0);
        panel.add(createDfuOptionsPane(), gbc);
        gbc.insets = new Insets(0, 0, 0, 0);

        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(20, 0, 0, 0);
        panel.add(new JLabel("<html><b><u>Device</u></b></html>"), gbc);

        gbc.gridx++;
        panel.add(new JLabel("<html><b><u>Current</u></b></html>"), gbc);

        gbc.gridx++;
        panel.add(new JLabel("<html><b><u>Available</u></b></html>"), gbc);

        gbc.gridx++;
        panel.add(new JLabel("<html><b><u>Upgrade?</u></b></html>"), gbc);

        gbc.gridy++;
        gbc.gridx = 0;

        // For example, two devices with application changes allowed, one with 3 collections and
        // one with 1, give 2 + (3-1) + (1-1) = 4 slots. This matches the index advances of 3 and 1
        // below.
        int numChecks = devices_.size();

        for (DeviceIdentification device : devices_.values())
        {
            if (this.applicationChangesAllowed_)
            {
                // One checkbox per selectable application type; one per device is already counted above
                numChecks += UpdateQuery.getAllDfuCollections(device).size() - 1;
            }
        }

        checkBox_ = new DfuCheckBox[numChecks];
        int index = 0;
        gbc.insets = new Insets(2, 5, 2, 5);

        boolean anyAvailable = false;
        blPresent_ = false;

        for (DeviceIdentification device : devices_.values())
        {
            // When connected to a loop attached to USB, the usb device may be missing
            // while the usb bootloader is present
            if (device.isUsbBootloader())
            {
                blPresent_ = true;
            }

            // Columns 0 and 1
            Font f = new Font("SansSerif", Font.BOLD, 10);

            if (this.applicationChangesAllowed_)
            {
                // The call comes before || so it always runs; with the operands swapped, rows
                // would stop being added once anyAvailable became true.
                anyAvailable = addChangableApplication(device, panel, gbc, f, index) || anyAvailable;
                // Advance past all application entries of this device
                index += UpdateQuery.getAllDfuCollections(device).size();
            }
            else
            {
                // For each device, offer the choice between the running app firmware and the available dfu options
                anyAvailable = addFixedApplication(device, panel, gbc, f, index) || anyAvailable;
                index++;
            }
        }

        // Use or not the upgrade button
        boolean allowUpgrade = anyAvailable && upgradeAllowed(devices_.values());
        // This is the first enablement, based on availability; later refresh calls also require a
        // ticked box and not being busy.
        upgradeButton_.setEnabled(allowUpgrade || blPresent_);

        // Push buttons and progress fields

        gbc.insets = new Insets(10, 0, 20, 0);
        panel.add(upgradeButton_, gbc);
        // Upgrade sits in column 0 and Import in column 2, each one column wide.
        gbc.gridx += 2;
        panel.add(importButton_, gbc);

        gbc.gridy++;
        gbc.insets = new Insets(2, 5, 2, 5);

        gbc.gridx = 0;
        gbc.gridwidth = 1;
        panel.add(stage_, gbc);

        gbc.gridx = 1;
        gbc.gridwidth = 2;
        // Status and, on the next row, the progress bar span columns 1 and 2. The bar stays hidden
        // until Upgrade is pressed.
        panel.add(status_, gbc);

        gbc.gridy++;
        panel.add(progress_, gbc);
        progress_.setVisible(false);

        appendToPanelBottomFill(panel, gbc);
    }

    /**
     * The spacer takes all spare vertical space with weighty 1.0, so the content stays at the top.
     * The weight carries into no later layout, because updatePanel makes fresh constraints.
     */
    private void appendToPanelBottomFill(JPanel panel, GridBagConstraints gbc)
    {
        JLabel spacer = new JLabel("");

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = MAX_GRID_WIDTH;
        gbc.weighty = 1.0;

        panel.add(spacer, gbc);
    }

    /**
     * Bootloader rows are labelled with the request type, " Bootloader" and the short name in
     * brackets.
     */
    private void appendDeviceName(JPanel panel, GridBagConstraints gbc, DfuRequest dfu, Font f)
    {
        JLabel name = null;

        if (!dfu.isBootloaderUpgrade())
        {
            name = new JLabel(formatDeviceName(dfu.getName()));
        }
        else
        {
            name = new JLabel(formatDeviceName(dfu.getType().toString() + " Bootloader (" + dfu.getShortName() + ")"));
        }

        name.setFont(f);
        name.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(name, gbc);

        gbc.gridx++;
    }

    private void appendCurrentVersion(JPanel panel, GridBagConstraints gbc, DfuRequest dfu, Font f)
    {
        JLabel current = new JLabel(dfu.getCurrentVersion() + " (" + dfu.getShortName() + ")");
        current.setFont(f);
        current.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(current, gbc);

        gbc.gridx++;
    }

    private JPanel createInsertDevicePane()
    {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(new GridBagLayout());

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(15, 20, 15, 20);

        JLabel lbl = new JLabel("<html>"
                + "No devices discovered - please check that:"
                + " <ol>"
                    + "<li>Your device can communicate with the PC</li>"
                + "<li>Your device is powered on and awake</li>"
                + "<li>The correct device is selected under the "
                + "\"Source\" menu</li>"
                + "</ol>" + "</html>");
        Font f = lbl.getFont();
        f = f.deriveFont(f.getStyle() ^ Font.BOLD);
        lbl.setFont(f);
        panel.add(lbl, gbc);

        return panel;
    }

    private JPanel createDfuOptionsPane()
    {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(new GridBagLayout());

        Insets headerInsets = new Insets(5, 5, 5, 5);
        Insets middleInsets = new Insets(0, 5, 0, 5);
        Insets endingInsets = new Insets(0, 5, 5, 5);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = headerInsets;
        gbc.anchor = GridBagConstraints.CENTER;

        JLabel title = new JLabel("<html>"
                + "<u><b>"
                + "Advanced Options"
                + "</b></u>"
                + "</html");
        title.setHorizontalAlignment(SwingConstants.CENTER);

        panel.add(title, gbc);

        gbc.gridy++;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = middleInsets;

        JLabel description = new JLabel("<html><font color=#A10B0B><b>Warning:</b> "
                + "These options can lead to permanent communication loss with the handheld</font>"
                + "<hr>"
                + "</html>");
        panel.add(description, gbc);

        gbc.gridy++;
        panel.add(this.adapterOnlyCheckbox_, gbc);

        gbc.gridy++;
        panel.add(this.applicationChangesCheckbox_, gbc);

        gbc.gridy++;
        gbc.insets = endingInsets;
        panel.add(this.downgradeAllowedCheckbox_, gbc);

        return panel;
    }

    /**
     * Precondition: the name contains '(' after at least one character. The character before the
     * first '(' becomes a line break, so "Foo (X)" yields
     * "<html><center>Foo<br>(X)</center></html>".
     */
    private String formatDeviceName(String deviceName)
    {
        StringBuilder devName = new StringBuilder("<html><center>" + deviceName + "</center></html>");
        int idx = devName.toString().indexOf('(');
        devName.replace(idx - 1, idx, "<br>");
        return devName.toString();
    }

    // Tells whether the collection holds only a single placeholder entry
    // (no firmware available or a "0.0.0.0" version); the selection combo is then greyed out
    private boolean isOnlyDummyAvailable(Collection<DfuRequest> upgradeCollection)
    {
        // More than one entry never counts as a placeholder, and otherwise one entry is expected.
        if (upgradeCollection.size() > 1)
        {
            return false;
        }

        DfuRequest[] upgradeArray = upgradeCollection.toArray(new DfuRequest[0]);
        boolean noFirmware = !upgradeArray[0].isFirmwareAvailable();
        boolean zeroVersion = "0.0.0.0".equals(upgradeArray[0].getUpgradeVersion());

        // Just assuming that it's just one version in the collection to reduce complexity
        return zeroVersion || noFirmware;
    }

    /**
     * Holds the request the paired combo currently selects, and every state change re-runs
     * refresh.
     */
    private class DfuCheckBox extends JCheckBox
    {
        private static final long serialVersionUID = 7953284048128305827L;

        private DfuRequest upgrade_;
        /**
         * Read by the listener in addChangableApplication, where true with application changes off
         * makes the listener ignore events; it starts false.
         */
        private boolean blFlag_ = false;

        DfuCheckBox(DfuRequest upgrade)
        {
            upgrade_ = upgrade;
            setHorizontalAlignment(JCheckBox.CENTER);
            this.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    refresh();
                }
            });
        }

        public DfuRequest getUpgrade()
        {
            return upgrade_;
        }

        public void setUpgrade(DfuRequest upgrade)
        {
            upgrade_ = upgrade;
        }

        public void setBlFlag(boolean flag)
        {
            blFlag_ = flag;
        }

        public boolean isBlFlag()
        {
            return blFlag_;
        }
    }

    /**
     * Each combo is bound to one checkbox at construction. Its items are DfuRequest objects, which
     * the listener casts before storing the choice in the checkbox.
     */
    private class DfuComboBox extends JComboBox<Object>
    {
        private static final long serialVersionUID = -7245184147775197531L;
        private final DfuCheckBox check_;

        DfuComboBox(final DfuCheckBox check, Object[] options)
        {
            super(options);

            check_ = check;
            addActionListener(new ActionListener()
            {
                @SuppressWarnings("unchecked")
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JComboBox<Object> cb = (JComboBox<Object>) e.getSource();
                    DfuRequest upgrade = (DfuRequest) cb.getSelectedItem();

                    check_.setUpgrade(upgrade);
                    refresh();
                }
            });
        }
    }

    /**
     * Upgrade disables both buttons, shows the progress bar and gathers the ticked requests into a
     * TreeSet. The TreeSet orders them by DfuRequest's natural ordering and merges those that
     * compare equal.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (UPGRADE.equals(event.getActionCommand()))
        {
            upgradeButton_.setEnabled(false);
            importButton_.setEnabled(false);
            progress_.setVisible(true);

            TreeSet<DfuRequest> set = new TreeSet<>();

            for (DfuCheckBox dev : checkBox_)
            {
                if ((dev != null) && (dev.isSelected()))
                {
                    set.add(dev.getUpgrade());
                }
            }

            // busy_ is set before publishing, so any refresh triggered during the upgrade keeps
            // both buttons disabled.
            busy_ = true;
            setPropertyIgnoreCache(UPGRADE, set);
        }
        else if (IMPORT.equals(event.getActionCommand()))
        {
            // Re-enabled by the CLEAR rebuild that ends the file dialog.
            importButton_.setEnabled(false);
            handleFileChooser();
        }
    }

    /**
     * The setSelected(true) in the last branch fires a SELECTED event back into this method, which
     * then only ends in refresh.
     */
    @Override
    public void itemStateChanged(ItemEvent e) // Advanced checkbox settings
    {
        Object source = e.getSource();

        // Flag on whether we want to allow to upgrade without a handheld attached
        if (source == this.adapterOnlyCheckbox_)
        {
            this.adapterOnlyUpgradeAllowed_ = (e.getStateChange() == ItemEvent.SELECTED);
        }
        // Flag for whether we want to enable changing the connected device application settings
        else if (source == this.applicationChangesCheckbox_)
        {
            this.applicationChangesAllowed_ = (e.getStateChange() == ItemEvent.SELECTED);
            // Only the application-change option alters the number of rows, so only it rebuilds
            // the layout; the other two options need just the refresh below.
            updatePanel();
        }
        else if (source == this.downgradeAllowedCheckbox_)
        {
            this.downgradeAllowed_ = (e.getStateChange() == ItemEvent.SELECTED);
        }
        else
        {
            // Bootloader upgrades can't be deselected
            for (int i = 0; i < checkBox_.length; i++)
            {
                if ((source == checkBox_[i]) && (e.getStateChange() == ItemEvent.DESELECTED))
                {
                    if (checkBox_[i].getUpgrade().isBootloaderUpgrade())
                    {
                        checkBox_[i].setSelected(true);
                    }
                }
            }
        }

        // Runs for every source, so button enablement follows each option or checkbox change.
        refresh();
    }
}
