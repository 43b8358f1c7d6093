/*
 * Swing control panel that lists configurable FRS records grouped by scope and moves their data
 * between the records, the device, and properties, Intel HEX or calibration XML files. A
 * "permission" property change builds the record array and its views, filtering record types by
 * access level; the record operations act on that array. Device reads and writes handle one record
 * at a time. A button sends a command event for the first enabled record, and each manager
 * response, arriving as an "event" property, advances the shared index recIdx_ and sends the next
 * command. Buttons stay disabled from the click until the operation or chain finishes.
 */
package com.cydezo.dodonpa.frs;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.driver.PropertyLoader;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.fsp.hid.frs.FrsTargetDevice;
import com.cydezo.talon.logxml.CalibrationContainer;
import com.cydezo.talon.logxml.CalibrationFileString;
import com.cydezo.talon.logxml.CalibrationResult;
import com.cydezo.talon.logxml.CalibrationXml;
import com.cydezo.talon.logxml.InvalidCalibrationException;
import com.cydezo.util.memory.IntelHexUtil;
import com.cydezo.util.memory.MemoryBlock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Queue;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FrsControlPanel extends ControlPanel
{

    /**
     * Property name handled in propertyChangeProtected: it blanks every record's status and data
     * and re-enables all buttons, even while a read or write chain still has records left.
     */
    public static final String RESET_UI = "RESET_UI";

    private static final long serialVersionUID = 4588293L;
    private static Logger log_ = Logger.getLogger(FrsControlPanel.class
            .getName());
    /**
     * Folder name and extension passed to DriverUtilities.selectFile for the properties dialogs;
     * the HEX and XML dialogs use the same folder with "hex" and "xml".
     */
    private static final String SUBDIRECTORY = "FrsConfig";
    private static final String FILENAME_EXTENSION = "properties";
    private static final String DISABLE_ALL_CMD = "Disable All";
    private static final String DISABLE_ALL_TIP =
            "Unchecks the enable box on all records.";
    private static final String ENABLE_ALL_CMD = "Enable All";
    private static final String ENABLE_ALL_TIP =
            "Checks the enable box on all records.";
    private static final String OPEN_CMD = "Load (Properties)";
    private static final String OPEN_TIP =
            "Load a *.properties file and load FRS records into the "
                    + "configuration tool.";
    private static final String OPEN_HEX_CMD = "Load (Intel HEX)";
    private static final String OPEN_HEX_TIP =
            "Load a *.hex file and load FRS records into the "
                    + "configuration tool.";
    private static final String OPEN_XML_CMD = "Load (XML)";
    private static final String OPEN_XML_TIP =
            "Load a *.xml file to use as the specified SCD "
                    + "configuration record.";
    private static final String SAVE_CMD = "Save (Properties)";
    private static final String SAVE_TIP =
            "Save the FRS records in the configurator to a properties file.";
    private static final String SAVE_HEX_CMD = "Save (Intel HEX)";
    private static final String SAVE_HEX_TIP =
            "Save the FRS records in the configurator to an Intel HEX file.";
    private static final String SAVE_XML_CMD = "Save (XML)";
    private static final String SAVE_XML_TIP =
            "Save the specified calibration record to a Contoso XML file.";
    private static final String UPLOAD_CMD = "Read from Device";
    private static final String UPLOAD_TIP =
            "Read FRS records from the device and load them into the "
                    + "configuration tool.";
    private static final String DOWNLOAD_CMD = "Write to Device";
    private static final String DOWNLOAD_TIP =
            "Write FRS records from the configuration tool to the device.";
    /**
     * Shown before a device write only when permission_ is NONE or ADVANCED; other levels write
     * without asking.
     */
    private static final String DOWNLOAD_STERN_WARNING =
            "Are you sure? If you click OK, the configuration records on your device will be permanently modified.\n"
                    + "It is strongly recommended that you upload a backup copy of these configuration records before modification to make it easier to restore the device to its original state.";
    /**
     * Choices in headerSelector_. Only HEADER_STANDARD sets headerIsStandard_, and that flag picks
     * the four-byte record header layout both when saving and when loading Intel HEX.
     */
    private static final String HEADER_STANDARD = "Standard FRS Header";
    private static final String HEADER_TYPE_2 = "Type 2 FRS Header";
    private static final Color BORDER_COLOR = new Color(0, 100, 215);

    /**
     * Starting values match the first entry of each combo box, because a JComboBox fires no item
     * event for its initial selection.
     */
    private FrsTargetDevice targetDevice_ = FrsTargetDevice.LOOP;
    private boolean headerIsStandard_ = true;
    private FrsRecordType scdTarget_ = FrsRecordType.SCD_ACTIVE;

    private final JPanel configPanel_;
    private final JPanel devicePanel_;
    private final JPanel hardwarePanel_;
    private final JPanel productPanel_;

    private final JComboBox<?> targetSelector_;
    private final JComboBox<?> headerSelector_;
    private final JComboBox<?> scdSelector_;
    private final JButton buttonDisable_;
    private final JButton buttonEnable_;
    private final JButton buttonOpen_;
    private final JButton buttonSave_;
    private final JButton buttonsOpenHex_;
    private final JButton buttonSaveHex_;
    private final JButton buttonOpenXml_;
    private final JButton buttonSaveXml_;
    private final JButton buttonUpload_;
    private final JButton buttonDownload_;

    /**
     * Records shown in the panel, in device, hardware, product scope order. populateRecords
     * rebuilds it on each permission change, and it holds nothing before the first one.
     */
    private FrsConfigurableRecord[] frsRecordSet_;
    /**
     * Shared cursor into frsRecordSet_. The read and write chains keep the index of the record
     * awaiting a response here, and pushLocal writes that response into the same slot. The enable
     * and disable loops use it as their counter, so each entry point resets it to 0 first.
     */
    private int recIdx_;
    /**
     * Last command event sent; each send builds a new one.
     */
    private FrsManagerCommandEvent frsCmd_;
    private FrsRecordType[] recTypes_;
    /**
     * Types left out of frsRecordSet_: EXTERNAL_IMAGE always, plus every type whose access level
     * ranks above permission_.
     */
    private HashSet<FrsRecordType> recTypesRejected_;
    /**
     * Access level from the last permission property. Levels are compared by enum ordinal, so
     * their declaration order decides which record types each level can see.
     */
    private FrsRecordTypeAccess permission_ = FrsRecordTypeAccess.NONE;

    /**
     * Takes the item from both the DESELECTED and SELECTED events. JComboBox fires the deselection
     * of the old item first, so the field ends on the new choice.
     */
    private class TargetSelectorListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent item) {
          targetDevice_ = (FrsTargetDevice) item.getItem();
      }
    }

    /**
     * Any item other than HEADER_STANDARD, which here can only be HEADER_TYPE_2, selects the type
     * 2 layout.
     */
    private class HeaderSelectorListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent item) {
          headerIsStandard_ =
                  HEADER_STANDARD.equals(item.getItem()) ? true : false;
      }
    }

    /**
     * Sets which record type the XML load and save act on; the combo box offers only SCD_ACTIVE.
     */
    private class ScdSelectorListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent item) {
          scdTarget_ = (FrsRecordType) item.getItem();
      }
    }

    /**
     * One handler serves every button and dispatches on the action command. JButton takes that
     * command from its label, so the label constants double as command names.
     */
    private class ButtonActionListener implements ActionListener {
      @Override
        public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();

            // Temporarily disable all buttons until the operation completes
            buttonsOff();

            // File operations run synchronously and re-enable the buttons right away. A cancelled
            // dialog (a null or empty name) skips the operation but still re-enables them.
            if (cmd.equals(OPEN_CMD)) {
                String filename = DriverUtilities.selectFile(true,
                        SUBDIRECTORY, FILENAME_EXTENSION, "");
                if ((filename != null) && (!filename.isEmpty())) {
                    openRecords(new File(filename));
                }
                buttonsOn();
            } else if (cmd.equals(SAVE_CMD)) {
                String filename = DriverUtilities.selectFile(false,
                        SUBDIRECTORY, FILENAME_EXTENSION, null);
                if ((filename != null) && (!filename.isEmpty())) {
                    saveRecords(new File(filename));
                }
                buttonsOn();
            } else if (cmd.equals(OPEN_HEX_CMD)) {
                String filename = DriverUtilities.selectFile(true,
                        SUBDIRECTORY, "hex", "");
                if ((filename != null) && (!filename.isEmpty())) {
                    openHexRecords(new File(filename));
                }
                buttonsOn();
            } else if (cmd.equals(SAVE_HEX_CMD)) {
                String filename = DriverUtilities.selectFile(false,
                        SUBDIRECTORY, "hex", null);
                if ((filename != null) && (!filename.isEmpty())) {
                    saveHexRecords(new File(filename));
                }
                buttonsOn();
            } else if (cmd.equals(UPLOAD_CMD)) {
                // Device reads do not re-enable the buttons here; handleUpload does that once no
                // enabled record is left and the chain of responses is done.
                recIdx_ = 0;
                handleUpload();
            } else if (cmd.equals(DOWNLOAD_CMD)) {
                recIdx_ = 0;
                // Only the NONE and ADVANCED levels get the confirmation. Cancelling must
                // re-enable the buttons because no chain starts.
                if ((permission_ == FrsRecordTypeAccess.NONE)
                        || (permission_ == FrsRecordTypeAccess.ADVANCED)) {
                    int retVal =
                            JOptionPane.showConfirmDialog(null,
                                    DOWNLOAD_STERN_WARNING, "Warning",
                                    JOptionPane.OK_CANCEL_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                    if (retVal == JOptionPane.OK_OPTION) {
                        handleDownload();
                    } else {
                        buttonsOn();
                    }
                } else {
                    handleDownload();
                }
            } else if (cmd.equals(DISABLE_ALL_CMD)) {
                // handleDisableAll walks from recIdx_ to the end, so the index is reset first to
                // cover every record.
                recIdx_ = 0;
                handleDisableAll();
                buttonsOn();
            } else if (cmd.equals(ENABLE_ALL_CMD)) {
                recIdx_ = 0;
                handleEnableAll();
                buttonsOn();
            } else if (cmd.equals(OPEN_XML_CMD)) {
                String filename = DriverUtilities.selectFile(true,
                        SUBDIRECTORY, "xml", "");
                if ((filename != null) && (!filename.isEmpty())) {
                    openXmlRecords(new File(filename));
                }
                buttonsOn();
            } else if (cmd.equals(SAVE_XML_CMD)) {
                String filename = DriverUtilities.selectFile(false,
                        SUBDIRECTORY, "xml", null);
                if ((filename != null) && (!filename.isEmpty())) {
                    saveXmlRecords(new File(filename));
                }
                buttonsOn();
            }
        }
    }

    /**
     * Builds the fixed controls only; record views appear later, when a permission property
     * triggers populateRecords.
     */
    public FrsControlPanel()
    {
      setAutomaticPropertyCreation(false);

        // Overall layout
        configPanel_ = getConfigPanel();
        LayoutManager layout = new BoxLayout(configPanel_, BoxLayout.Y_AXIS);
        configPanel_.setLayout(layout);

        // Device, Hardware and Product panels
        devicePanel_ = new JPanel();
        hardwarePanel_ = new JPanel();
        productPanel_ = new JPanel();

        // Blue color outlines for each section
        devicePanel_.setBorder(BorderFactory.createTitledBorder(null,
                "Device Scope Records", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, BORDER_COLOR));
        hardwarePanel_.setBorder(BorderFactory.createTitledBorder(null,
                "Hardware Scope Records", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, BORDER_COLOR));
        productPanel_.setBorder(BorderFactory.createTitledBorder(null,
                "Product Scope Records", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, BORDER_COLOR));
        devicePanel_.setLayout(new BoxLayout(devicePanel_, BoxLayout.Y_AXIS));
        hardwarePanel_.setLayout(new BoxLayout(hardwarePanel_,
                BoxLayout.Y_AXIS));
        productPanel_.setLayout(new BoxLayout(productPanel_, BoxLayout.Y_AXIS));

        // Input selectors
        targetSelector_ =
                new JComboBox<Object>(new Object[] { FrsTargetDevice.LOOP,
                        FrsTargetDevice.DONGLE });
        headerSelector_ =
                new JComboBox<Object>(new Object[] { HEADER_STANDARD,
                        HEADER_TYPE_2 });
        scdSelector_ =
                new JComboBox<Object>(new Object[] { FrsRecordType.SCD_ACTIVE });

        // Buttons
        buttonDisable_ = new JButton(DISABLE_ALL_CMD);
        buttonEnable_ = new JButton(ENABLE_ALL_CMD);
        buttonOpen_ = new JButton(OPEN_CMD);
        buttonSave_ = new JButton(SAVE_CMD);
        buttonsOpenHex_ = new JButton(OPEN_HEX_CMD);
        buttonSaveHex_ = new JButton(SAVE_HEX_CMD);
        buttonOpenXml_ = new JButton(OPEN_XML_CMD);
        buttonSaveXml_ = new JButton(SAVE_XML_CMD);
        buttonUpload_ = new JButton(UPLOAD_CMD);
        buttonDownload_ = new JButton(DOWNLOAD_CMD);

        // Tooltips
        buttonDisable_.setToolTipText(DISABLE_ALL_TIP);
        buttonEnable_.setToolTipText(ENABLE_ALL_TIP);
        buttonOpen_.setToolTipText(OPEN_TIP);
        buttonSave_.setToolTipText(SAVE_TIP);
        buttonsOpenHex_.setToolTipText(OPEN_HEX_TIP);
        buttonSaveHex_.setToolTipText(SAVE_HEX_TIP);
        buttonOpenXml_.setToolTipText(OPEN_XML_TIP);
        buttonSaveXml_.setToolTipText(SAVE_XML_TIP);
        buttonUpload_.setToolTipText(UPLOAD_TIP);
        buttonDownload_.setToolTipText(DOWNLOAD_TIP);

        // Listeners
        ButtonActionListener bal = new ButtonActionListener();
        buttonDisable_.addActionListener(bal);
        buttonEnable_.addActionListener(bal);
        buttonOpen_.addActionListener(bal);
        buttonSave_.addActionListener(bal);
        buttonsOpenHex_.addActionListener(bal);
        buttonSaveHex_.addActionListener(bal);
        buttonOpenXml_.addActionListener(bal);
        buttonSaveXml_.addActionListener(bal);
        buttonUpload_.addActionListener(bal);
        buttonDownload_.addActionListener(bal);
        targetSelector_.addItemListener(new TargetSelectorListener());
        headerSelector_.addItemListener(new HeaderSelectorListener());
        scdSelector_.addItemListener(new ScdSelectorListener());

        // Extra panel
        JPanel extra = getExtraPanel();
        extra.setBorder(BorderFactory.createTitledBorder(""));
        extra.setLayout(new BorderLayout());
        JPanel extraCenter = new JPanel();
        // Five rows of three cells, filled row by row below: enable/disable/blank,
        // read/write/target, properties load/save/blank, HEX load/save/header, XML load/save/SCD
        // selector. The blank labels keep each selector in the third column.
        extraCenter.setLayout(new GridLayout(5, 3, 10, 10));
        // The east and west spacers each take their preferred 200-pixel width in the BorderLayout,
        // which narrows the centre grid of buttons.
        JPanel spacerWest = new JPanel();
        spacerWest.setMaximumSize(new Dimension(400, 0));
        spacerWest.setMinimumSize(new Dimension(0, 0));
        spacerWest.setPreferredSize(new Dimension(200, 0));
        JPanel spacerEast = new JPanel();
        spacerEast.setMaximumSize(new Dimension(400, 0));
        spacerEast.setMinimumSize(new Dimension(0, 0));
        spacerEast.setPreferredSize(new Dimension(200, 0));
        extra.add(spacerWest, BorderLayout.WEST);
        extra.add(extraCenter, BorderLayout.CENTER);
        extra.add(spacerEast, BorderLayout.EAST);
        extraCenter.add(buttonEnable_);
        extraCenter.add(buttonDisable_);
        extraCenter.add(new JLabel(""));
        extraCenter.add(buttonUpload_);
        extraCenter.add(buttonDownload_);
        extraCenter.add(targetSelector_);
        extraCenter.add(buttonOpen_);
        extraCenter.add(buttonSave_);
        extraCenter.add(new JLabel(""));
        extraCenter.add(buttonsOpenHex_);
        extraCenter.add(buttonSaveHex_);
        extraCenter.add(headerSelector_);
        extraCenter.add(buttonOpenXml_);
        extraCenter.add(buttonSaveXml_);
        extraCenter.add(scdSelector_);

        // Set button states
        buttonsOff();
        buttonsOn();

    }

    /**
     * Creates the accepted records of the given scope and adds their views
     * to the panel.
     */
  private int addRecordsToPanel(int index, FrsRecordTypeScope scope, JPanel p) {
      // Walks all types and keeps those in the requested scope that are not rejected. Each new
      // record goes into the next free slot, and the slot after the last one is returned, so
      // consecutive calls fill frsRecordSet_ one after another. Example: with index 3 and two
      // matching types, slots 3 and 4 are filled and 5 is returned.
      for (int i = 0; i < recTypes_.length; i++) {
          if ((!recTypesRejected_.contains(recTypes_[i]))
                  && (recTypes_[i].getScope() == scope)) {
              frsRecordSet_[index] = FrsRecordFactory.create(recTypes_[i]);
              p.add(frsRecordSet_[index].createView());
              index++;
          }
        }
        return index;
    }

  /**
   * Skips disabled records, then asks the manager to read the current one. The response comes back
   * through pushLocal, which advances recIdx_ and calls this method again. Once the index passes
   * the end, the chain is over and the buttons come back on. Example: with records [enabled,
   * disabled, enabled], reads go to 0 and 2, and the third call re-enables the buttons.
   */
  private void handleUpload() {
      while ((recIdx_ < frsRecordSet_.length)
              && (!frsRecordSet_[recIdx_].isEnabled())) {
            recIdx_++;
        }
        if (recIdx_ < frsRecordSet_.length) {
            frsRecordSet_[recIdx_].setStatus("Reading");
            frsCmd_ =
                    new FrsManagerCommandEvent(targetDevice_,
                            frsRecordSet_[recIdx_].getRecordType());
            // The source tag lets pushLocal ignore manager responses to commands sent by others.
            frsCmd_.setSource(FrsManagerCommandSource.FRS_CONFIGURATOR);
            sendEvent(frsCmd_);
        } else {
            buttonsOn();
        }
    }

    /**
     * Same chain as handleUpload, but the command carries the whole record so that its data is
     * written; only enabled records are sent.
     */
    private void handleDownload() {
      while ((recIdx_ < frsRecordSet_.length)
              && (!frsRecordSet_[recIdx_].isEnabled())) {
            recIdx_++;
        }
        if (recIdx_ < frsRecordSet_.length) {
            frsRecordSet_[recIdx_].setStatus("Writing");
            frsCmd_ =
                    new FrsManagerCommandEvent(targetDevice_,
                            frsRecordSet_[recIdx_]);
            frsCmd_.setSource(FrsManagerCommandSource.FRS_CONFIGURATOR);
            sendEvent(frsCmd_);
        } else {
            buttonsOn();
        }
    }

    /**
     * Runs from the current recIdx_, which the caller sets to 0, and leaves it at the array
     * length.
     */
    private void handleDisableAll() {
        while (recIdx_ < frsRecordSet_.length) {
            frsRecordSet_[recIdx_].setEnable(false);
            recIdx_++;
        }
    }

    private void handleEnableAll() {
        while (recIdx_ < frsRecordSet_.length) {
            frsRecordSet_[recIdx_].setEnable(true);
            recIdx_++;
        }
    }

    /**
     * Handles manager responses routed from the "event" property. Only responses tagged
     * FRS_CONFIGURATOR are used, and each is taken as the answer for the record at recIdx_. This
     * relies on a single command being outstanding at a time.
     */
    private void pushLocal(Event evt) {
        switch (evt.getType()) {
        case FRS_MANAGER_RSP:
            FrsManagerResponseEvent rsp =
                    (FrsManagerResponseEvent) evt;
            if (rsp.getSource() == FrsManagerCommandSource.FRS_CONFIGURATOR) {
                if (rsp.getAction() == FrsManagerResponseEvent.Action.READ) {
                    // The status text is shown for every outcome; a successful read also copies
                    // the returned record data in.
                    frsRecordSet_[recIdx_]
                            .setStatus(rsp.getStatus().toString());
                    switch (rsp.getStatus()) {
                    case SUCCESS:
                        frsRecordSet_[recIdx_].setRecordData(rsp
                                .getRecord());
                        break;
                    case UNRECOGNIZED_FRS_TYPE:
                        // A type the device does not recognise is disabled, so later writes and
                        // file saves skip it.
                        frsRecordSet_[recIdx_].setEnable(false);
                        break;
                    default:
                        break;
                    }
                    // Advancing before calling handleUpload moves the chain past the answered
                    // record; without it the same record would be read again.
                    recIdx_++;
                    handleUpload();
                } else if (rsp.getAction() == FrsManagerResponseEvent.Action.WRITE) {
                    frsRecordSet_[recIdx_]
                            .setStatus(rsp.getStatus().toString());
                    // As with reads, advancing first makes handleDownload continue with the next
                    // enabled record.
                    recIdx_++;
                    handleDownload();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * protected version of propertyChange.
     * 
     * @param evt
     *            event for the property change.
     */
    @Override
  public boolean propertyChangeProtected(PropertyChangeEvent evt) {
        // A permission change rebuilds the record set from scratch through the factory, so the new
        // records replace the old ones, together with their data and enable flags.
        if (evt.getPropertyName().equals("permission")) {
            String value = (String) evt.getNewValue();
            permission_ = FrsRecordTypeAccess.valueOf(value);
            clearRecords();
            populateRecords();
            return true;
        } else if (evt.getPropertyName().equals("event")) {
            pushLocal((Event) evt.getNewValue());
            return true;
        } else if (evt.getPropertyName().equals(RESET_UI)) {
          for (int ind = 0; ind < frsRecordSet_.length; ++ind) {
            if (frsRecordSet_[ind] != null) {
              frsRecordSet_[ind].setStatus("");
              frsRecordSet_[ind].setData(new int[] {});
            }
          }
          buttonsOn();
          return true;
        } else {
          return super.propertyChangeProtected(evt);
        }
    }

    /**
     * Sends an event by setting the "event" property.
     * 
     * @param ev
     *            the event to be sent
     */
    private void sendEvent(Event ev)
    {
        setPropertyIgnoreCache("event", ev);
    }

    /**
     * Disable all buttons
     */
    private void buttonsOff()
    {
        buttonOpen_.setEnabled(false);
        buttonSave_.setEnabled(false);
        buttonsOpenHex_.setEnabled(false);
        buttonSaveHex_.setEnabled(false);
        buttonOpenXml_.setEnabled(false);
        buttonSaveXml_.setEnabled(false);
        buttonUpload_.setEnabled(false);
        buttonDownload_.setEnabled(false);
        buttonEnable_.setEnabled(false);
        buttonDisable_.setEnabled(false);
    }

    /**
     * Enable all buttons
     */
    private void buttonsOn()
    {
        buttonOpen_.setEnabled(true);
        buttonSave_.setEnabled(true);
        buttonsOpenHex_.setEnabled(true);
        buttonSaveHex_.setEnabled(true);
        buttonOpenXml_.setEnabled(true);
        buttonSaveXml_.setEnabled(true);
        buttonUpload_.setEnabled(true);
        buttonDownload_.setEnabled(true);
        buttonEnable_.setEnabled(true);
        buttonDisable_.setEnabled(true);
    }

    /**
     * Convert record to property list
     * 
     * @param file
     *            named destination for record information
     */
    private void saveRecords(File file)
    {
        PrintWriter outStream = null;
        try
        {
            // A file that cannot be opened is logged, and nothing is written.
            outStream = new PrintWriter(new FileOutputStream(file));
        } catch (FileNotFoundException e)
        {
            log_.warning("Unable to save records: " + e.toString());
            return;
        }
        int i;
        // Only enabled records are written, one toProperty line each.
        for (i = 0; i < frsRecordSet_.length; i++)
        {
            if (frsRecordSet_[i].isEnabled())
            {
                outStream.println(frsRecordSet_[i].toProperty());
            }
        }
        outStream.close();
    }

    /**
     * Convert record to Intel HEX data
     * 
     * @param file
     *            named destination for record information
     */
  private void saveHexRecords(File file) {
      // All enabled records, headers included, are packed into one 65536-byte buffer;
      // ByteBuffer.put throws BufferOverflowException if they need more.
      ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);

      for (int i = 0; i < frsRecordSet_.length; i++) {
          if (frsRecordSet_[i].isEnabled()) {
              byte[] type = frsRecordSet_[i].getRecordType().toByte();
              byte[] value = frsRecordSet_[i].getDataByte();
              byte[] length = new byte[2];

              // Standard header: two type bytes, then a little-endian 16-bit length in 32-bit
              // words that also counts the header word. Example: 8 data bytes give length 3,
              // written as 03 00 after the type bytes.
              if (headerIsStandard_) {
                  int lengthInt = ((value != null) ? (value.length / 4 + 1)
                          : 1);
                  length[0] = (byte) (lengthInt & 0xff);
                  length[1] = (byte) ((lengthInt & 0xff00) >> 8);
                  buffer.put(type);
                  buffer.put(length);
              } else {
                  // The type 2 header puts the length between the two type bytes and counts data
                  // words only. Example: 8 data bytes give type[0], 02, 00, type[1].
                  int lengthInt = (value != null) ? (value.length / 4) : 0;
                  length[0] = (byte) (lengthInt & 0xff);
                  length[1] = (byte) ((lengthInt & 0xff00) >> 8);
                  buffer.put(type[0]);
                  buffer.put(length);
                  buffer.put(type[1]);
              }

              // A record with no data still gets its header, with length 1 in the standard layout
              // or 0 in type 2.
              if (value != null) {
                  buffer.put(value);
              }
          }
      }

      // Only the bytes actually written are copied out, into a single memory block starting at
      // address 0.
      byte[] rawHex = new byte[buffer.position()];
      buffer.rewind();
      buffer.get(rawHex, 0, rawHex.length);

      MemoryBlock[] hex = new MemoryBlock[1];
      hex[0] = new MemoryBlock(rawHex, 0, "FRS Records");

      IntelHexUtil.saveIntelHexFile(file.getAbsolutePath(), hex);
  }

    private void saveXmlRecords(File file) {

        // Takes the data of the record whose type equals scdTarget_. If there is no such record,
        // or it has no data, the method returns without writing a file.
        byte[] scdValue = null;
        for (int i = 0; i < frsRecordSet_.length; i++) {
            if (frsRecordSet_[i].getRecordType() == scdTarget_) {
                scdValue = frsRecordSet_[i].getDataByte();
        }
        }
        if (scdValue == null) {
            return;
        }

        // Builds a comma-separated list of the data bytes in their stored order, flushing four
        // bytes at a time. Each byte is written as lowercase hex without zero padding. Example:
        // bytes 01 AB 00 10 become "1,ab,0,10".
        String scdString = "";
        int cnt = 0;
        int num = 0;
        for (int i = 0; i < scdValue.length; i++) {
            if (cnt == 4) {
                scdString += Integer.toHexString((num >> 24) & 0xFF) + ",";
                scdString += Integer.toHexString((num >> 16) & 0xFF) + ",";
                scdString += Integer.toHexString((num >> 8) & 0xFF) + ",";
                scdString += Integer.toHexString((num >> 0) & 0xFF) + ",";
                cnt = 0;
                num = 0;
            }
            byte cur2Bytes = scdValue[i];
            cur2Bytes =
                    (byte) ((cur2Bytes & 0xFF) | ((cur2Bytes - cur2Bytes) & 0xFF) >> 4);
            num |= (cur2Bytes & 0xFF) << (8 * (3 - cnt));
            cnt++;
        }
        // The last group is written without a trailing comma. A byte count that is zero or not a
        // multiple of 4 leaves cnt short of 4, and then nothing is saved. Example: 5 bytes flush
        // one group in the loop and end with cnt 1.
        if (cnt == 4) {
            scdString += Integer.toHexString((num >> 24) & 0xFF) + ",";
            scdString += Integer.toHexString((num >> 16) & 0xFF) + ",";
            scdString += Integer.toHexString((num >> 8) & 0xFF) + ",";
            scdString += Integer.toHexString((num >> 0) & 0xFF);
        }
        else {
            scdString = null;
        }

        if (scdString == null)
        {
            return;
        }

        // A string rejected by setCalibrationFile ends the save without a file.
        CalibrationResult result = new CalibrationResult();
        try
        {
            result.setCalibrationFile(scdString);
        } catch (InvalidCalibrationException ice)
        {
            return;
        }
        try
        {
            CalibrationContainer container = new CalibrationContainer();
            container.setCalibrationResult(result);
            container.save(file.getAbsolutePath());
        } catch (SAXException e)
        {
        } catch (IOException e)
        {
        }
    }

    /**
     * Convert property list to record
     * 
     * @param file
     *            named source of record information
     */
    private void openRecords(File file)
    {
        // Each record looks up its own entries in the loaded properties. Records whose entries are
        // found are enabled and the rest are disabled, so the enabled set follows the file.
        PropertyLoader props = new PropertyLoader(this.getClass());
        try
        {
            // A read failure is logged and leaves every record as it was.
            props.load(file.getCanonicalPath());
        } catch (IOException e)
        {
            log_.warning("Unable to open records: " + e.toString());
            return;
        }
        for (int i = 0; i < frsRecordSet_.length; i++)
        {
            try
            {
                frsRecordSet_[i].fromProperty(props);
                frsRecordSet_[i].setEnable(true);
            } catch (FrsPropertyNotFound e)
            {
                frsRecordSet_[i].setEnable(false);
            }
        }
    }

    /**
     * Convert Intel HEX data to record
     * 
     * @param file
     *            named source of records encoded in Intel HEX
     */
  private void openHexRecords(File file) {

      // Disable all records initially; only records found in the file get
      // enabled.
      for (int i = 0; i < frsRecordSet_.length; i++) {
          frsRecordSet_[i].setEnable(false);
      }

      // Each memory block is scanned as a run of records, each made of a four-byte header followed
      // by its data.
      Queue<MemoryBlock> frsMemory =
              IntelHexUtil.loadIntelHexFile(file.getAbsolutePath(), false);

      for (MemoryBlock block : frsMemory) {
          byte[] bytes = block.getData();

          // index moves from record to record; fewer than 4 remaining bytes cannot hold a header,
          // so parsing of the block stops there.
          for (int index = 0; index < bytes.length;) {
              if (bytes.length - index < 4) {
                  break;
              }

              byte header0 = bytes[index + 0];
              byte header1 = bytes[index + 1];
              byte header2 = bytes[index + 2];
              byte header3 = bytes[index + 3];

              // These stay 0 and null when no type matches; the length check then passes, and the
              // type check further down stops the block.
              int lengthBytes = 0;
              FrsRecordType type = null;
              // The header is matched against every known type. In the standard layout the type is
              // bytes 0-1 and the length is bytes 2-3; in type 2 the type is bytes 0 and 3 and the
              // length is bytes 1-2. Both lengths are little-endian.
              FrsRecordType[] allRecordTypes = FrsRecordType.values();
              for (FrsRecordType allType : allRecordTypes) {
                  byte[] typeBytes = allType.toByte();

                  if (headerIsStandard_) {
                      if ((typeBytes[0] == header0)
                              && (typeBytes[1] == header1)) {
                          type = allType;
                          lengthBytes = ((header2 & 0xff) << 0)
                                  + ((header3 & 0xff) << 8);
                          // The standard length counts 32-bit words including the header word, so
                          // the data bytes are words*4-4. Example: length 3 gives 8 data bytes.
                          lengthBytes *= 4;
                          lengthBytes -= 4;
                          break;
                      }

                  } else {
                      if ((typeBytes[0] == header0)
                              && (typeBytes[1] == header3)) {
                          type = allType;
                          lengthBytes = ((header1 & 0xff) << 0)
                                  + ((header2 & 0xff) << 8);
                          // The type 2 length counts data words only. Example: length 2 gives 8
                          // data bytes.
                          lengthBytes *= 4;
                          lengthBytes -= 0;
                          break;
                      }
                  }
              }

              // No negative, non-word-aligned or past-the-block length reaches the array allocation
              // below; a standard header whose length field is 0 gives -4 and ends parsing of this
              // block.
              if ((lengthBytes < 0) || (lengthBytes % 4 != 0)
                      || (lengthBytes > bytes.length - index - 4)) {
                  break;
              }

              // The data words are little-endian.
              int[] frsData = new int[lengthBytes / 4];
              // Example: bytes 78 56 34 12 after the header become the word 0x12345678.
              for (int i = 0; i < lengthBytes; i += 4) {
                  frsData[i / 4] =
                          ((bytes[index + 4 + i] & 0xff) << 0)
                                  + ((bytes[index + 5 + i] & 0xff) << 8)
                                  + ((bytes[index + 6 + i] & 0xff) << 16)
                                  + ((bytes[index + 7 + i] & 0xff) << 24);
              }

              // A known type updates only the records present in frsRecordSet_; a type rejected at
              // the current permission level is skipped over and ignored.
              if (type != null) {
                  for (int i = 0; i < frsRecordSet_.length; i++) {
                      if (frsRecordSet_[i].getRecordType() == type) {
                          frsRecordSet_[i].setData(frsData);
                          frsRecordSet_[i].setEnable(true);
                      }
                  }
              } else {
                  // Unknown record header: stop parsing this block
                  break;
              }

              // Moves past the header and the data to the next record. Example: 8 data bytes move
              // index by 12.
              index += lengthBytes + 4;
          }
      }
  }

    private void openXmlRecords(File file) {
        // Skip files that are not readable or are empty
        if (!file.isFile() || !file.exists() || !file.canRead()
                || file.length() == 0) {
            return;
        }
        byte[] scdData;
        CalibrationResult result = null;
        try {

            // A null result, or any read or parse exception, ends the load and leaves the records
            // unchanged; exceptions are logged at info level.
            result = CalibrationXml.loadCalibration(file.getAbsolutePath());

            if (result == null) {
                return;
            }

            String calibrationFile = result.getCalibrationFile();
            scdData = CalibrationFileString.getBytes(calibrationFile);
        } catch (IOException e) {
            log_.info(e.getMessage());
            return;
        } catch (SAXException e) {
            log_.info(e.getMessage());
            return;
        } catch (ParserConfigurationException e) {
            log_.info(e.getMessage());
            return;
        }

        // Packs each four bytes little-endian into one word; bytes past the last multiple of 4 are
        // dropped. Example: bytes 10 00 AB 01 give 0x01AB0010.
        int cnt = 0;
        int num = 0;
        int[] scdDataInt = new int[scdData.length / 4];
        for (int i = 0; i < scdData.length; i++) {
            num |= (scdData[i] & 0xFF) << (8 * cnt);
            cnt++;
            if (cnt == 4) {
                scdDataInt[i / 4] = num;
                cnt = 0;
                num = 0;
            }
        }

        // Only the record of the selected SCD type gets the data and is enabled; unlike the HEX
        // load, other records keep their state.
        for (int i = 0; i < frsRecordSet_.length; i++) {
            if (frsRecordSet_[i].getRecordType() == scdTarget_) {
                frsRecordSet_[i].setData(scdDataInt);
                frsRecordSet_[i].setEnable(true);
    }
        }
    }

    private void clearRecords() {
        // Clear all record panels
        devicePanel_.removeAll();
        hardwarePanel_.removeAll();
        productPanel_.removeAll();
    }

    private void populateRecords() {
        recTypes_ = FrsRecordType.values();
        recTypesRejected_ = new HashSet<FrsRecordType>();
        recTypesRejected_.add(FrsRecordType.EXTERNAL_IMAGE);
        for (FrsRecordType rt : recTypes_) {
            // Ordinal comparison: a type is kept only when its access level is at or below
            // permission_.
            if (rt.getAccess().ordinal() > permission_.ordinal()) {
                recTypesRejected_.add(rt);
            }
        }
        // Sized to the number of kept types; the three addRecordsToPanel calls below fill it in
        // device, hardware, product order.
        frsRecordSet_ =
                new FrsConfigurableRecord[recTypes_.length
                        - recTypesRejected_.size()];
        int index = 0;

        index = addRecordsToPanel(index, FrsRecordTypeScope.DEVICE,
                devicePanel_);
        index = addRecordsToPanel(index, FrsRecordTypeScope.HARDWARE,
                hardwarePanel_);
        index = addRecordsToPanel(index, FrsRecordTypeScope.PRODUCT,
                productPanel_);

        // Scope panels that received no records are not added to the layout.
        Component[] comps = devicePanel_.getComponents();
        if (comps.length != 0) {
            configPanel_.add(devicePanel_);
        }
        comps = hardwarePanel_.getComponents();
        if (comps.length != 0) {
            configPanel_.add(hardwarePanel_);
        }
        comps = productPanel_.getComponents();
        if (comps.length != 0) {
            configPanel_.add(productPanel_);
        }
        // At NONE and ADVANCED the XML buttons and SCD selector are hidden; invokeLater runs that
        // change on the Swing event thread.
        if ((permission_ == FrsRecordTypeAccess.NONE)
                || (permission_ == FrsRecordTypeAccess.ADVANCED)) {
            SwingUtilities.invokeLater(new Runnable() {
              @Override
                public void run() {
                    // Hide the XML buttons and the SCD record selector
                    buttonOpenXml_.setVisible(false);
                    buttonSaveXml_.setVisible(false);
                    scdSelector_.setVisible(false);
                }
            });
        }
    }
}
