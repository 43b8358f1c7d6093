package com.cydezo.cyclone.eventChannelManager;

/**
 * ExtendedTargetInterface is implemented by targets that need additional
 * configuration information beyond the property change events they receive.
 */
public interface ExtendedTargetInterface {
	/**
	 * This is called once during instantiation.
	 *
	 * @param eventChannelManager the manager that instantiated this object.
	 * @param parser the parser that was used to parse the config.
	 */
	void setExtendedTargetProperties(EventChannelManager eventChannelManager, XmlParser parser);
}
