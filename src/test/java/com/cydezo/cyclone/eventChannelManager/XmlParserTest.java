/*
 * Checks the configuration rules that Driver's start depends on. Constants are substituted into
 * instance attributes and into other constants, instance properties keep document order with their
 * control hints, and nested configs carry visibility and target settings. An unknown tag inside a
 * config fails the load with a SAXException.
 */
package com.cydezo.cyclone.eventChannelManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * The rules of the XML configuration that the start rests on.
 */
public class XmlParserTest {

	/**
	 * Writes the text to a UTF-8 temporary file, because load takes a URI rather than a string.
	 */
	private static XmlParser parse(String xml) throws Exception {
		File file = File.createTempFile("config", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		XmlParser parser = new XmlParser();
		parser.load(file.toURI().toString());
		return parser;
	}

	@Test
	public void constantsInstancesAndNestedConfigs() throws Exception {
		// The constant tick refers to cls, which is defined before it, so subscriber resolves in
		// two steps to "cyclone.driver.SystemTickSupplier".
		XmlParser parser = parse("<configuration><constants>"
				+ "<property name='cls' value='cyclone.driver'/><property name='tick' value='${cls}.SystemTickSupplier'/>"
				+ "</constants>"
				+ "<instance name='Tick' subscriber='${tick}' panel='null'><label>Tick</label>"
				+ "<property name='z' value='1' control='textfield'/><property name='a' value='${cls}'/></instance>"
				+ "<config name='Main'><node name='N'><config visible='false'/>"
				+ "<target name='T' instance='Tick' enable='true'/></node><node name='M'/></config>"
				+ "</configuration>");

		XmlInstance tick = parser.getTargets().get("Tick");
		assertEquals("cyclone.driver.SystemTickSupplier", tick.getSubscriberClassName());
		// The order is z then a, the document order rather than sorted order, as kept by the
		// LinkedHashMap.
		assertEquals(Arrays.asList("z", "a"), new ArrayList<String>(tick.getProperties().keySet()));
		assertEquals("cyclone.driver", tick.getProperties().get("a"));
		assertEquals("textfield", tick.getPropertyControls().get("z"));
		assertEquals("", tick.getDescription());

		Iterator<XmlConfig> nodes = parser.getConfigs().get("Main").getChildren().iterator();
		// Node N is hidden by the <config visible='false'/> it contains, while node M, which has
		// none, is checked as visible.
		XmlConfig hidden = nodes.next();
		assertFalse(hidden.isVisible());
		XmlConfig target = hidden.getChildren().iterator().next();
		assertEquals(XmlConfig.NodeType.target, target.getNodeType());
		assertTrue(target.isEnabled());
		assertTrue(nodes.next().isVisible());
	}

	@Test
	public void unknownTagInAConfigIsASaxError() throws Exception {
		try {
			// The config handler's rejection of bogus is rethrown by XmlParser's SAX handler as an
			// "Unknown tag" SAXException.
			parse("<configuration><config name='Main'><bogus/></config></configuration>");
			fail("unknown tag accepted");
		} catch (SAXException e) {
			// as Driver.loadXml expects
		}
	}
}
