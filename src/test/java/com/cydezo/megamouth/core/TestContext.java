package com.cydezo.megamouth.core;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Test helper: a state machine context with the station's message bundle, an object store and no
 * event channel.
 */
public class TestContext implements FsmContextInterface {
	/**
	 * The properties carry the station's message bundle named by CoreProperties.
	 */
	private final FsmProperties properties_ = new FsmProperties(getClass(), CoreProperties.RESOURCE_BUNDLE_NAME);
	private final Map<String, Object> objects_ = new HashMap<String, Object>();

	/**
	 * Creates the context with an empty device collection.
	 */
	public TestContext() {
		properties_.updateLanguage();
		// Stored under the name the states use to look it up; every new context starts with an
		// empty collection.
		putObject(DeviceUnderTestCollection.NAME, new DeviceUnderTestCollection());
	}

	@Override
	public FsmProperties getProperties() {
		return properties_;
	}

	@Override
	public Object putObject(String objectName, Object obj) {
		return objects_.put(objectName, obj);
	}

	@Override
	public Object getObject(String objectName) {
		return objects_.get(objectName);
	}

	/**
	 * Log messages are dropped.
	 */
	@Override
	public void log(Level level, String messageId, Object... params) {
	}

	@Override
	public void log(Level level, String messageId, Object content) {
	}

	@Override
	public boolean sendEvent(Event event) {
		// There is no channel, so every event is refused.
		return false;
	}
}
