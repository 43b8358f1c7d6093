/*
 * Links a VirtualObjectProcessor to a consumer that records everything pushed to it, then checks
 * the last pushed event. That event must be the "Resolution" property whose selected value is the
 * display mode matching the screen bounds, which also covers screens that list no 32-bit 60 Hz
 * mode. The test also checks that user-frame position reports are among the desired events.
 */
package com.cydezo.motionStudio.virtualObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lwjgl.opengl.DisplayMode;

/**
 * The window target of the virtual object: the display modes it offers at link, also where no
 * 32-bit 60 Hz mode is listed (Xvfb), and the user-frame reports it takes.
 */
public class VirtualObjectProcessorTest {

	@Test
	public void linkOffersTheScreenSizedModeAndUserFrameReportsAreTaken() {
		final List<Event> sent = new ArrayList<Event>();
		VirtualObjectProcessor processor = new VirtualObjectProcessor();
		processor.link(new PushConsumer() {
			public Event.EventType[] getEventsDesired() {
				return null;
			}

			public void push(Event event) {
				sent.add(event);
			}

			public void link(PushConsumer consumer) {
			}

			public void unlink() {
			}

			public void propertyChange(PropertyChangeEvent evt) {
			}
		});
		// The resolution property is expected to be the last event pushed during link.
		PropertyChangeEvent resolution = ((PropertyChangeRoutable)sent.get(sent.size() - 1)).getEvent();
		Rectangle screen = VirtualObject.getScreenBounds();
		assertEquals("Resolution", resolution.getPropertyName());
		// parsePropertyValue takes the selected entry out of the combo box text, which must match
		// a mode of the screen's width and height.
		assertEquals(new DisplayMode(screen.width, screen.height).toString(),
				ControlPanelComboBox.parsePropertyValue((String)resolution.getNewValue()));
		assertTrue(Arrays.asList(processor.getEventsDesired()).contains(Event.EventType.USER_FRAME_POSITION_REPORT));
	}
}
