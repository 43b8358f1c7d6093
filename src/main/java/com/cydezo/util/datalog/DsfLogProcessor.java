/*
 * Writes the data stream format. writeIntro declares each channel on a "+n" line with its
 * component initials and units, then writes extra headers as "#" comment lines. startEntry only
 * stores the timestamp, and each addData call writes a complete ".n timestamp,value[,value...]"
 * line with it, so endEntry writes nothing. Once the base lock is set, every writing method does
 * nothing.
 */
package com.cydezo.util.datalog;

/**
 * Processor that writes data out in a data stream format.
 */
public class DsfLogProcessor extends DataLogProcessor
{
    /**
     * Set by startEntry and written on every data line until the next entry; it is 0 if addData
     * runs before any startEntry.
     */
    private long lastTimestamp_ = 0;

    @Override
    public void seekToContent()
    {
        // nothing to do for the dsf format
    }

    @Override
    public void startEntry(long timestamp)
    {
        if (isLocked())
            return;

        // The timestamp is written with each data line
        lastTimestamp_ = timestamp;
    }

    @Override
    public void addData(int channelNumber, double data)
    {
        if (isLocked())
            return;

        // Makes ids one-based to match the i + 1 in writeIntro's "+n" lines, so index 0 writes ".1
        // ".
        channelNumber += 1;

        writeString("." + channelNumber + " ");
        writeString(Long.toString(lastTimestamp_));

        writeStringLn("," + getFormattedString(data));
    }

    @Override
    public void addData(int channelNumber, double[] data)
    {
        if (isLocked())
            return;

        channelNumber += 1;

        writeString("." + channelNumber + " ");
        writeString(Long.toString(lastTimestamp_));

        for (double d : data) {
            writeString("," + getFormattedString(d));
        }

        writeString("\n");
    }

    @Override
    public void endEntry()
    {
        if (isLocked())
            return;

        // Nothing to do for dsf format
    }

    @Override
    public void addComment(String comment)
    {
        if (isLocked())
            return;

        writeStringLn("# " + comment);
    }

    @Override
    public void writeIntro()
    {
        Channel[] channels = getChannels();
        String[] headers = getExtraHeaders();

        // This is a microsecond count from System.nanoTime, whose origin is arbitrary, not a
        // wall-clock date.
        long timestamp = System.nanoTime() / 1000;
        writeStringLn("! initialTime=" + timestamp);

        for (int i = 0; i < channels.length; i++) {

            Channel c = channels[i];

            writeString("+" + (i + 1) + " TIMESTAMP{us}," + c.getName());
            String[] l = c.getComponents();

            if (l != null) {
                writeString("[");
                for (String label : l) {
                    // Only the first character of each label is written.
                    String fixedLabel = label;
                    // Components "roll","pitch" become "[rp]", while an empty label adds nothing.
                    if (label.length() > 1) {
                        fixedLabel = label.substring(0, 1);
                    }
                    writeString(fixedLabel);
                }
                writeString("]");
            }

            if (c.getUnits() != null && c.getUnits().length() > 0) {
                writeString("{" + c.getUnits() + "}");
            }

            writeString("\n");
        }

        if (headers != null && headers.length > 0) {
            // Add header info as comments in DSF
            writeStringLn("# Addition Info");
            for (int i = 0; i < headers.length; i++) {
                writeStringLn("# " + headers[i]);
            }
        }
    }
}
