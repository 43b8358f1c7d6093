package com.cydezo.util.datalog;

import java.text.DateFormat;
import java.util.Date;

/**
 * Processor that writes data out in xml format.
 */
public class XmlLogProcessor extends DataLogProcessor
{
    @Override
    public void seekToContent()
    {
        // nothing to do for xml format
    }

    @Override
    public void startEntry(long timestamp)
    {
        if (isLocked())
            return;

        // Channel name attributes are escaped; other names, values and comments are not.
        writeStringLn("<entry timestamp=\"" + Long.toString(timestamp) + "\">");
    }

    @Override
    public void addData(int channelNumber, double data)
    {
        if (isLocked())
            return;

        // Builds a full array of channels on every call. An index outside the range throws
        // ArrayIndexOutOfBoundsException.
        Channel c = getChannels()[channelNumber];

        writeString("\t<channel name=\"" + escapeAttribute(c.getName()) + "\">"
                    + getFormattedString(data));
        writeStringLn("</channel>");
    }

    @Override
    public void addData(int channelNumber, double[] data)
    {
        if (isLocked())
            return;

        Channel c = getChannels()[channelNumber];

        writeString("\t<channel name=\"" + escapeAttribute(c.getName()) + "\">");

        // Values are joined with ", "; an empty array gives an empty element.
        if (data.length > 0) {
            writeString(getFormattedString(data[0]));
        }

        for (int i = 1; i < data.length; i++) {
            writeString(", " + getFormattedString(data[i]));
        }

        writeStringLn("</channel>");
    }

    @Override
    public void endEntry()
    {
        if (isLocked())
            return;

        writeStringLn("</entry>");
    }

    @Override
    public void writeIntro()
    {
        Channel[] channels = getChannels();
        String[] headers = getExtraHeaders();


        // Written into the new final file by finish(), before the copied entries. The root element
        // opened here is closed at the end of the part file by finish().
        writeStringLn("<?xml version=\"1.0\"?>\n");
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.LONG);

        writeStringLn("<!-- Acme Motion Data Log ");
        writeStringLn("     Date: " + formatter.format(new Date()) + " -->\n");
        writeStringLn("<log>");

        for (int i = 0; i < channels.length; i++) {

            Channel c = channels[i];

            writeStringLn("<channel>");

            writeStringLn("\t<name>" + c.getName() + "</name>");

            if (c.getUnits() != null && c.getUnits().length() > 0) {
                writeStringLn("\t<units>" + c.getUnits() + "</units>");
            }

            String[] l = c.getComponents();

            if (l != null) {
                writeString("\t<format>");
                // Labels are joined with no separator, so "x","y","z" becomes "xyz".
                for (String label : l) {
                    writeString(label);
                }
                writeStringLn("</format>");
            }

            writeStringLn("</channel>");
        }
        writeString("\n");

        if (headers != null && headers.length > 0) {
            writeStringLn("<!-- Additional Information -->");
            for (int i = 0; i < headers.length; i++) {
                writeStringLn("\t<!-- " + headers[i] + " -->");
            }
        }
    }

    @Override
    public boolean finish()
    {
        // Closes the root element after the last entry, while the part file is still open.
        writeStringLn("</log>");
        return super.finish();
    }

    @Override
    public void addComment(String comment)
    {
        if (isLocked())
            return;

        writeStringLn("<!-- " + comment + " -->");
    }

    private static String escapeAttribute(String s)
    {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
