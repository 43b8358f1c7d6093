/*
 * Swing panel that lists discovered devices, lets the user pick a target application and a
 * firmware package for the selected device, and reports upgrade progress. Discovery and upgrade
 * events arrive as property changes in propertyChangeProtected, which keeps devices_ current and
 * rebuilds the panel through updateContentPanel. The device, target and version combo boxes
 * cascade, with each selection refilling the next one through DfuQuery. An upgrade starts only
 * after the confirmation box is ticked and Upgrade is pressed. That locks the UI and sets
 * upgrading_, which holds off rebuilds until a DONE event unlocks it, empties the device map and
 * rebuilds. Import copies a chosen package file into the application DFU directory.
 */
package com.cydezo.dodonpa.newDfu;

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
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;

/**
 * Acts as its own ActionListener for the three combo boxes and two buttons, and as its own
 * ItemListener for the confirmation box; both handlers tell sources apart by object identity.
 */
public class DfuManagerUi extends ControlPanel implements ActionListener, ItemListener
{
	/**
	 * Property names handled in propertyChangeProtected: ADD carries a DeviceIdentification, and
	 * TICK ages every known device by one step.
	 */
	public static final String DISCOVERY_ADD = "ADD";
	public static final String DISCOVERY_TICK = "TICK";
	public static final String DISCOVERY_FILTER = "FILTER";
	
	/**
	 * REQUEST_UPGRADE is sent out with the selected DfuRequest; the rest are received: PROGRESS
	 * with an Integer, STATUS with a String, ERROR with a message object, and DONE to end the
	 * upgrade.
	 */
	public static final String REQUEST_UPGRADE = "UPGRADE";
	public static final String UPGRAGE_DONE = "DONE";
	public static final String UPGRADE_ERROR = "ERROR";
	public static final String UPGRADE_PROGRESS = "PROGRESS";
	public static final String UPGRADE_STATUS = "STATUS";
	
	private static final long serialVersionUID = 5333507412596787220L;
	
	/**
	 * The static header labels are shared by every instance of this panel.
	 */
	private static final JLabel LBL_CUR_DEV = new JLabel("<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><u>Current Device</u></b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</html>");
	private static final JLabel LBL_CUR_VER = new JLabel("<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><u>Current Version</u></b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</html>");
	private static final JLabel LBL_UPG_DEV = new JLabel("<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><u>Upgrade Device</u></b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</html>");
	private static final JLabel LBL_UPG_VER = new JLabel("<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><u>Upgrade Version</u></b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</html>");
	private static final JLabel LBL_PROGRESS = new JLabel("Progress:");

	private JPanel contentPanel_;
	private JPanel insertDevicePanel_;
	/**
	 * Shared grid position for the add helpers: each helper advances gridx along a row, and
	 * advanceToNextUiRow moves to column 0 of the next row.
	 */
	private GridBagConstraints gbc_;
	/**
	 * Replaced with a new combo box on each rebuild that finds devices, so this listener is
	 * attached to each new instance.
	 */
	private JComboBox<DfuDevice> curDevList_;
	private final JLabel curVerDisp_;
	private JComboBox<DfuDevice> upgDevList_;
	private JComboBox<DfuRequest> upgVerList_;
	private JProgressBar progress_;
	private JLabel status_;
	private JCheckBox upgCnfm_;
	private JButton upgBttn_;
	private JButton impBttn_;
	
	/**
	 * The request that Upgrade will send; it is null when no version is selectable.
	 */
	private DfuRequest selectedDfu_;
	/**
	 * True from pressing Upgrade until a DONE event; while it is set, updateContentPanel leaves
	 * the panel untouched.
	 */
	private boolean upgrading_ = false;
	/**
	 * Devices keyed by their identification string; insertion order sets the order of the
	 * current-device combo box.
	 */
	private LinkedHashMap<String,DfuDevice>devices_ = new LinkedHashMap<String,DfuDevice>();
	
