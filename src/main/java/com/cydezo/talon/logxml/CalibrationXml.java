/*
 * Reads and writes calibration XML files. load sets up a SAX parser with this class as content
 * handler and keeps a stack of CalibrationXmlInterface objects that starts with a new
 * CalibrationContainer. Each start tag goes to the top object, which may return a child to push,
 * and text is buffered and handed to the top object just before its end tag. An object whose
 * endElement returns true is popped. Before parsing, the DTD is placed next to the XML file if it
 * is absent, and entity lookups go to that local copy. save opens a UTF-8 file, builds an
 * indenting TransformerHandler with the DTD as system doctype, writes a leading comment and lets
 * the container serialise itself; addProperty and addText are the helpers those objects use to
 * write elements.
 */
package com.cydezo.talon.logxml;

import com.cydezo.cyclone.driver.JarFileExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Read calibration XML and convert it into CalibrationResult's
 */
public class CalibrationXml implements ContentHandler {
	/**
	 * Written as the DOCTYPE system id on save and looked for beside the XML file on load.
	 */
	public static final String DTD_FILENAME = "HillcrestSensorFile.dtd";

    private static Logger log_ = Logger.getLogger(CalibrationXml.class.getName());

    /**
     * Stack of actively parsed XML objects,
     * last one is the current used object of all parsing operations
     */
    private final ArrayList<CalibrationXmlInterface> objStack_ = new ArrayList<CalibrationXmlInterface>();

    /**
     * Always the last stack entry, kept so each SAX callback reaches the active object directly.
     */
    private CalibrationXmlInterface current_;
    /**
     * Text gathered since the last tag; SAX may split one text node over several characters calls.
     */
    private String characterString_ = "";

    public CalibrationXml() {
    }

