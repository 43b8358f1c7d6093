package com.cydezo.cyclone.console;

import com.cydezo.cyclone.driver.JarFileExtractor;
import com.cydezo.cyclone.driver.PropertyLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class controls access to the toolkit.  A password is required
 * to run the toolkit in console-full mode.  Otherwise, the toolkit
 * runs in console-lite mode and the advanced features are disabled.
 */
public class ToolkitPassword {
	private final PropertyLoader properties_;
	private PropertyLoader persistent_;
	private String password_ = "";
	private String username_ = "";
	private String config_ = "";
	private String persistentFilename_ = null;
	private String prefix_ = null;

	/**
	 * Construcst a ToolkitPassword initialized with properties loaded from the
	 * default resource file.
	 * 
	 */
	public ToolkitPassword() {
		properties_ = new PropertyLoader( getClass() );
		properties_.load( "jar:file:!ToolkitConfiguration.properties" );
		initialize();
	}

	/**
	 * Construcst a ToolkitPassword initialized with properties loaded from a
	 * resource file using the class loader.
	 * 
	 * @param c
	 *            the class loader to use to load the resource file.
	 * 
	 * @param filename
	 *            the filename of the resource file containing the properties.
	 *            The filename should be of the form: "jar:file:filename"
	 */
	public ToolkitPassword(Class<?> c, String filename) {
		if (c==null) {
			properties_ = new PropertyLoader( getClass() );
		} else {
			properties_ = new PropertyLoader( c );
		}
		properties_.load( filename );
		initialize();
	}
	private void initialize() {
		persistentFilename_ =
			JarFileExtractor.getAppDataDir("log")+
				properties_.getProperty( "persistent.filename" );
		persistent_ = new PropertyLoader( 
				getClass() );
		persistent_.load( persistentFilename_ );
		prefix_ = properties_.getProperty( "persistent.prefix" );
		username_ = persistent_.getProperty( prefix_+".username", "" );
		password_ = persistent_.getProperty( prefix_+".password", "" );
		String defaultConfig = properties_.getProperty( "select", 
												"basic" ).split(",")[0];
		config_ = persistent_.getProperty( prefix_+".config", defaultConfig );
	}
	/**
	 * Retrieves the value of a property.
	 * 
	 * @param name
	 *            the name of the property to retrieve.
	 * 
	 * @param def
	 *            the default value to use if no value is found.
	 * 
	 * @return the value of the specified property.
	 */
	public String getProperty(String name, String def) {
		return properties_.getProperty( name, def );
	}

	/**
	 * The getConfigurations method retrieves the available user interface
	 * configurations as defined in the "select" property.
	 * 
	 * @return a string array with the names of the available user interface
	 *         configurations.
	 */
	public String[] getConfigurations() {
		String select = getProperty( "select", "" );
		select = select.trim();
		return select.split(",");
	}
	
	/**
	 * Gets the current selected configuration
	 */
	public String getConfiguration() {
		return config_;
	}

	/**
	 * Selects the user interface configuration.
	 * 
	 * @param config
	 *            the name of the configuration to select.
	 * 
	 * @see #getConfigurations
	 */
	public void setConfiguration(String config) {
		config_ = config;
	}

	/**
	 * Sets the username to validate.
	 * 
	 * @param username
	 *            the username to set.
	 */
	public void setUserName(String username) {
		username_ = username;
	}

	/**
	 * Sets the password to validate.
	 * 
	 * @param password
	 *            the password to set.
	 */
	public void setPassword(String password) {
		password_ = password;
	}

	/**
	 * Gets the username held by this object.
	 * 
	 * @return the current set username.
	 */
	public String getUserName() {
		return username_;
	}

	/**
	 * Gets the password held by this object.
	 * 
	 * @return the current set password.
	 */
	public String getPassword() {
		return password_;
	}

	/**
	 * Checks whether the password, as previously set, matches any of the valid
	 * passwords defined for the specified configuration.
	 * 
	 * @param config
	 *            the name of the configuration to check.
	 * 
	 * @return true if the passwords match; false otherwise.
	 */
	public boolean checkPassword(String config) {
		long hash = username_.hashCode();
		try {
			hash += Long.valueOf( password_, 16 );
		} catch (NumberFormatException ex){
			// A non-hex password leaves the hash unchanged.
		}
		hash &= 0xffffffffL;
		String pwdString =
			properties_.getProperty( config + ".password", null );
		if (pwdString == null) {
			return false;
		}
		pwdString = pwdString.trim();
		if (pwdString.isEmpty()) {
			return true;
		}
		String[] pwdList = pwdString.split( "," );
		for (String pwd: pwdList) {
			long pwdInt;
			try {
				pwdInt = Long.valueOf( pwd, 16 );
				pwdInt &= 0xffffffffL;
			} catch (NumberFormatException ex) {
				// Invalid password, skip to next
				continue;
			}
			if (hash == pwdInt) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Generates a password of the specified configuration, associated with the
	 * specified username. Normally, this method should be used only to populate
	 * configuration files.
	 * 
	 * @param config
	 *            the configuration for which to generate a password.
	 * 
	 * @param username
	 *            the username for which to generate a password.
	 * 
	 * @return a string representing a valid password.
	 */
	protected String generatePassword(String config, String username) {
		String pwdString =
			properties_.getProperty( config + ".password", null );
		if (pwdString == null) {
			return null;
		}
		if (pwdString.isEmpty()) {
			return "";
		}
		pwdString = pwdString.split( "," )[0];
		
		long hash = -username.hashCode();
		try {
			hash += Long.valueOf( pwdString, 16 );
		} catch (NumberFormatException ex){
			// A non-hex configured password leaves the hash unchanged.
		}
		hash &= 0xffffffffL;
		return Long.toHexString( hash );
	}

	public void save() {
		username_ = persistent_.setProperty( prefix_+".username", username_ );
		password_ = persistent_.setProperty( prefix_+".password", password_ );
		config_   = persistent_.setProperty( prefix_+".config", config_ );
		try {
			OutputStream out = new FileOutputStream(
					new File( persistentFilename_ ) );
			persistent_.getProperties().store(
					out, "Automatically generated.  DO NOT EDIT." );
			out.close();
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		}
	}
	protected static String generatePasswords(String username) {
		ToolkitPassword toolkit = new ToolkitPassword();
		toolkit.setUserName( username );
		StringBuffer buf = new StringBuffer();
		buf.append( "Passwords for "+username+":\n" );
		for (String config: toolkit.getConfigurations()) {
			buf.append( "   "+config+" => " );
			buf.append( toolkit.generatePassword( 
					config, toolkit.getUserName() ) );
			buf.append( "\n" );
		}
		return buf.toString();
	}
	public static void main(String[] args) {
		if (args.length<=0) {
			return;
		}
		System.out.print(generatePasswords( args[0] ));
	}
}
