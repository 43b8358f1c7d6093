package com.cydezo.talon.logxml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Handles simple XML configuration files
 * 
 */
public class HandleXml {
	
	// debugging
	static private Logger log_ = Logger.getLogger(HandleXml.class.getName());
	
	// local data
	private Document document_;
	
	/**
	 * Constructor (creates a new XML document)
	 */
	public HandleXml() {
		newDocument();
	}

	/**
	 * Unlike CalibrationXmlErrorHandler, this handler logs every message without a cap and does
	 * not count warnings.
	 */
	private class HandleXMLErrors implements ErrorHandler {
		
		// number of error messages to count
		private int errorCount_ = 0;
		
		/**
		 * Returns true if the document is syntactically correct
		 * @return true or false
		 */
		public boolean successful() {
			if (errorCount_ > 0) {
				return false;
			}
			return true;
		}
		
		@Override
		public void error(SAXParseException exception) throws SAXException {
			log_.severe(display(exception));
			errorCount_++;
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			log_.severe(display(exception));
			errorCount_++;
		}

		@Override
		public void warning(SAXParseException exception) throws SAXException {
			log_.warning(display(exception));
		}
		
		private String display(SAXParseException exception) {
			StringBuffer buf = new StringBuffer();
			buf.append("Line " + exception.getLineNumber());
			buf.append(", Column " + exception.getColumnNumber()+": ");
			buf.append(exception.getMessage());
			return buf.toString();
		}
	}
	
	/**
	 * Loads a file into this data structure
	 * 
	 * @param fileHandle the input file
	 * @return the document (can be NULL)
	 */
	public Document load(File fileHandle) {
		
		// check file
		if (fileHandle == null) {
			return null;
		}
		
		// create new document
		document_ = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validation makes the parser report DTD errors to the handler, which load then turns into
		// a RuntimeException.
		factory.setValidating(true);
		factory.setCoalescing(true); // Convert CDATA to Text nodes
		HandleXMLErrors errorHandler = new HandleXMLErrors();
		try {
			// the DTD is still loaded for validation, but external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(errorHandler);
			document_ = builder.parse(fileHandle);
			// Trimming runs before normalize so that whitespace-only text nodes are removed first
			// and normalize then merges what is left.
			trim();
			document_.normalize();
			
		} catch (SAXException sxe) {
			Exception x = sxe;
			if (sxe.getException() != null) {
				x = sxe.getException();
			}
			// A wrapped exception, when present, carries the underlying cause, so its message is
			// logged instead of the wrapper's.
			log_.warning(x.getMessage());
		} catch (ParserConfigurationException pce) {
			log_.warning(pce.getMessage());
		} catch (IOException ioe) {
			log_.warning(ioe.getMessage());
		}
		
		// clear document if it is not parsable
		if (! errorHandler.successful()) {
			document_ = null;
			// Callers get an exception here rather than null, even though the method otherwise
			// returns null for a null file.
			throw new RuntimeException("Document has errors");
		}
		
		// we are finish
		return document_;
		
	}
	
	/**
	 * Converts all text data to its canonical form
	 */
	public void trim() {
		
		// make sure we have a document
		Element root = document_.getDocumentElement();
		if (root == null) {
			return; // nothing to do
		}
		
		// let's go to work
		trimNode(root);
		
	}
	
	private void trimNode(Element n) {
		
		// now, process all the children
		NodeList nodeList = n.getChildNodes();
		// Walks children from last to first because removeChild shifts the live NodeList; going
		// forward would skip the node after each removal.
		for (int i = nodeList.getLength()-1; i >= 0 ; i--) {
			Node localN = nodeList.item(i);
			int nodeType = localN.getNodeType();
			if (nodeType == Node.TEXT_NODE) {
				
				// should we blow this node away?
				String str = localN.getNodeValue().trim();
				// A text node of only whitespace is removed, so indentation between elements
				// disappears from the tree.
				if ( (str == null) || str.equals("") ) {
					n.removeChild(localN);
				} else {
					
					// set the value
					localN.setNodeValue(str);
				}
			} else if (nodeType == Node.ELEMENT_NODE) {
				
				// process attributes and elements
				trimNode((Element)(localN));
			}
		}
	}
	
	/**
	 * Returns the base document for this data structure
	 */
	public Document getDocument() {
		return document_;
	}
	
	public void setDocument(Document document) {
		document_ = document;
	}
	
	/**
	 * Saves the document. Performs formatting
	 * After all formatting is complete, it writes information
	 * to the file.
	 * 
	 * @param fileHandle writes out this file
	 * 
	 */
	public void save(File fileHandle) {
		
		// use the transformer
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			
			// set up the transformer for output
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Indent amount is a Xalan-specific property; other transformers may ignore it and use
			// their own indentation.
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
			DocumentType docType = document_.getDoctype();
			if (docType != null) {
				String systemId = docType.getSystemId();
				if ( (systemId != null) && (systemId.length() > 0) ) {
					// Only the system identifier is carried over, so a public identifier on the
					// original doctype is not written out.
					transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,systemId);
				}
			}
			
			// write the document to the file
	        DOMSource source = new DOMSource(document_);
	        OutputStream out = new FileOutputStream(fileHandle);
	        StreamResult result = new StreamResult(out);
	        transformer.transform(source, result);
	        // The stream is closed only on success; if transform throws, the file handle stays
	        // open.
	        out.close();
	        
		} catch (TransformerConfigurationException tce) {
			log_.severe("\n** Transformer Factory error");
			log_.severe("   " + tce.getMessage());
			
			// If there is a wrapped exception, it holds the actual error
			Throwable x = tce;
			if (tce.getException() != null) {
				x = tce.getException();
			}
			
			// print the error
			log_.warning(x.getMessage());
		} catch (TransformerException te) {
			log_.severe("\n** Transformation error");
			log_.severe("   " + te.getMessage());
			
			// If there is a wrapped exception, it holds the actual error
			Throwable x = te;
			if (te.getException() != null) {
				x = te.getException();
			}
			
			// print the error
			log_.warning(x.getMessage());
		} catch (IOException ex) {
			
			// print the error
			log_.warning(ex.getMessage());
		}
		
	}
	
	/**
	 * Creates a new document (clears current document)
	 */
	public Document newDocument() {
		document_ = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document_ = builder.newDocument();
		} catch (ParserConfigurationException pce) {
			log_.warning(pce.getMessage());
		}
		return document_;
	}
	
	/**
	 * Parses an XML document as a string.
	 * 
	 * @param str XML document as a string
	 * @return the document (can be NULL)
	 */
	public Document load(String str) {

		// create new document
		document_ = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// This overload sets no error handler and no validation, so only well-formedness
			// errors stop the parse and malformed input returns null.
			document_ = builder.parse(new InputSource(new StringReader(str)));
			trim();
			document_.normalize();

		} catch (SAXException sxe) {
			Exception x = sxe;
			if (sxe.getException() != null) {
				x = sxe.getException();
			}
			log_.warning(x.getMessage());
		} catch (ParserConfigurationException pce) {
			log_.warning(pce.getMessage());
		} catch (IOException ioe) {
			log_.warning(ioe.getMessage());
		}

		return document_;
	}

}
