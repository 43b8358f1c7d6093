package com.cydezo.cyclone.driver;

import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.eventChannelManager.XmlConfig;
import com.cydezo.cyclone.eventChannelManager.XmlParser;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class acts as the main application driver.  It loads
 * the default and user provied configurations, instantiates
 * the EventChannelManager and sets its properties.
 */

public class Driver {
    public static final String BUILD_NUMBER = "@(#)0000000009@";
	private static final String PROPERTY_CONFIG_NAME =
		"driver.config.name";
	private static final String PROPERTY_CONFIG_NAME_DEFAULT =
		"Development";
	private static final String PROPERTY_CONFIG_FILE =
		"driver.config.file";
	private static final String PROPERTY_CONFIG_PROMPT =
		"driver.config.prompt";
	private static final String PROPERTY_FILE =
		"driver.properties";
	private static final String PROPERTY_PROPERTY_PREFIX =
		"driver.property.";
	private static final String PROPERTY_NEXT_FILE =
		"driver.nextPropertiesFile";
	private static final String PROPERTY_PREVIOUS_FILE =
		"driver.previousPropertiesFile";
	private static final String USER_PROPERTY_FILE =
		"driver.config.properties";

	private final Logger log_;
	private final Properties properties_;
	public Driver() {
		PropertyLoader propertyLoader = new PropertyLoader( getClass() );
		propertyLoader.loadRecursive(
			"jar:file:!"+PROPERTY_FILE,
			PROPERTY_PREVIOUS_FILE, PROPERTY_NEXT_FILE );
		properties_ = propertyLoader.getProperties();

		log_ = Logger.getLogger(Driver.class.getName());
		log_.finer("Constructed");
	}
	private void parseArguments(String[] args) {
		// Setup the properties specified on the command line.
		for (int i=0; i<args.length; i++){
			String[] aPair = args[i].split( "=" );
			if (aPair.length != 2) {
				throw new RuntimeException(
						"Invalid command line argument: "+args[i]
					);
			}
			properties_.put( aPair[0].toString(), aPair[1].toString() );
		}
	}
	private XmlParser loadXml() {
		// Create an generate the configuration file.
		String[] uris = properties_.getProperty( PROPERTY_CONFIG_FILE )
			.split( "\n" )
			;
		XmlParser parser = new XmlParser();
		for (int i=0; i<uris.length; i++) {
			String uri= DriverUtilities.getUri( getClass(), uris[i] );
			try {
				parser.load(uri);
			} catch (FileNotFoundException ex) {
				log_.info("loadXml FileNotFoundException: "+uri);
			} catch (IOException ex) {
				log_.warning("loadXml IoException: "+uri);
			} catch (ParserConfigurationException ex) {
				log_.warning("loadXml ParserConfigurationException: "+uri);
			} catch (SAXException ex) {
				log_.warning("loadXml SAXException: "+uri);
			}
		}
		return parser;
	}
	// Prompt the user to select which configuration to use.  Returns false
	// if no configuration was selected.
	private boolean selectConfiguration(XmlParser parser) {
		if (properties_.getProperty( PROPERTY_CONFIG_PROMPT )
				.equalsIgnoreCase( "false" )) {
			// The prompt has been disabled by property.
			return true;
		} else {
			ArrayList<String> configList = new ArrayList<String>(
				parser.getConfigs().keySet()
				);
			Collections.sort( configList );
			Object cfg = JOptionPane.showInputDialog(
				null, "Select a configuration:",
				"Select a configuration",
				JOptionPane.PLAIN_MESSAGE,
				null, configList.toArray(),
				properties_.getProperty(PROPERTY_CONFIG_NAME) );
			if (cfg == null) {
				return false;
			}
			// Store the configuration so that the next time the
			//  application is run, this configuration is used.
			Properties saveProperty = new Properties();
			saveProperty.setProperty( PROPERTY_CONFIG_NAME, cfg.toString() );
			try {
				OutputStream out = new FileOutputStream(
						new File( USER_PROPERTY_FILE ) );
				saveProperty.store(
						out, "Automatically generated.  DO NOT EDIT." );
				out.close();
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
			}

			// Set the property to the selected configuration.
			// This has the effect of making the code below agnostic
			// to whether this was a prompted or stored configuration.
			properties_.setProperty( PROPERTY_CONFIG_NAME, cfg.toString() );
		}
		return true;
	}