	public DfuManagerUi()
	{
		// Content pane.
		contentPanel_ = getExtraPanel();
		contentPanel_.setLayout(new GridBagLayout());
		initializeGbc();
		insertDevicePanel_ = createInsertDevicePrompt();
		
		// Current device UI components
		curDevList_ = new JComboBox<DfuDevice>(new DfuDevice[]{});
		
		curVerDisp_ = new JLabel("");
		
		// Upgrade device/version UI components
		upgDevList_ = new JComboBox<DfuDevice>(new DfuDevice[]{});
		
		upgVerList_ = new JComboBox<DfuRequest>(new DfuRequest[]{});
		
		// Status elements
		status_ = new JLabel("");
		progress_ = new JProgressBar();
		
		// Confirmation/upgrade/import buttons
		upgCnfm_ = new JCheckBox("Upgrade? ");
		upgCnfm_.setHorizontalTextPosition(JCheckBox.LEADING);
		// Ticking this box is the only way the Upgrade button becomes enabled; see
		// itemStateChanged.
		upgCnfm_.addItemListener(this);
		upgBttn_ = new JButton("Upgrade");
		upgBttn_.addActionListener(this);
		upgBttn_.setEnabled(false);
		impBttn_ = new JButton("Import");
		impBttn_.addActionListener(this);
		
		// Populate content panel
		updateContentPanel();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Selecting a current device refreshes its version text and then refills the target and
		// version lists.
		if (e.getSource() == curDevList_)
		{
			updateCurrentVersionDisplay();
			populateUpgradeDeviceList();
		}
		else if (e.getSource() == upgDevList_)
		{
			populateUpgradeVersionList();
		}
		else if (e.getSource() == upgVerList_)
		{
			setCurrentDfuRequest();
		}
		else if (e.getSource() == upgBttn_)
		{
			// Shows the progress and status row, disables every control and sets upgrading_, then
			// passes the chosen request on under REQUEST_UPGRADE; progress, status and completion
			// come back as property changes.
			showDfuStatusElements(true);
			curVerDisp_.setText("Upgrading");
			lockUi(true);
			setPropertyIgnoreCache(REQUEST_UPGRADE, selectedDfu_);
		}
		else if (e.getSource() == impBttn_)
		{
			handleFileChooser();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == upgCnfm_)
		{
			// Unticking the box disables the button again.
			upgBttn_.setEnabled(upgCnfm_.isSelected());
		}
	}

