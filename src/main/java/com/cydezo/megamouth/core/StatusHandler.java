/*
 * Routes java.util.logging records to the status UI. Each record gets a resource bundle for the
 * handler's locale. It then fills the prompt field, clears the status panel, or goes to a
 * StatusFormatter built from the panel and its display level. close and flush do nothing.
 */
package com.cydezo.megamouth.core;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Log handler that processes and formats the results of processing.
 */
public class StatusHandler extends Handler
{

    /**
     * Marker compared against the second record parameter's toString(). A match sends the
     * formatted message to the prompt field instead of the log.
     */
    public static final String PROMPT = "cts.prompt";
    public static final String CLEAR = "cts.clear";
    
    private final StatusFormatter formatter_;
    private final DefaultUI ui_;
    private final Locale locale_;
    
    public StatusHandler(final DefaultUI ui, final Locale locale)
    {
        // The status panel and display level are read once, at construction.
        formatter_ = new StatusFormatter(ui.getStatusPanel(), ui.getStatusLogDisplayLevel());
        ui_ = ui;
        locale_ = locale;
    }
    
    /**
     * @see java.util.logging.Handler#close()
     */
    @Override
    public void close()
    {
    }

    /**
     * @see java.util.logging.Handler#flush()
     */
    @Override
    public void flush()
    {
    }

    /**
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    @Override
    public void publish(LogRecord input)
    {
        // Set the resource bundle for the log record's keys.
        input.setResourceBundle(ResourceBundle.getBundle(input.getResourceBundleName(), locale_));
        
        // Check for prompts; they have unique internal message IDs.
        Object[] params = input.getParameters();
        // Needs at least two parameters, so a record with fewer, or with null parameters, falls
        // through to the formatter. Example: parameters {"x", "cts.prompt"} set the prompt field.
        if (params != null && params.length>= 2 && params[1].toString().equals(PROMPT))
        {
            ui_.setPromptField(formatter_.formatMessage(input));
        }
        else if (params != null && params.length>= 2 && params[1].toString().equals(CLEAR))
        {
            Document doc = ui_.getStatusPanel().getDocument();
            try
            {
                // Removes from offset 0 up to, but not including, the final character; a failed
                // removal is ignored.
                doc.remove(0, doc.getLength()-1);
            }
            catch (BadLocationException e)
            {
                //Do nothing 
            }
        }
        else
        {
            formatter_.publish(input);
        }
    }
}
