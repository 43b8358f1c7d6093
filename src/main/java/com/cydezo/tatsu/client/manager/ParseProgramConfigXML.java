package com.cydezo.tatsu.client.manager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the program configuration: the list of trials offered to the user, e.g.
 * <pre>
 * &lt;program&gt;
 *   &lt;trial file="test2.xml"/&gt;
 * &lt;/program&gt;
 * </pre>
 * Like ParseTrialConfigXML, the file system is tried first, then a classpath resource of the
 * same name beside this class.
 */
public class ParseProgramConfigXML {

    private static Logger log_ = Logger.getLogger(ParseProgramConfigXML.class.getName());

    private Document document_;

    /**
     * Parses the program configuration.
     *
     * @param filename file name, or resource name relative to this package
     * @throws IOException if neither the file nor the resource can be read
     * @throws SAXException if the document is not well-formed
     * @throws ParserConfigurationException if no parser can be had
     */
    public ParseProgramConfigXML(String filename) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External entities and DTDs are not fetched, so parsing reads this file alone and needs
        // no network.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references are kept as nodes instead of being expanded.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        try {
            // The file system is tried first. Any IOException, not only a missing file, falls back
            // to the resource.
            document_ = builder.parse(new File(filename));
        } catch (IOException ioe) {
            // A relative name resolves in this class's package; a leading slash makes it absolute
            // on the classpath.
            InputStream resource = ParseProgramConfigXML.class.getResourceAsStream(filename);
            if (resource == null) {
                // When no resource exists either, the file's own error is rethrown.
                throw ioe;
            }
            try {
                document_ = builder.parse(resource);
            } finally {
                // The stream is closed even when parsing fails.
                resource.close();
            }
        }
        log_.fine("Program configuration read from " + filename);
    }

    /**
     * @return one UsabilityTrial per &lt;trial file="..."/&gt; element, in document order
     */
    public Collection<UsabilityTrial> getTrials() {
        ArrayList<UsabilityTrial> trials = new ArrayList<UsabilityTrial>();
        // Trial elements are found at any depth, in document order.
        NodeList nodes = document_.getElementsByTagName("trial");
        for (int i = 0; i < nodes.getLength(); i++) {
            trials.add(new UsabilityTrial(((Element) nodes.item(i)).getAttribute("file")));
        }
        return trials;
    }
}