	@Override
	protected boolean propertyChangeProtected(PropertyChangeEvent propEvt)
	{
		// Device discovered, add to list
		if (DfuManagerUi.DISCOVERY_ADD.equals(propEvt.getPropertyName()))
		{
			// A new device enters the map with a count of three and triggers a rebuild; a device
			// already in the map only has its count reset, so the panel is not rebuilt.
			DeviceIdentification id = (DeviceIdentification) propEvt.getNewValue();
			DfuDevice dfuDev = new DfuDevice(id);
			String strId = id.toString();
			if (!devices_.containsKey(strId))
			{
				devices_.put(strId, dfuDev);
				updateContentPanel();
			}
			// Device is already here? Reset decay
			else
			{
				devices_.get(strId).resetTick();
			}
		}
		// Device re-discovered or lost, update decay
		else if (DfuManagerUi.DISCOVERY_TICK.equals(propEvt.getPropertyName()))
		{
			// Loop through devices and remove from list if time is up
			ArrayList<String> removeDeviceList = new ArrayList<String>();
			// Every TICK lowers every device's count by one, and a device that reaches zero is
			// removed. For example, ADD sets 3, then three TICKs give 2, 1 and 0, and the device
			// is dropped; an ADD after the second TICK puts it back to 3.
			for (String strId : devices_.keySet())
			{
				// Decay tick
				devices_.get(strId).decreaseTick();
				
				if (devices_.get(strId).zeroTick())
				{
					removeDeviceList.add(strId);
				}
			}
			// Removal happens after the loop because removing keys while iterating keySet would
			// throw ConcurrentModificationException.
			for (String strId : removeDeviceList)
			{
				devices_.remove(strId);
			}
			// Don't update if nothing has changed
			if (removeDeviceList.size() != 0)
			{
				updateContentPanel();
			}
		}
		// DFU progress should be updated
		else if (propEvt.getPropertyName().equals(DfuManagerUi.UPGRADE_PROGRESS))
		{
			// Values outside 0 to 100, such as the -1 set when the status row is built, hide the
			// percentage text.
			int value = (Integer)propEvt.getNewValue();
			progress_.setValue(value);
			progress_.setStringPainted(0 <= value && value <= 100);
		}
		// DFU status should be updated
		else if (propEvt.getPropertyName().equals(DfuManagerUi.UPGRADE_STATUS))
		{
			status_.setText((String)propEvt.getNewValue());
		}
		// DFU error occurred
		else if (propEvt.getPropertyName().equals(DfuManagerUi.UPGRADE_ERROR))
		{
			// The dialog is modal and has no parent component.
			JOptionPane.showMessageDialog(null, propEvt.getNewValue(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// DFU is complete
		else if (propEvt.getPropertyName().equals(DfuManagerUi.UPGRAGE_DONE))
		{
			// Unlocking clears upgrading_ first, so the rebuild below is not skipped; because the
			// map is emptied, the panel shows the insert prompt until devices are discovered
			// again.
			showDfuStatusElements(false);
			lockUi(false);
			// If an upgrade has succeeded, dump the current dev reps.
			devices_.clear();
			updateContentPanel();
		}
		// Fallthrough
		else
		{
			// Unrecognised property names go to the base class, and its answer is returned;
			// handled names return false.
			return super.propertyChangeProtected(propEvt);
		}
		return false;
	}
	
	private void updateContentPanel()
	{
		// The panel is left as is while an upgrade runs; DONE rebuilds it.
		if (upgrading_)
		{
			return;
		}
		contentPanel_.removeAll();
		
		// Get and set device/dfu information, show a prompt to insert a device if no devices are found
		if(!populateCurrentDeviceList())
		{
			showInsertDevicePrompt();
			return;
		}
		
		addDfuLabels();
		
		addDfuDeviceSelections();
		
		addDfuButtons();
		
		addDfuStatusElements();
		
		// validate lays out the newly added components, and repaint redraws them.
		contentPanel_.validate();
		contentPanel_.repaint();
		
	}
	
	private boolean populateCurrentDeviceList()
	{
		// Update current device list with HashMap values
		DfuDevice[] devicesAvailable = devices_.values().toArray(new DfuDevice[]{});
		// No devices? Then don't populate
		if(devicesAvailable.length == 0)
		{
			return false;
		}
		// A fresh combo box selects the first device in the map; the confirmation box is cleared
		// on every rebuild.
		curDevList_ = new JComboBox<DfuDevice>(devicesAvailable);
		curDevList_.setEnabled(true);
		curDevList_.addActionListener(this);
		upgCnfm_.setSelected(false);
		
		// Update current version display and set up upgrade device list
		updateCurrentVersionDisplay();
		populateUpgradeDeviceList();
		
		return true;
	}
	
	private void updateCurrentVersionDisplay()
	{
		// Set Current Version display based on selected current device
		DfuDevice curDev = (DfuDevice)curDevList_.getSelectedItem();
		if (!curDev.id_.getSoftwareVersion().equals("0.0.0") )
		{
			curVerDisp_.setText(curDev.id_.getSoftwareVersion()+"."+curDev.id_.getSoftwareBuildNumber());
		}
		else if (curDev.id_.isUsbBootloader() || curDev.id_.isImBootloader())
		{
			curVerDisp_.setText("Build #" + curDev.id_.getSoftwareBuildNumber());
		}
		// This shouldn't happen - if it does the device isn't supported
		else
		{
			curVerDisp_.setText("Not Valid");
		}
	}
	
	private void populateUpgradeDeviceList()
	{
		DfuDevice curDev = (DfuDevice) curDevList_.getSelectedItem();
		// The listener is removed before clearing and refilling, because selection changes during
		// the refill would fire actionPerformed and start the cascade again partway through.
		upgDevList_.removeActionListener(this);
		upgDevList_.removeAllItems();
		DeviceIdentification[] appList = DfuQuery.getPreferredApplicationList(curDev.id_);
		for (DeviceIdentification dev : appList)
		{
			upgDevList_.addItem(new DfuDevice(dev));
		}
		
		// With a single target there is nothing to choose, so the box stays disabled and no
		// listener is re-attached.
		if (upgDevList_.getItemCount() == 1)
		{
			upgDevList_.setEnabled(false);
		}
		else
		{
			upgDevList_.addActionListener(this);
			upgDevList_.setEnabled(true);
		}
		
		// The version list is rebuilt for whichever target is now selected, which is the first one
		// after a refill.
		populateUpgradeVersionList();
	}
	
	private void populateUpgradeVersionList()
	{
		DfuDevice dev = (DfuDevice)upgDevList_.getSelectedItem();
		
		// Add upgrade versions dynamically
		upgVerList_.removeActionListener(this);
		upgVerList_.removeAllItems();
		Collection<DfuRequest> upgrades = DfuQuery.getAvailableDfu(dev.id_);
		for (DfuRequest req : upgrades)
		{
			upgVerList_.addItem(req);
		}
		
		// When no packages are found for this target, the list stays disabled, and
		// setCurrentDfuRequest then disables the confirmation box too.
		if (upgVerList_.getItemCount() == 0)
		{
			upgVerList_.setEnabled(false);
		}
		else
		{
			upgVerList_.addActionListener(this);
			upgVerList_.setEnabled(true);
		}
		
		setCurrentDfuRequest();
	}
	
	private void setCurrentDfuRequest()
	{
		DfuRequest dfu = (DfuRequest)upgVerList_.getSelectedItem();
		
		if (dfu == null)
		{
			this.selectedDfu_ = null;
			upgCnfm_.setSelected(false);
			upgCnfm_.setEnabled(false);
		}
		else
		{
			selectedDfu_ = (DfuRequest)upgVerList_.getSelectedItem();
			DfuDevice curDev = (DfuDevice) curDevList_.getSelectedItem();
			// a bit of a hack
			if (curDev.id_.isImBootloader() || curDev.id_.isUsbBootloader())
			{
				this.selectedDfu_.setIsBootloaderUpgrade(true);
			}
			// Enabling the box does not tick it, so the user must still confirm.
			upgCnfm_.setEnabled(true);
		}
	}
	
	private void addDfuLabels()
	{
		// Add Headers
		contentPanel_.add(LBL_CUR_DEV);
		// The headers fill columns 0 to 3 of the current row.
		gbc_.gridx++;
		contentPanel_.add(LBL_CUR_VER);
		gbc_.gridx++;
		contentPanel_.add(LBL_UPG_DEV);
		gbc_.gridx++;
		contentPanel_.add(LBL_UPG_VER);
		
		advanceToNextUiRow();
	}
	
	private void addDfuDeviceSelections()
	{
		// Add Devices for upgrading
		contentPanel_.add(curDevList_, gbc_);
		gbc_.gridx++;
		contentPanel_.add(curVerDisp_, gbc_);
		gbc_.gridx++;
		contentPanel_.add(upgDevList_, gbc_);
		gbc_.gridx++;
		contentPanel_.add(upgVerList_, gbc_);
		
		advanceToNextUiRow();
	}
	
	private void addDfuButtons()
	{
		// Add upgrade button
		contentPanel_.add(upgCnfm_, gbc_);
		gbc_.gridx++;
		contentPanel_.add(upgBttn_, gbc_);
		gbc_.gridx++;
		contentPanel_.add(impBttn_, gbc_);
		
		advanceToNextUiRow();
	}
	
	private void addDfuStatusElements()
	{
		// Status and Progress
		contentPanel_.add(LBL_PROGRESS, gbc_);
		gbc_.gridx++;
		// The progress bar spans two columns; gridwidth then goes back to 1 so later components
		// take a single cell.
		gbc_.gridwidth = 2;
		contentPanel_.add(progress_, gbc_);
		gbc_.gridwidth = 1;

		// The status row is built hidden, and showDfuStatusElements reveals it when an upgrade
		// starts.
		LBL_PROGRESS.setVisible(false);
		progress_.setVisible(false);
		progress_.setValue(-1);
		progress_.setStringPainted(false);
		
		advanceToNextUiRow();
		// The status label starts in column 1, under the progress bar.
		gbc_.gridx++;
		gbc_.gridwidth = 2;
		contentPanel_.add(status_, gbc_);
		gbc_.gridwidth = 1;
		status_.setVisible(false);
		
		advanceToNextUiRow();
	}
	
	private void advanceToNextUiRow()
	{
		gbc_.gridy++;
		gbc_.gridx = 0;
	}
	
	private void initializeGbc()
	{
		gbc_ = new GridBagConstraints();
		gbc_.insets = new Insets(5,5,5,5);
		gbc_.gridy = 0;
		gbc_.gridx = 0;
	}
	
	private void showInsertDevicePrompt()
	{
		// Listeners are removed first so that emptying the boxes triggers no cascade over empty
		// lists.
		curDevList_.removeActionListener(this);
		upgDevList_.removeActionListener(this);
		upgVerList_.removeActionListener(this);
		
		curDevList_.removeAllItems();
		upgDevList_.removeAllItems();
		upgVerList_.removeAllItems();
		upgCnfm_.setSelected(false);
		
		// The prompt is placed at whatever grid position gbc_ currently holds.
		contentPanel_.add(insertDevicePanel_, gbc_);
		contentPanel_.validate();
		contentPanel_.repaint();
	}
	
	private JPanel createInsertDevicePrompt()
	{
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(15,20,15,20);
		JLabel lbl = new JLabel("<html>No devices discovered - please check that:"
				+ " <ol>"
				+ "<li>Your device can communicate with the PC</li>"
				+ "<li>Your device is powered on and awake</li>"
				+ "<li>The correct device is selected under the \"Source\" menu</li>"
				+ "</ol></html>");
		Font f = lbl.getFont();
		// XOR toggles the bold bit, so a plain default font becomes bold and a bold one becomes
		// plain.
		f = f.deriveFont(f.getStyle() ^ Font.BOLD);
		lbl.setFont(f);
		panel.add(lbl, gbc);
		
		return panel;
	}
	
	
	private void showDfuStatusElements(boolean state)
	{
		if (state)
		{
			LBL_PROGRESS.setVisible(true);
			progress_.setVisible(true);
			status_.setVisible(true);
		}
		else
		{
			LBL_PROGRESS.setVisible(false);
			progress_.setVisible(false);
			status_.setVisible(false);
			// The text is cleared on hide so the next upgrade starts with no stale message.
			status_.setText("");
		}
	}
	
	private void lockUi(boolean state)
	{
		upgrading_ = state;
		if (state)
		{
			curDevList_.setEnabled(false);
			upgDevList_.setEnabled(false);
			upgVerList_.setEnabled(false);
			upgCnfm_.setEnabled(false);
			upgBttn_.setEnabled(false);
			impBttn_.setEnabled(false);
		}
		else
		{
			curDevList_.setEnabled(true);
			upgDevList_.setEnabled(true);
			upgVerList_.setEnabled(true);
			// Unlocking leaves Upgrade disabled; the confirmation box is cleared and must be
			// ticked again.
			upgCnfm_.setEnabled(true);
			upgCnfm_.setSelected(false);
			impBttn_.setEnabled(true);
		}
	}
	
	/**
	 * Combo box entry that wraps an identification and displays its DfuQuery name; it carries a
	 * decay count that each ADD resets to three and each TICK lowers by one.
	 */
	private class DfuDevice
	{
		private DeviceIdentification id_;
		private int tick_;
		private String displayName_;
		
		DfuDevice(DeviceIdentification id)
		{
			id_ = id;
			tick_ = 3;
			displayName_ = DfuQuery.getDfuDeviceName(id_);
		}
		
		@Override
		public String toString()
		{
			return displayName_;
		}
		
		public void decreaseTick()
		{
			tick_--;
		}
		
		public void resetTick()
		{
			tick_ = 3;
		}
		
		public boolean zeroTick()
		{
			return tick_ == 0;
		}
	}

	private void handleFileChooser()
	{
		// The chooser is run later on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				final JFileChooser fc = new JFileChooser();
				fc.addChoosableFileFilter(new FileFilter()
				{
					// Directories are accepted so the user can browse into them; files must have
					// names ending in _pkg.bin, ignoring case.
					private Pattern pattern_ = Pattern.compile("^.*\\_pkg.bin$", Pattern.CASE_INSENSITIVE);
					public boolean accept(File f)
					{
						return f.isDirectory() || pattern_.matcher(f.getName()).matches();
					}

					public String getDescription()
					{
						return "Firmware Files (1000-####_v.v.v.vvv_pkg.bin)";
					}
				});
				
				int returnVal = fc.showOpenDialog(null);
		        if (returnVal == JFileChooser.APPROVE_OPTION)
		        {
		            File file = fc.getSelectedFile();
		            if (file.canRead())
		            {
		            	String name = file.getName();
		            	try
						{
							// The file keeps its name and goes into the directory that DfuQuery
							// also stores as path.app.
							FileUtils.copyFile(file, new File(DfuManager.getAppDfuDirectory(),name));
						}
						catch(IOException e)
						{
							// TODO: Something better here?
						}
		            }
		        }
		        // Whether or not a file was chosen or copied, the DONE handling runs next: it
		        // unlocks the UI, empties the device map and rebuilds the panel.
		        propertyChangeProtected(new PropertyChangeEvent(this, DfuManagerUi.UPGRAGE_DONE, "false", "true"));
			}
		});
	}
}
