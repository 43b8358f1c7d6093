package com.cydezo.talon.logxml;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;

/**
 * Interface specification for calibration data writer module
 * <p>
 * There are three functions to implement an XML writer
 * <ul><li>startElement</li>
 * <li>endElement</li>
 * <li>characters</li></ul>
 * If the parent element is empty, these functions do
 * nothing. Otherwise, it checks the node name (element
 * name, or qualified name ): if names match, it will convert
 * parent data into QName attributes, create a new sub-element,
 * and return itself.  The parent object should know the sub-element
 * doesn't match, so it won't call that sub-object's xmlSave.
 */
public interface CalibrationXmlInterface {

	/**
	 * Returns the proper element, or NULL.
	 * If the arguments match the object, the
	 * object should return itself. Otherwise,
	 * it is to create a new object and return the
	 * new object
	 * @param qName
	 * @param attributes
	 * @return Points to the proper element (self or new), can be NULL
	 */
	public CalibrationXmlInterface startElement(String qName,
			Attributes attributes);
	
	/**
	 * Close out the results. Returns true/false indicating to
	 * the parent whether or nor it should be deleted.
	 * 	@param qName name of closing element
	 * @return Should itemReturn true if parent should delete this node
	 */
	public boolean endElement(String qName);
	
	/**
	 * Receives text content of the current element; unlike the other methods it returns nothing to
	 * the parent.
	 */
	public void characters(String characters);
	
	/**
	 * Writes out the current object
	 * @param xmlDocument contains pointer to output XML
	 * @return Should itemReturn true if parent should delete this node
	 */
	public boolean xmlSave(TransformerHandler xmlDocument);
	
}
