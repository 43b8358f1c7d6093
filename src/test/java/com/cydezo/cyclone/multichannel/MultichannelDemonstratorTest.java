/*
 * Starts Driver with the Device Access configuration and checks that routing logXml=true to the
 * Multichannel Demonstrator enables both XmlSensorLogger child groups. Each group is polled until
 * enabled or until about ten seconds pass.
 */
package com.cydezo.cyclone.multichannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.driver.Driver;
import com.cydezo.cyclone.eventChannelManager.EventChannelGroup;
import com.cydezo.cyclone.eventChannelManager.EventChannelManager;
import com.cydezo.cyclone.router.PropertyChangeRoutable;
import com.cydezo.fsp.jfreespaceAccess.EventRecorder;

import java.util.List;

import org.junit.Test;

/**
 * The demonstrator's logXml property travels downstream as the XML logger's Enable.
 */
public class MultichannelDemonstratorTest {

	@Test
	public void logXmlEnablesTheXmlLoggerOfEveryChild() throws Exception {
		EventChannelManager mgr = new Driver().exec(new String[] {
				"driver.config.prompt=false", "driver.config.name=Device Access" });
		try {
			List<EventChannelGroup> loggers = EventRecorder.childGroups("XmlSensorLogger");
			// Two loggers are expected, so the loop below can only pass by checking both.
			assertEquals(2, loggers.size());
			mgr.route(new PropertyChangeRoutable(this, "logXml", null, "true", "Multichannel Demonstrator"));
			for (EventChannelGroup logger : loggers) {
				// Up to 100 waits of 100 ms give each logger about ten seconds to become enabled,
				// since the change does not take effect at once.
				for (int i = 0; i < 100 && !logger.isEnabled(); i++) {
					Thread.sleep(100);
				}
				assertTrue(logger.isEnabled());
			}
		} finally {
			// The manager is closed even when an assertion fails.
			mgr.close(false);
		}
	}
}