	// Creates and configures the EventChannelManager.
	private EventChannelManager instantiate(XmlParser parser) {
		if (!selectConfiguration(parser)) {
			log_.info("Configuration selection canceled.  Exiting the program.");
			System.exit(0);
		}
		String configName = properties_.getProperty(
				PROPERTY_CONFIG_NAME, PROPERTY_CONFIG_NAME_DEFAULT);
		JarFileExtractor.setAppDir(processConfigName(configName));

		reconfigureLogging();

		EventChannelManager mgr = new EventChannelManager(true);
		XmlConfig config = parser.getConfigs().get( configName );
		if (config==null) {
			throw new RuntimeException( "Configuration not found: "+configName );
		}
		mgr.instantiate( config, parser );

		mgr.enableDefaults();
		mgr.start();

		return mgr;
    }
    private String processConfigName(String configName) {
        String[] invalidParts = configName.split("[a-zA-Z0-9_ ]+");
        String processedName = configName;
        for (String part: invalidParts) {
            processedName = processedName.replaceFirst(java.util.regex.Pattern.quote(part), "");
        }
        return processedName;
    }
	private boolean reconfigureLogging() {
        Properties logProperties = new Properties();
        InputStream logPropertiesStream;
        File[] logDir = new File[2];
        try {
            // Load current logging properties
            logPropertiesStream =
                Driver.class.getResourceAsStream("logging.properties");
            logProperties.load(logPropertiesStream);
            logPropertiesStream.close();
        } catch (java.io.IOException ioe) {
            return false;
        }
        String pattern =
            new File(logProperties.getProperty(
                    "java.util.logging.FileHandler.pattern")).getName();

        // Select correct base directory for log files based on settings
        logDir[0] =
            new File(logProperties.getProperty(
                    "java.util.logging.FileHandler.pattern")).getParentFile();
        logDir[1] = new File(JarFileExtractor.getAppDataDir()+File.separator+"log");

        // Select correct propteries file based on settings
        for (File dir: logDir) {
            if (dir == null) {
                continue;
            }
            try {
                if (dir!=null && !dir.exists()){
                    dir.mkdirs();
                }
                // Check writability of directory
                if (dir.canWrite()) {
                    File test = new File(dir,"test.out");
                    test.createNewFile();
                    test.delete();
                }

                // Update current logging properties
                logProperties.setProperty(
                        "java.util.logging.FileHandler.pattern",
                        dir.getAbsolutePath()+File.separator+pattern);
                // Archive correct log properties
                File verifiedLogProperties =
                    new File(dir,"logging.properties");
                verifiedLogProperties.createNewFile();
                OutputStream logPropertiesOut =
                    new FileOutputStream(verifiedLogProperties);
                logProperties.store(
                        logPropertiesOut, "Automatically generated, do not modify");
                logPropertiesOut.close();

                // Read new onfiguration
                logPropertiesStream =
                    new FileInputStream(verifiedLogProperties);
                LogManager.getLogManager().readConfiguration(
                        logPropertiesStream);
                logPropertiesStream.close();

                // There is a race condition in all of that if the
                //   configuration directory disappears after
                //   readConfiguration above.  We are going to ignore it for
                //   now.

                return true;
            } catch (java.io.IOException ex) {
            } catch (java.lang.SecurityException ex) {
            }
        }
        return false;
	}
	// Routes the driver.property.* settings to their components
	// through the EventChannelManager.
	private class Updater implements Runnable{

		private final EventChannelManager mgr_;
		public Updater(EventChannelManager mgr) {
			mgr_ = mgr;
		}
		@Override
		public void run() {
			// Setup properties for each component, according to
			// configuration file.  This is across multiple files
			// to allow inheritance of properties.
			Iterator<Object> it = properties_.keySet().iterator();
			while (it.hasNext()) {
				String argument = it.next().toString();
				if (!argument.startsWith( PROPERTY_PROPERTY_PREFIX )) {
					continue;
				}
				String localArg =
					argument.substring( PROPERTY_PROPERTY_PREFIX.length());
				String[] cmd = localArg.split( "\\." );
				if (cmd.length != 2) {
					log_.warning("Invalid property: "+argument);
					continue;
				}
				String value = properties_.getProperty( argument );
				mgr_.route(new PropertyChangeRoutable(
						mgr_,
						cmd[1], null, value, cmd[0]) );
			}
		}
	}
	public EventChannelManager exec(String[] args) {
		parseArguments(args);
		XmlParser parser = loadXml();
		EventChannelManager mgr = instantiate( parser );
		mgr.execute( new Updater( mgr ) );
		return mgr;
	}
	
	// Calls the driver with command line arguments.
	public static void main(String[] args) {
		DriverUtilities.setLookAndFeel();
		new Driver().exec(args);
	}

}
