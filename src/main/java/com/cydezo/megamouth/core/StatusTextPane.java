/*
 * Status text pane with its own styled document; clear swaps in a fresh document rather than
 * deleting text.
 */
package com.cydezo.megamouth.core;

import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;

public class StatusTextPane extends JTextPane
{
    private DefaultStyledDocument myDocument_ = new DefaultStyledDocument();

    public StatusTextPane()
    {
        setStyledDocument(myDocument_); 
        setVisible(true);
    }

    public void clear()
    {
        myDocument_ = new DefaultStyledDocument();
        setStyledDocument(myDocument_);
    }
}
