/*
 * Wraps a ContourPlotPanel in a window with Enable, Print, Save and Close buttons, and gates
 * incoming data on the Enable toggle. Callers push rows through addData or mark, which reach the
 * panel only while the toggle is selected. The buttons share this frame as their listener and are
 * told apart by action command, which for these buttons is their label text. createBogusData
 * drives the same addData path from a Swing timer, and closing the window stops that timer.
 */
package com.cydezo.util.plot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.Random;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.Timer;

/**
 * Create a parent frame for the contour plot.
 * 
 * This class simply puts a contour plot panel inside a frame and provides
 * buttons for enabling data updates, printing, saving and closing.
 * 
 */

public class ContourPlotFrame extends JFrame implements ActionListener {
    private static final long serialVersionUID = -7058660374285892158L;
    /**
     * Number of values in each row of test data; main also passes it to the panel.
     */
    private final static int BIN_COUNT = 82;
    private static Logger log_ = Logger.getLogger(ContourPlotFrame.class.getName());
    private final JToggleButton enabledButton_;
    private ContourPlotPanel plot_;
    private Timer dataTimer_;
    private Random rand_ = new Random();    

    /**
     * Main constructor for contour plot.
     * @param plot the contour plot panel to show in the frame.
     */
    
    public ContourPlotFrame(ContourPlotPanel plot) {
        super("ContourFrame");
        
        plot_ = plot;
        getContentPane().setLayout(new BorderLayout(1,1));
        getContentPane().add(plot_, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        enabledButton_ = new JToggleButton();
        enabledButton_.setText("Enable");
        enabledButton_.addActionListener(this);
        // Starts selected so data flows as soon as the frame is shown; its action command matches
        // no branch in actionPerformed, so toggling only changes the state that addData and mark
        // read.
        enabledButton_.setSelected(true);
        buttonPanel.add(enabledButton_);
        
        JButton button = new JButton();
        button.setText("Print");
        button.addActionListener(this);
        buttonPanel.add(button);
        button = new JButton();
        button.setText("Save");
        button.addActionListener(this);
        buttonPanel.add(button);
        button = new JButton();
        button.setText("Close");
        button.addActionListener(this);
        buttonPanel.add(button);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        pack();
        setVisible(true);
        
        // Called after pack and setVisible, so the panel already has the size the layout gave it.
        plot_.initialize();

        // Both the title-bar close and the Close button arrive here, since Close posts the same
        // WINDOW_CLOSING event.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitFrame(evt);
            }
        });
    }
    
    public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();
        if (s.equals("Print")) {
            PrinterJob printJob = PrinterJob.getPrinterJob();
            Book book = new Book();
            PageFormat documentPageFormat = new PageFormat();
            documentPageFormat.setOrientation( PageFormat.LANDSCAPE );
            // The panel is the only page and prints in landscape; a print failure is logged, not
            // thrown.
            book.append( plot_, documentPageFormat);
            printJob.setPageable(book);

            // printDialog returns false when the user cancels, and then nothing is printed.
            if (printJob.printDialog()) {
                try {
                    printJob.print();
                } catch (PrinterException printException) {
                    log_.warning(printException.getMessage());
                }
            }
        } else if (s.equals("Save")) {
            JFileChooser fc = new JFileChooser();
            int returnVal = fc.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    plot_.save(fc.getSelectedFile());
                } catch (IOException ioException) {
                    log_.warning(ioException.getMessage());
                }
            } else {
                log_.info("Open command cancelled by user.");
            }
        } else if (s.equals("Close")) {
            Toolkit t = Toolkit.getDefaultToolkit();
            EventQueue eq = t.getSystemEventQueue();
            // Posting the event instead of closing directly sends Close through every window
            // listener, including exitFrame and the System.exit listener that main adds.
            eq.postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
    }
    

    public void addData(int[] data) {
        // Rows are dropped, not queued, while Enable is off.
        if (enabledButton_.isSelected()) {
            plot_.addData(data);
        }
    }

    public void mark(Color[] data) {
        if (enabledButton_.isSelected()) {
            plot_.mark(data);
        }
    }
    
    // Feeds random test data into the plot every 50 ms.
    public void createBogusData() {
        rand_ = new Random();
        // A Swing Timer fires on the event dispatch thread, so addData reaches the panel on the
        // same thread as the button actions.
        dataTimer_ = new Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addData(getData());
            }
        });
        dataTimer_.setRepeats(true);
        dataTimer_.start();
    }
    
    private int[] getData() {
        int[] retVal = new int[BIN_COUNT];
        for (int i = 0; i < retVal.length; i++) {
            // Masking keeps each value in 0 to 255, the range of the 256-color map built in main.
            retVal[i] = rand_.nextInt() & 0xFF;
        }
        return retVal;
    }
    
    private void exitFrame(WindowEvent evt) {
        // The timer stays null until createBogusData runs, so frames fed only by callers have no
        // timer to stop.
        if (dataTimer_ != null) {
            dataTimer_.stop();
        }
    }
    
    public static void main(String[] args) {
        // Demo entry point: builds a jet color map and a panel, gets a frame from the panel, and
        // feeds it random data until the window is closed.
        ContourColorMap myMap = new ContourColorMap(256);
        myMap.generateJet();
        
        ContourPlotPanel myPanel = new ContourPlotPanel(BIN_COUNT, myMap, 8, 500);
        ContourPlotFrame myFrame = myPanel.createFrame();
        
        myFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                System.exit(0);
            }
        });
        myFrame.createBogusData();
    }
}