    /**
     * Writes an empty property element with name and value attributes, the form
     * CalibrationTrial.startElement reads back; SAX errors are logged, not thrown.
     */
    public static void addProperty(TransformerHandler handler, String name, String value) {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "", "name", "CDATA", name);
        atts.addAttribute("", "", "value", "CDATA", value);
        try {
            handler.startElement("", "", "property", atts);
            handler.endElement("", "", "property");
        } catch (SAXException e) {
            log_.severe("Could not create property: " + name);
        }
    }
    /**
     * Writes qName with txt as its only content; txt must be non-null because toCharArray is
     * called on it, and SAX errors are only logged.
     */
    public static void addText(TransformerHandler handler, String qName, String txt) {
        try {
            AttributesImpl atts = new AttributesImpl();
            handler.startElement("", "", qName, atts);
            handler.characters(txt.toCharArray(), 0, txt.length());
            handler.endElement("", "", qName);
        } catch (SAXException e) {
            log_.severe("Could not create text: " + qName);
        }
    }
    public CalibrationContainer load(final String filename) throws SAXException, IOException, ParserConfigurationException {
        log_.fine("load: " + filename);

        // Clearing lets one instance load several files in turn.
        objStack_.clear();

        CalibrationContainer container = new CalibrationContainer();
        // The container sits at the bottom of the stack and receives the top-level elements.
        objStack_.add(container);
        current_ = container;

        File xmlFile = new File(filename);
        // The DTD is expected in the canonical parent directory of the XML file, the same place
        // the saved DOCTYPE points to.
        File dtdFile = new File(xmlFile.getCanonicalFile().getParent() + File.separator + DTD_FILENAME);
        // The DTD is extracted from the jar only when absent, so an existing copy is kept.
        if (!dtdFile.exists()) {
        	log_.info("Extracting DTD to: " + dtdFile.getAbsolutePath());
        	JarFileExtractor jfx = JarFileExtractor.getInstance();
        	final String fName = jfx.extractAbsolute(getClass(), DTD_FILENAME, dtdFile.getAbsolutePath());
        	log_.info("Extracted to: " + fName);
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setValidating(false);
        // external general entities are not resolved
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        SAXParser saxParser = spf.newSAXParser();
        XMLReader parser = saxParser.getXMLReader();

        parser.setContentHandler(this);
        // The external DTD is always read from the local copy next to the XML file.
        final String localDtd = dtdFile.toURI().toString();
        // The resolver ignores publicId and systemId and returns the local DTD for every request.
        parser.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(localDtd);
            }
        });
        // Errors are recorded by this handler during parsing and checked once parsing has
        // finished.
        CalibrationXmlErrorHandler errorHandler = new CalibrationXmlErrorHandler();
        parser.setErrorHandler(errorHandler);

        parser.parse(new File(filename).toURI().toString());

        // Errors the handler recorded without throwing become one SAXException here, so the caller
        // never receives the partly filled container.
        if (!errorHandler.successful()) {
            log_.severe("Load not successful");
            throw new SAXException("Load not successful");
        }

        return container;
    }

    /**
     * Saves a calibration container as an XML file.
     *
     * @param filename Destination
     * @param cal Calibration container to save
     * @throws SAXException
     * @throws IOException
     */
    public boolean save(final String filename, CalibrationContainer cal) throws SAXException, IOException {

        File f = new File(filename);
        PrintWriter output = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
        StreamResult streamResult = new StreamResult(output);

        SAXTransformerFactory tf =
                ( SAXTransformerFactory )TransformerFactory.newInstance();

        TransformerHandler handler;
        try {
			handler = tf.newTransformerHandler();
		} catch (TransformerConfigurationException e) {
			// The writer is closed before the rethrow so the file handle is released; the file is
			// left empty.
			output.close();
			SAXException se = new SAXException(e.getMessage());
			se.initCause(e);
			throw se;
		}

        Transformer serializer = handler.getTransformer();
        // A bare file name as system id makes readers look for the DTD beside the XML file, where
        // load places it.
        serializer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, DTD_FILENAME);
        serializer.setOutputProperty(OutputKeys.INDENT,"yes");

        // Turn on indenting
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Indent amount for the xalan serializer
        serializer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");

        // Indent amount for the JDK built-in serializer
        serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        // The result has to be set before startDocument, since the handler writes straight to it.
        handler.setResult( streamResult );

        final String fileComment =
            "\n"
            + "    SUNBIRD factory configuration file format\n"
            + "    Copyright 2006, Example Devices, Inc.  All rights reserved.\n"
            + "    EXAMPLE PROPRIETARY/CONFIDENTIAL.\n";

        try {
            handler.startDocument();
            // The comment is written before any element, so it precedes the root.
            handler.comment(fileComment.toCharArray(), 0, fileComment.length());
        } catch (SAXException e) {
            output.close();
            throw e;
        }

        cal.xmlSave(handler);
        // Closing the PrintWriter flushes everything the handler wrote to the file.
        output.close();

        return true;
    }

    /**
     * Parses the file with a fresh instance and returns the container's CalibrationResult, or null
     * when it has none.
     */
    public static CalibrationResult loadCalibration(final String filename) throws SAXException, IOException, ParserConfigurationException {
		CalibrationXml calXml = new CalibrationXml();
		CalibrationContainer container = calXml.load(filename);
		CalibrationResult result = container.getCalibrationResult();
        if (result == null)
            return null;
		return result;
	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    	// Appended rather than assigned because one text node can arrive in several chunks.
    	characterString_ += new String(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
    	log_.fine("endDocument");
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	// Buffered text is delivered before the end call, so an object sees the element's text
    	// before its endElement clears state such as CalibrationSensor's callback.
    	if (characterString_.length() > 0) {
    		current_.characters(characterString_);
    		characterString_ = "";
    	}

    	boolean pop = current_.endElement(qName);

    	// After popping, the new top becomes current again; for example, once CalibrationSensor
    	// returns true for its end tag, the object that created it receives the following
    	// elements.
    	if (pop) {
    		objStack_.remove(objStack_.size() - 1);
    		current_ = objStack_.get(objStack_.size() - 1);
    	}
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    	log_.info("endPrefixMapping: " + prefix);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // do nothing
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    	log_.info("processingInstruction: " + target + ", " + data);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    	log_.finer("setDocumentLocator: " + locator.getLineNumber());
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    	log_.info("skippedEntity: " + name);
    }

    @Override
    public void startDocument() throws SAXException {
    	log_.finer("startDocument");
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, Attributes atts) throws SAXException {

    	// The current object handles the tag and may return a child to push; a position tag inside
    	// a test pushes the new CalibrationPosition.
    	CalibrationXmlInterface push = current_.startElement(qName, atts);
    	if (push != null) {
    		current_ = push;
    		objStack_.add(push);
    	}


    	// Clearing here drops text that came before this start tag, so it is not delivered with
    	// this element's text.
    	characterString_ = "";
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    	log_.info("startPrefixMapping: " + prefix);
    }

    /**
     * @param args
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws SAXException
     */
    public static void main(String[] args) throws SAXException, IOException, ParserConfigurationException {
        // Loads one fixed file and writes it back under a new name through the container's save.
        CalibrationXml cal = new CalibrationXml();
        String sourceFile =
                "C:\\testOut\\SensorCalibration_4_01_01\\customerTestCase_b2-pass.xml";

        CalibrationContainer container = null;

        container = cal.load(sourceFile);
        Thread.yield();
        container.save("C:\\testOut\\SensorCalibration_4_01_01\\customerTestCase_b2-pass_Saved.xml");

    }

}
