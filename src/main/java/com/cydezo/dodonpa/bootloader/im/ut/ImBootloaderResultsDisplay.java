/*
 * Swing panel that lists the bootloader unit tests in a grid and holds the controls that run them.
 * Each test gets one row: an enable check box and class, name, status and feedback labels, kept in
 * arrays indexed like testList_. The start button, target combo box and image filename field
 * report to the parent panel through setPropertyIgnoreCache, while updateUi marks the named test
 * as in progress and refreshes the status text. setTestList copies a new list and rebuilds every
 * component, because the row arrays take their size from the list when they are created.
 */
package com.cydezo.dodonpa.bootloader.im.ut;

import com.cydezo.fsp.hid.HCommTarget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ImBootloaderResultsDisplay extends javax.swing.JPanel
{
    private static final long serialVersionUID = 2862310044420764947L;

    /**
     * Own copy of the tests; row i of every component array belongs to testList_.get(i).
     */
    private final ArrayList<ImBootloaderUnitTest> testList_ = new ArrayList<ImBootloaderUnitTest>();
    private final ImBootloaderTestPanel parent_;
    
    /**
     * Test last named by updateUi; its row shows IN PROGRESS until it is complete.
     */
    private ImBootloaderUnitTest activeTest_ = null;
    /**
     * Target given to each test; it starts as Handheld to match the combo box's first selection.
     */
    private HCommTarget target_ = HCommTarget.Handheld;
    
    public ImBootloaderResultsDisplay(ImBootloaderTestPanel parent)
    {
        // parent_ must be set before initComponents, which sends the initial image filename to it.
        parent_ = parent;
        initComponents();
    }
        
    private void initComponents()
    {
        // createMembers must run first: it makes fresh components and sizes the row arrays from
        // the current testList_, which is empty when called from the constructor.
        createMembers();

        setLayout(new BorderLayout());

        tablePanel_ = new JPanel();
        tablePanel_.setLayout(new BoxLayout(tablePanel_, BoxLayout.Y_AXIS));

        setupEntryPanels();
        tablePanel_.add(jEntryPanel_);
        
        setupImageInjectionTests();
        tablePanel_.add(testTablePanel_);
        
        jSpacerTests_.setText(" ");
        tablePanel_.add(jSpacerTests_);
        
        tablePanel_.add(jEntryPanel_);
        
        JPanel tableStuffPanel = new JPanel();
        tableStuffPanel.setLayout(new FlowLayout());
        tableStuffPanel.add(tablePanel_);
        
        add(tableStuffPanel, BorderLayout.NORTH);
    }

    private void setupEntryPanels()
    {
        // Three rows of two cells; GridLayout fills them row by row, so the button and combo box
        // share the first row, the label and field the second, and the third stays empty.
        jEntryPanel_.setLayout(new GridLayout(3, 2, 3, 3));

        startButton_.setText("Start Unit Tests");
        jEntryPanel_.add(startButton_);
        startButton_.setHorizontalAlignment(SwingConstants.LEFT);
        startButton_.setEnabled(true);
        startButton_.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Asks the parent to run the tests by setting the run-tests property to testList_
                // itself, not a copy.
                parent_.setPropertyIgnoreCache(ImBootloaderTestPanel.PROPERTY_RUN_TESTS, testList_);
            }
        });

        hcommTargetComboBox_.addItem(HCommTarget.Handheld);
        hcommTargetComboBox_.addItem(HCommTarget.Dongle);
        hcommTargetComboBox_.setSelectedItem(HCommTarget.Handheld);
        hcommTargetComboBox_.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // A new target is applied to every listed test as soon as it is chosen.
                target_ = (HCommTarget)hcommTargetComboBox_.getSelectedItem();
                
                for(ImBootloaderUnitTest test : testList_)
                {
                    test.setHcommTarget(target_);
                }
            }
        });
        jEntryPanel_.add(hcommTargetComboBox_);

        imageFilenameLabel_.setText("Image filename: ");
        jEntryPanel_.add(imageFilenameLabel_);

        imageFilename_.setHorizontalAlignment(SwingConstants.LEFT);
        imageFilename_.setText("S:\\Hardware\\pdm\\1000-27nn\\1000-2794\\2.7.2\\1000-2794_2.7.2.92_pkg.bin");
        // Each insert, removal or change sends the field's whole current text, so the parent holds
        // its latest value.
        imageFilename_.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                parent_.setPropertyIgnoreCache(ImBootloaderTestPanel.IMAGE_FILENAME, imageFilename_.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                parent_.setPropertyIgnoreCache(ImBootloaderTestPanel.IMAGE_FILENAME, imageFilename_.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                parent_.setPropertyIgnoreCache(ImBootloaderTestPanel.IMAGE_FILENAME, imageFilename_.getText());
            }
        });
        // Sends the starting text once, since the listener fires only on later edits.
        parent_.setPropertyIgnoreCache(ImBootloaderTestPanel.IMAGE_FILENAME, imageFilename_.getText());
        jEntryPanel_.add(imageFilename_);
    }
    
    public void setTestList(ArrayList<ImBootloaderUnitTest> testList)
    {
        // The old list is cleared before the null check, so a null list leaves no tests, and the
        // rows on screen stay until the next rebuild.
        testList_.clear();
        
        if(testList == null)
        {
            return;
        }

        testList_.addAll(testList);
        
        for(ImBootloaderUnitTest test : testList_)
        {
            test.setHcommTarget(target_);
        }

        // Everything is removed and rebuilt so the row arrays and the grid match the new list
        // size.
        removeAll();
        
        initComponents();

        // Fills the new rows' status from each test's current state.
        updateUiTest();
    }
    
    public Component getPanel()
    {
        return this;
    }
    
    public void updateUi(String activeTest)
    {
        // Cleared first so that no row stays IN PROGRESS when the name matches no test.
        activeTest_ = null;
        
        if(ImBootloaderTestManager.NO_ACTIVE_TEST.equals(activeTest) || testList_ == null)
        {
            updateUiTest();
            return;
        }

        // The loop has no break, so if two tests share a name the last one is taken.
        for(ImBootloaderUnitTest test : testList_)
        {
            if(test.getName().equals(activeTest))
            {
                activeTest_ = test;
            }
        }
        
        updateUiTest();
    }
    
    private void updateUiTest()
    {
        for(int i = 0; i < testList_.size(); i++)
        {
            ImBootloaderUnitTest test = testList_.get(i);
            
            // A disabled test shows no result even when complete; an enabled, complete test shows
            // PASSED with empty feedback or FAILED with its failure description.
            if(test.isEnabled() && test.isComplete())
            {
                if(test.isPassed())
                {
                    testStatus_[i].setText("<html><b><font color=\"green\">PASSED</font></b></html>");
                    testFeedback_[i].setText("");
                }
                else
                {
                    testStatus_[i].setText("<html><b><font color=\"red\">FAILED</font></b></html>");
                    testFeedback_[i].setText(test.getFailureDescription());
                }
            }
            else
            {
                // Compared by identity with the test found in updateUi.
                if(test == activeTest_)
                {
                    testStatus_[i].setText("<html><b><font color=\"purple\">IN PROGRESS</font></b></html>");
                }
                else
                {
                    testStatus_[i].setText("");
                }
                testFeedback_[i].setText("");
            }
        }
        
        // Layout and repaint are queued onto the Swing event thread rather than done inline.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                validate();
                repaint();
            }
        });
    }
    
    private void createMembers()
    {
        jSpacerTests_ = new javax.swing.JLabel();
        testTableTitle_ = new javax.swing.JLabel();
        testTablePanel_ = new javax.swing.JPanel();
        // Arrays take their size from testList_ now, so the list must not change size without a
        // rebuild, or the indexes in updateUiTest would not match.
        testEnabled_ = new JCheckBox[testList_.size()];
        testClass_ = new JLabel[testList_.size()];
        testName_ = new JLabel[testList_.size()];
        testStatus_ = new JLabel[testList_.size()];
        testFeedback_ = new JLabel[testList_.size()];
        
        for(int i = 0; i < testList_.size(); i++)
        {
            testEnabled_[i] = new JCheckBox();
            testClass_[i] = new JLabel();
            testName_[i] = new JLabel();
            testStatus_[i] = new JLabel();
            testFeedback_[i] = new JLabel();
        }
        
        jEntryPanel_ = new javax.swing.JPanel();
        startButton_ = new javax.swing.JButton();
        hcommTargetComboBox_ = new javax.swing.JComboBox<HCommTarget>();
        imageFilename_ = new javax.swing.JTextField();
        imageFilenameLabel_ = new javax.swing.JLabel();
    }
    
    private void setupImageInjectionTests() 
    {
        testTableTitle_.setHorizontalAlignment(SwingConstants.LEADING);
        testTableTitle_.setText("<html><b>IM Bootloader Unit Tests</b></html>");
        testTableTitle_.setHorizontalTextPosition(SwingConstants.LEFT);
        
        tablePanel_.add(testTableTitle_);

        // With a non-zero row count, GridLayout takes the rows as given and works out the columns,
        // so five cells per row give five columns despite the 4. With an empty list the row count
        // is 0 and the 4 applies.
        testTablePanel_.setLayout(new GridLayout(testList_.size(), 4));
        testTablePanel_.setBorder(new LineBorder(new Color(0, 0, 0)));

        for(int i = 0; i < testList_.size(); i++)
        {
            final ImBootloaderUnitTest test = testList_.get(i);

            testEnabled_[i].setHorizontalAlignment(SwingConstants.LEFT);
            testEnabled_[i].setSelected(test.isEnabled());
            testEnabled_[i].setBorder(new LineBorder(new Color(153, 153, 153)));
            // The check box writes straight to the test, so a changed choice is used the next time
            // this list is run.
            testEnabled_[i].addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    test.setEnabled(((JCheckBox)e.getItem()).isSelected());
                }
            });
            testTablePanel_.add(testEnabled_[i]);
            
            testClass_[i].setHorizontalAlignment(SwingConstants.LEFT);
            testClass_[i].setText(test.getTestClass());
            testClass_[i].setBorder(new LineBorder(new Color(153, 153, 153)));
            // The description appears as a tooltip on both the class and the name cell.
            testClass_[i].setToolTipText(test.getDescription());
            testTablePanel_.add(testClass_[i]);
            
            testName_[i].setHorizontalAlignment(SwingConstants.LEFT);
            testName_[i].setText(test.getName());
            testName_[i].setBorder(new LineBorder(new Color(153, 153, 153)));
            testName_[i].setToolTipText(test.getDescription());
            testTablePanel_.add(testName_[i]);
            
            testStatus_[i].setHorizontalAlignment(SwingConstants.LEFT);
            // Blank text gives the empty status cell some width before any result is shown.
            testStatus_[i].setText("          ");
            testStatus_[i].setBorder(new LineBorder(new Color(153, 153, 153)));
            testTablePanel_.add(testStatus_[i]);
            
            testFeedback_[i].setHorizontalAlignment(SwingConstants.LEFT);
            testFeedback_[i].setText("");
            testFeedback_[i].setBorder(new LineBorder(new Color(153, 153, 153)));
            testTablePanel_.add(testFeedback_[i]);
        }
    }
    
    // -- Swing component definitions
    private JPanel tablePanel_;
    private JCheckBox[] testEnabled_;
    private JLabel[] testClass_;
    private JLabel[] testName_;
    private JLabel[] testStatus_;
    private JLabel[] testFeedback_;
    private JLabel jSpacerTests_;
    private JLabel testTableTitle_;
    private JPanel testTablePanel_;
    private JPanel jEntryPanel_;
    private JButton startButton_;
    private JComboBox<HCommTarget> hcommTargetComboBox_;
    private JTextField imageFilename_;
    private JLabel imageFilenameLabel_;
}
