/*
 * Application properties for a state machine, with an app-path entry preset at construction,
 * chained file loading, and localized messages from a resource bundle picked by the locale
 * properties. updateLanguage must run before any getMessage call, since the bundle starts out
 * null.
 */
package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.driver.PropertyLoader;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class FsmProperties extends PropertyLoader {

	private static final String PROPERTY_NEXT_FILE = "fsm.nextPropertiesFile";
	private static final String PROPERTY_PREVIOUS_FILE = "fsm.previousPropertiesFile";

	private static final String PROPERTY_PATH_APP = "fsm.path.app";

	private final String resourceBundleName_;

	private ResourceBundle resourceBundle_ = null;

	public FsmProperties(Class<?> parentClass, String resourceBundleName) {
		super(parentClass);
		resourceBundleName_ = resourceBundleName;
		try {
			// Canonical working directory plus a trailing slash; falls back to "./" if resolving
			// the path throws.
			getProperties().setProperty(PROPERTY_PATH_APP, (new File(".")).getCanonicalPath() + "/");
		} catch (IOException ex) {
			getProperties().setProperty(PROPERTY_PATH_APP, "./");
		}
	}

	public void loadRecursive(String source) {
		super.loadRecursive(source, PROPERTY_PREVIOUS_FILE, PROPERTY_NEXT_FILE);
	}

	public Locale getLocale() {
		// Defaults to en/US when locale.language or locale.country is unset.
		return new Locale(getProperties().getProperty("locale.language", "en"), getProperties().getProperty("locale.country", "US"));
	}

	public void updateLanguage() {
		Locale locale = getLocale();
		resourceBundle_ = ResourceBundle.getBundle(resourceBundleName_, locale);
	}

	public String getMessage(String message) {
		return resourceBundle_.getString(message);
	}

	public String getMessage(String message, Object[] args) {
		// Formats the looked-up pattern with MessageFormat, e.g. pattern "Run {0} of {1}" with
		// args {2, 5} gives "Run 2 of 5".
		return (new MessageFormat(getMessage(message))).format(args, new StringBuffer(), null).toString();
	}

	public String getMessage(String message, Object args) {
		return getMessage(message, new Object[] {args });
	}
}
