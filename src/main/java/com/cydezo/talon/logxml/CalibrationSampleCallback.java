/*
 * Declares one hook, sampleAdd, receiving a streaming writer and a sample's XML attributes.
 */
package com.cydezo.talon.logxml;

import org.xml.sax.Attributes;

public interface CalibrationSampleCallback
{
    boolean sampleAdd(CalibrationXmlStreamingWriteInterface writer, Attributes atts);
}//CalibrationSampleCallback
