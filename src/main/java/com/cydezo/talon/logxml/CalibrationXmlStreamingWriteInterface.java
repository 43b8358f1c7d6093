package com.cydezo.talon.logxml;

import javax.xml.transform.sax.TransformerHandler;

/**
 * A particular XML writer might want to save setup information before all
 * of the calibration data is written. This is a special interface for that
 * purpose.
 */
public interface CalibrationXmlStreamingWriteInterface {

	/**
	 * Similar to xmlSaveFinalize, but called before xmlSaveLogFileData
	 * @param xmlDocument contains pointer to output XML
	 * @return Should itemReturn true if parent should delete this node
	 */
	public boolean xmlSaveInitialize(TransformerHandler xmlDocument);
	
	/**
	 * Called to terminate streaming-write
	 * @param xmlDocument contains pointer to output XML
	 * @return Should itemReturn true if parent should delete this node
	 */
	public boolean xmlSaveFinalize(TransformerHandler xmlDocument);

}
