package com.cydezo.megamouth.core;

import com.cydezo.cyclone.driver.DriverUtilities;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.ApplicationControlEvent;
import com.cydezo.cyclone.fsm.DummyState;
import com.cydezo.cyclone.fsm.FsmProcessor;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public abstract class MegamouthTestStation extends FsmProcessor {

	protected class NoImageFoundState extends DummyState {
	}

	public static final String OBJECT_UI_IMAGE = "__objectUiImage__";
	public static final String DEVICE_NAME_PROPERTY = "megamouth.selectedDevice";
	public static final String DEVICE_PROPERTIES_VERSION = "device.properties.version";
	private static final String PROPERTY_PHOTOS_PATH = "cts.path.photos";
	private static final String CONFIGURABLE_OPTIONS = "core.config.properties";

	private static final int LOGFILE_SIZE_LIMIT = 1048576;
	private static final int LOGFILE_COUNT = 50;

	private static Logger log_ = Logger.getLogger(
			MegamouthTestStation.class.getName());

	private final DefaultUI ui_;
	private boolean maintenanceMode_ = false;
	private MaintenanceMode maintenanceFrame_;
	private MegamouthProperties properties_;
	private int lock_ = 0;

	//---------------------------------------------------------------------------

	public MegamouthTestStation() {
		MegamouthProperties properties = getNewProperties();
		// The base property file must be loaded before the prompt setting is read.
		properties.loadDevice(MegamouthProperties.INVALID_DEVICE);

		boolean promptUser = properties.getPropertyBoolean(
				"cts.station.device.prompt", true);

		String deviceName = "";
		if (promptUser) {
			log_.info("Prompting user to select a device.");
			deviceName = properties.loadDevice(null);

			if (deviceName == null) {
				log_.info("User did not select a device - exit application");
				System.exit(0);
			} else if (deviceName.isEmpty()) {
				log_.info("No devices exist, prompt the user to install one.");
				JOptionPane.showMessageDialog(null, properties.getMessage(
						"mm.ui.device.install"), properties.getMessage(
						"mm.ui.installTitle"), JOptionPane.INFORMATION_MESSAGE);
				System.exit(0);
			}

			properties.setProperty(DEVICE_NAME_PROPERTY, deviceName);

			//Attempt to save the selected device name to the configurable
			//options file.
			try {
				final String optionsFileName =
						new File(properties.substitute(CONFIGURABLE_OPTIONS)).
						getAbsolutePath();

				Properties saveProperty = new Properties();
				if (new File(optionsFileName).exists()) {
					saveProperty.load(new FileReader(optionsFileName));
				}
				saveProperty.setProperty(DEVICE_NAME_PROPERTY, deviceName);
				// the station folder is created after this save, so a first start makes it here
				new File(optionsFileName).getParentFile().mkdirs();

				OutputStream out = new FileOutputStream(new File(
						optionsFileName));
				saveProperty.store(out, "Automatically generated.  DO NOT EDIT.");
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

			log(Level.INFO, "Device selected: " + deviceName, null);
		} else {
			//Load the device name from properties.
			properties.loadDevice("configuration");
		}

		// create directories listed in cts.deviceProperty.dirList
		String dirString = properties.substitute("cts.deviceProperty.dirList");
		String[] urlKeyList = dirString.split("\n");
		for (final String urlKey : urlKeyList) {
			final File file = new File(urlKey);
			file.mkdirs();
		}

		ui_ = initializeUi(properties);
		Locale locale = properties.getLocale();

		Logger logger = createLogger(properties, locale);
		fsmInitialize(logger, null);

		properties_ = properties;
		log(Level.INFO, "Basic Information:\n" + getBasicInformation(
				properties_), null);
	}

	private String getBasicInformation(MegamouthProperties properties) {
		StringBuffer buf = new StringBuffer();

		buf.append(properties.getMessage(properties.getProperty(
				"megamouth.ui.version"), getVersion()) + "\n");

		String ver = System.getProperty("java.version");
		String vendor = System.getProperty("java.vendor");
		Object[] javaArgs = { ver, vendor };

		buf.append(properties.getMessage("megamouth.ui.javaVersion",
				javaArgs) + "\n");
		buf.append(properties.getMessage("megamouth.ui.device",
				properties.getProperty(DEVICE_NAME_PROPERTY, "unknown")) + "\n");
		String version = properties.getProperty(
				DEVICE_PROPERTIES_VERSION, "unknown");
		version = version.replaceFirst(
				"^\\s*\\$\\s*Change:\\s*(\\d+)\\s*\\$\\s*$", "$1");
		buf.append(properties.getMessage(DEVICE_PROPERTIES_VERSION, version) +
				"\n");

		return buf.toString();
	}

	protected DefaultUI initializeUi(MegamouthProperties properties) {
		DefaultUI ui = new DefaultUI(properties);

		UserInputHandler hander = new UserInputHandler(this);
		ui.addWindowListener(hander);
		ui.setTitle(properties.getMessage(
				properties.getProperty("megamouth.ui.window.title")));
		ui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		ui.addKeyListener(hander);
		ui.setAboutText(getBasicInformation(properties));

		return ui;
	}

	//---------------------------------------------------------------------------

	private Logger createLogger(MegamouthProperties properties, Locale locale) {
		Logger logger = properties.getLogger();
		logger.setLevel(Level.INFO);

		StatusHandler handler = new StatusHandler(ui_, locale);
		logger.addHandler(handler);

		return logger;
	}

	private boolean addFileLogger(Logger logger,
			MegamouthProperties properties) {
		final String path = properties.getProperty("cts.path.log", "");
		final int maxSize = properties.getPropertyInteger(
				"cts.logger.maxSize", LOGFILE_SIZE_LIMIT);
		final int maxFiles = properties.getPropertyInteger(
				"cts.logger.maxFiles", LOGFILE_COUNT);

		try {
			logger.addHandler(new FileHandler(path + "log.xml", maxSize,
					maxFiles));
			return true;
		} catch (IOException ex) {
			logger.warning("cts.logger.fileInitializeFailure");
			return false;
		}
	}

	//---------------------------------------------------------------------------

	public String getVersion() {
		Package pkg = getClass().getPackage();
		String v = pkg.getImplementationVersion();
		v = v == null ? "unreleased" : v;
		return v;
	}

	//---------------------------------------------------------------------------

	/*
	 * Used to set the state image
	 */
	protected void setImage(FsmStateInterface state, Object qualifier) {
		String stateName = state.getClass().getSimpleName();
		stateName = stateName.replaceFirst("State$", "");

		try {
			ui_.setStateField(getProperties().getMessage(
					"megamouth.state.name." + stateName));
		} catch (MissingResourceException mre) {
			ui_.setStateField(stateName);
		}

		boolean foundStateImage = false;

		String[] fileList = getProperties().getProperty(PROPERTY_PHOTOS_PATH).
				split("\n");
		if (fileList == null) {
			return;
		}
		String filename = null;
		int i = 0;
		for (i = 0; i < fileList.length; i++) {
			filename = fileList[i];
			filename += stateName;
			if (qualifier != null) {
				filename += "_" + qualifier.toString();
			}
			filename += ".jpg";
			filename = DriverUtilities.getUri(getClass(), filename);

			try {
				URL url = new URL(filename);
				url.openStream().close();
				foundStateImage = true;
				break;
			} catch (MalformedURLException e) {
				// We search for the first file that has a valid URL.
			} catch (IOException e) {
				// Probably a missing file. Keep looking.
			}
		}

		if (foundStateImage) {
			ui_.setImage(filename);
		} else {
			if (state instanceof NoImageFoundState) {
				return; // prevent infinite recursion on failure.
			} else {
				setImage(new NoImageFoundState(), null);
			}
		}
	}

	//---------------------------------------------------------------------------

	/**
	 * UI access
	 *
	 * @return the user interface
	 */
	public DefaultUI getUi() {
		return ui_;
	}

	public abstract MaintenancePanelManager getMaintenancePanelManager();

	//---------------------------------------------------------------------------

	/**
	 * Static convenience close method
	 */
	public static void close() {
		DeviceUnderTest.closeTestLog();
	}

	//---------------------------------------------------------------------------

	/**
	 * handle events
	 *
	 * @param event
	 *            to process
	 * @return true to process further
	 */
	@Override
	protected boolean handleEventGlobal(Event event) {
		// Decide if we are locked or not.
		if (event.getType() == Event.EventType.MEGAMOUTH_LOCK_EVENT) {
			if (((MegamouthLockEvent) event).isLock()) {
				lock_++;
			} else if (lock_ > 0) {
				lock_--;
			}
		}

		// The lock_ variable is a count of the number of lock events minus the
		// number of
		// UNMATCHED unlock events.
		if (lock_ > 0) {
			return true;
		}


		// User interaction events
		if (event.getType() == Event.EventType.KEY_EVENT) {
			KeyEvent keyEvent = ((com.cydezo.cyclone.events.KeyEvent) event).
					getEvent();
			if (keyEvent.getID() != KeyEvent.KEY_PRESSED) {
				return true;
			}
			switch (keyEvent.getKeyCode()) {
				case KeyEvent.VK_ESCAPE: {
					fsmStop();
					close();
					ApplicationControlEvent ev =
							new ApplicationControlEvent(ApplicationControlEvent.
									RequestType.EXIT,
											ApplicationControlEvent.RequestCause.NORMAL,
											this);
					sendEvent(ev);
					return false;
				}

				case KeyEvent.VK_D: {
					final ApplicationControlEvent aev =
							new ApplicationControlEvent(ApplicationControlEvent.
									RequestType.SHOW,
											ApplicationControlEvent.RequestCause.NORMAL,
											this);
					ApplicationControlRunnable task =
							new ApplicationControlRunnable() {

								@Override
								public void run() {
									DeviceUnderTest.applicationRestartRequired();
									sendEvent(aev);
								}

								@Override
								public void cancel() {
									getUi().setEnabled(true);
								}
							};

					task.setSource(this);

					// Launch the password dialog.
					JFrame passwordFrame =
							new ProtectedModePasswordFrame(getProperties(),
									"mm.ui.login.debug.title",
									task);
					passwordFrame.pack();
					passwordFrame.setVisible(true);
					return false;
				}

				case KeyEvent.VK_M: {
					startMaintenanceMode();

					break;
				}

				default: {
				}
			}
		}

		return true;
	}

	// ---------------------------------------------------------------------------

	protected void startMaintenanceMode() {
		ApplicationControlRunnable task = new ApplicationControlRunnable() {

			@Override
			public void run() {
				fsmStop();
				close();
				maintenanceFrame_ = new MaintenanceMode(getSource());
				maintenanceFrame_.setVisible(true);
			}

			@Override
			public void cancel() {
				maintenanceMode_ = false;
				log(Level.INFO, "cts.clearStatusWindow", "cts.clear");
				MegamouthTestStation.this.getUi().setEnabled(true);
				attemptTransition(FsmTransition.Reset);
			}
		};
		task.setSource(this);

		// Launch the password dialog
		JFrame passwordFrame =
				new ProtectedModePasswordFrame(getProperties(),
						"mm.ui.login.maintenance.title",
						task);
		passwordFrame.pack();
		passwordFrame.setVisible(true);
		this.getUi().setEnabled(false);
		maintenanceMode_ = true;
	}

	// ---------------------------------------------------------------------------

	public void stopMaintenanceMode() {
		// Send an ApplicationControlEvent with type EXIT
		ApplicationControlEvent aev =
				new ApplicationControlEvent(ApplicationControlEvent.RequestType.
						EXIT,
								ApplicationControlEvent.RequestCause.NORMAL,
								this);
		sendEvent(aev);
	}

	//---------------------------------------------------------------------------

	@Override
	public Object putObject(String objectName, Object obj) {
		if (objectName.equals(OBJECT_UI_IMAGE)) {
			if (obj instanceof String) {
				setImage(getCurrentState(), obj);
			} else if (obj instanceof JComponent) {
				ui_.setImage(obj);
			}

			return null;
		}

		return super.putObject(objectName, obj);
	}

	//---------------------------------------------------------------------------

	@Override
	protected void fsmStart() {
		getUi().setVisible(true);
	}

	//---------------------------------------------------------------------------

	@Override
	protected void fsmStop() {
		getUi().setVisible(false);
	}

	//---------------------------------------------------------------------------

	@Override
	protected void fsmTransition(FsmStateInterface state) {
		setImage(state, null);
	}

	//---------------------------------------------------------------------------

	@Override
	public void push(Event event) {
		// If we're in maintenance mode, forward the event to the maintenance
		// frame.
		if (maintenanceMode_ && maintenanceFrame_ != null) {
			maintenanceFrame_.push(event);
		} else {
			super.push(event);
		}
	}

	@Override
	public MegamouthProperties getProperties() {
		return properties_;
	}

	// Derived classes are required to return their own derived classed properties.
	// Making this an abstract method will force all derived classes to implement
	// their own version of it and to return their own type of object.
	public abstract MegamouthProperties getNewProperties();
}
