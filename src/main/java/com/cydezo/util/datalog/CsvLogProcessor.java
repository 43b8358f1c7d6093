/*
 * Writes a log as comma-separated text. writeIntro prints a banner with the current date, a
 * channel and units list, any extra header lines, and a column header row. The entry methods write
 * one row per entry: the timestamp, then one padded cell per value. finish writes the intro into
 * the final file ahead of the rows copied from the part file, so the header comes first even
 * though the rows were logged earlier.
 */
package com.cydezo.util.datalog;

import java.text.DateFormat;
import java.util.Date;

/**
 * Processor that writes data out in a comma seperated value (csv) format.
 */
public class CsvLogProcessor extends DataLogProcessor
{

    @Override
    public void writeIntro()
    {
        Channel[] channels = getChannels();
        String[] headers = getExtraHeaders();

        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                              DateFormat.LONG);

        writeStringLn("===========================================");
        writeStringLn("Acme Motion Data Log\n");
        writeStringLn("Date: " + formatter.format(new Date()));
        writeStringLn("\nChannel, Units");

        // Display channel headers
        for (Channel c : channels) {
            writeStringLn(c.getName() + ", " + c.getUnits());
        }
        writeStringLn("===========================================");

        if (headers != null && headers.length > 0) {
            writeStringLn("Additional Info\n");
            for (int i = 0; i < headers.length; i++) {
                writeStringLn(headers[i]);
            }
            writeStringLn("===========================================");
        }

        // Now print out the actual channel components (if the channel has components)
        writeString("Timestamp (us),     ");

        // Channels without components give one column. Components give one column each, so channel
        // "acc" with "x","y" gives "acc_x, acc_y, ".
        for (Channel c : channels) {
            String[] l = c.getComponents();
            if (l == null) {
                writeString(c.getName());
                writeString(", ");
            } else {
                for (String label : l) {
                    writeString(c.getName() + "_" + label);
                    writeString(", ");
                }
            }
        }
        writeString("\n");
    }

    @Override
    public void seekToContent()
    {
        // nothing to do for csv format
    }

    @Override
    public void startEntry(long timestamp)
    {
        if (isLocked())
            return;

        writeString(Long.toString(timestamp) + ",");
    }

    @Override
    public void addData(int channelNumber, double data)
    {
        if (isLocked())
            return;

        String str = getFormattedString(data);

        // Left-pads each value to NUMBER_LENGTH (12) characters so columns line up; "3.5" gets
        // nine spaces, and longer strings stay unpadded.
        for (int j = str.length(); j < DataLogProcessor.NUMBER_LENGTH; j++) {
            writeString(" ");
        }
        writeString(str);
        writeString(",");
    }

    @Override
    public void addData(int channelNumber, double[] data)
    {
        // Each element becomes its own cell, and the lock is checked per element.
        for (double d : data) {
            addData(channelNumber, d);
        }
    }

    @Override
    public void endEntry()
    {
        if (isLocked())
            return;

        writeString("\n");
    }

    @Override
    public void addComment(String comment)
    {
        // Comments are not written in csv format
    }
}
