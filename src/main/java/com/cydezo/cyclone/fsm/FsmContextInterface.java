/*
 * Services a state receives from its machine: shared properties, a named object store, message-id
 * logging and outbound event sending.
 */
package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;

import java.util.logging.Level;

public interface FsmContextInterface {

	FsmProperties getProperties();

	Object putObject(String objectName, Object obj);

	Object getObject(String objectName);

	void log(Level level, String messageId, Object... params);

	void log(Level level, String messageId, Object content);

	boolean sendEvent(Event event);
}
