/*
 * Read-only label field that shows a value as text, shortening long plain text and putting the
 * full text, word-wrapped as HTML, in a tooltip.
 */
package com.cydezo.cyclone.console;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ControlPanelFieldLabel extends JLabel implements ControlPanelField {
    private static final long serialVersionUID = 189019858082072744L;
    private static final int MAXIMUM_LENGTH = 50;
    private static final int TOOLTIP_WIDTH = 60;
    /**
     * Matches one tooltip line: either an unbroken word of 61 or more characters kept whole, or up
     * to 60 characters, followed by whitespace or the end of the text.
     */
    private static final Pattern WORD_WRAP = Pattern.compile("(\\S\\S{" + TOOLTIP_WIDTH + ",}|.{1," + TOOLTIP_WIDTH
        + "})(\\s+|$)");
    private final String name_;

    public ControlPanelFieldLabel(ControlPanel parent, String name, String value) {
        name_ = name;

        setFieldValue(value);
    }

    @Override
    public void add(JPanel parent) {
        parent.add(new JLabel(name_));
        parent.add(this);
        parent.add(new JLabel(" "));
        parent.validate();
        parent.repaint();
    }

    @Override
    public void setFieldValue(String value) {
        if (value == null) {
            value = "";
        }

        // HTML text is shown as is and leaves any earlier tooltip in place.
        if (value.startsWith("<html>")) {
            setText(value);
        } else if (value.length() > MAXIMUM_LENGTH) {
            setText(value.substring(0, MAXIMUM_LENGTH) + " ...");
            setToolTipText(wordWrap(value));
        } else {
            setText(value);
            setToolTipText(null);
        }
    }

    /**
     * Joins successive matches, each keeping its trailing whitespace, with <br>. For example, 130
     * characters of ordinary words become about three lines of at most 60 characters each.
     */
    private static String wordWrap(String str) {
        List<String> list = new LinkedList<String>();
        Matcher m = WORD_WRAP.matcher(str);

        while (m.find()) {
            list.add(m.group());
        }

        String[] txt = list.toArray(new String[list.size()]);

        StringBuffer buf = new StringBuffer();
        buf.append("<html>");

        for (int index = 0; index < txt.length; index++) {
            if (index > 0) {
                buf.append("<br>");
            }

            buf.append(txt[index]);
        }

        buf.append("</html>");

        return buf.toString();
    }
}
