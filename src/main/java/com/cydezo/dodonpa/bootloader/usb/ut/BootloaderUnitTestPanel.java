/*
 * Swing panel that shows the progress and per-test results of bootloader unit tests and sends run
 * requests. propertyChange takes the counts (selectedTests, doneTests, failedTests) and recomputes
 * the progress bar and labels. It adds a SingleUnitTestPanel row the first time a name arrives in
 * testStatus, and shows the text of statusDisplay. The buttons change row selections locally, and
 * "run selected" publishes the selected names as a comma-separated "run" property. Until the first
 * testStatus arrives, each AppConnected change publishes "hello", the property
 * BootloaderUnitTestProcessor answers with a full results report.
 */
package com.cydezo.dodonpa.bootloader.usb.ut;

import com.cydezo.cyclone.console.ControlPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Bootloader unit test panel.
 * 
 * This panel provides all the buttons and displays for running unit tests.
 */
public class BootloaderUnitTestPanel extends ControlPanel implements
    ActionListener
{
  private static final long serialVersionUID = 6884460217927434141L;

  /**
   * Set by the first testStatus; after that, AppConnected no longer triggers a "hello" request.
   */
  private boolean gotStatus_ = false;

  private JButton clearAllTests_;
  private JButton setAllTests_;
  private JButton runTests_;

  private JProgressBar progress_;
  private JLabel runningLabel_;
  private JLabel failedLabel_;
  private JLabel statusLabel_;

  /**
   * The three counters hold the last received values; updateTestStatus derives every display from
   * them together.
   */
  private int selectedTests_;
  private int doneTests_;
  private int failedTests_;

  /**
   * Rows keyed by test name, so a repeated testStatus for one name updates its row instead of
   * adding another.
   */
  private HashMap<String, SingleUnitTestPanel> testPanels_;

  private JPanel testsPane_;
  private JPanel buttonsPane_;

  /**
   * Create the panel.
   */
  public BootloaderUnitTestPanel()
  {
    super();

    setAutomaticPropertyCreation(false);
    testPanels_ = new HashMap<String, SingleUnitTestPanel>();
    selectedTests_ = 0;
    doneTests_ = 0;
    failedTests_ = 0;

    createComponents();
  }

  /**
   * Create all the components of this property display screen.
   */
  private void createComponents()
  {
    JPanel panel = getConfigPanel();

    JPanel controlsPane = new JPanel();

    controlsPane.setLayout(new BoxLayout(controlsPane, BoxLayout.Y_AXIS));

    panel.add(controlsPane);

    progress_ = new JProgressBar(0, 100);
    controlsPane.add(progress_);
    progress_.setStringPainted(true);
    progress_.setVisible(true);
    // A maximum of 1 with value 0 shows an empty bar until the first count arrives and
    // updateTestStatus sets the real maximum.
    progress_.setMaximum(1);
    progress_.setValue(0);

    runningLabel_ = new JLabel("");
    runningLabel_.setAlignmentX(Component.LEFT_ALIGNMENT);
    controlsPane.add(runningLabel_);
    failedLabel_ = new JLabel("");
    failedLabel_.setAlignmentX(Component.LEFT_ALIGNMENT);
    controlsPane.add(failedLabel_);

    statusLabel_ = new JLabel("");
    statusLabel_.setAlignmentX(Component.LEFT_ALIGNMENT);
    controlsPane.add(statusLabel_);

    buttonsPane_ = new JPanel();
    buttonsPane_.setLayout(new BoxLayout(buttonsPane_, BoxLayout.X_AXIS));
    controlsPane.add(buttonsPane_);

    runTests_ = new JButton("run selected");
    runTests_.setActionCommand("run");
    runTests_.addActionListener(this);
    buttonsPane_.add(runTests_);
    buttonsPane_.add(Box.createHorizontalGlue());

    clearAllTests_ = new JButton("clear all");
    clearAllTests_.setActionCommand("clearAll");
    clearAllTests_.addActionListener(this);
    buttonsPane_.add(clearAllTests_);
    buttonsPane_.add(Box.createHorizontalGlue());

    setAllTests_ = new JButton("set all");
    setAllTests_.setActionCommand("setAll");
    setAllTests_.addActionListener(this);
    buttonsPane_.add(setAllTests_);

    // Starts empty; rows are added in propertyChange as test names first arrive.
    testsPane_ = new JPanel();
    testsPane_.setLayout(new BoxLayout(testsPane_, BoxLayout.Y_AXIS));
    controlsPane.add(testsPane_);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    super.propertyChange(evt);

    if (evt.getPropertyName().equalsIgnoreCase("selectedTests"))
    {
      // Counts arrive as strings (the processor sends "" + int); a non-numeric value makes
      // parseInt throw NumberFormatException.
      selectedTests_ = Integer.parseInt((String) evt.getNewValue());
      updateTestStatus();
    }

    if (evt.getPropertyName().equalsIgnoreCase("doneTests"))
    {
      doneTests_ = Integer.parseInt((String) evt.getNewValue());
      updateTestStatus();
    }

    if (evt.getPropertyName().equalsIgnoreCase("failedTests"))
    {
      failedTests_ = Integer.parseInt((String) evt.getNewValue());
      updateTestStatus();
    }

    if (evt.getPropertyName().equalsIgnoreCase("AppConnected"))
    {
      // Once results have been received, the request is not repeated.
      if (gotStatus_)
        return;

      setProperty("hello", "true");
    }

    if (evt.getPropertyName().equalsIgnoreCase("testStatus"))
    {
      gotStatus_ = true;
      // The value must be a two-element String[] of {name, result}, where result is "", "Passed"
      // or "Failed".
      String[] split = (String[]) evt.getNewValue();
      String name = split[0];
      String result = split[1];

      SingleUnitTestPanel panel = testPanels_.get(name);
      if (panel != null)
      {
        panel.setResult(result);
      }
      else
      {
        // An unknown name gets a new row, so rows appear in the order their names first arrive.
        panel = new SingleUnitTestPanel(name, result);

        testPanels_.put(name, panel);
        testsPane_.add(panel);
      }

      testsPane_.repaint();
    }

    if (evt.getPropertyName().equalsIgnoreCase("statusDisplay"))
    {
      statusLabel_.setText((String) evt.getNewValue());
    }
  }

  private void updateTestStatus()
  {
    progress_.setVisible(true);
    progress_.setMaximum(selectedTests_);
    progress_.setValue(doneTests_);

    // E.g. 4 selected and 2 done gives a half-full bar and "Running test 3 out of 4". With 0
    // selected and 0 done, the text is "All tests complete.".
    if (doneTests_ == selectedTests_)
    {
      runningLabel_.setText("All tests complete.");
    }
    else
    {
      runningLabel_.setText("Running test " + (doneTests_ + 1) + " out of "
          + selectedTests_);
    }

    failedLabel_.setText("" + failedTests_ + " Tests failed.");
  }

  /**
   * Handle all asynchronous events associated with this panel including button
   * presses.
   * 
   * @param e
   *          event information
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // These command strings must match the ones set on the buttons in createComponents.
    if ("clearAll".equals(e.getActionCommand()))
    {
      clearAll();
    }

    if ("setAll".equals(e.getActionCommand()))
    {
      setAll();
    }

    if ("run".equals(e.getActionCommand()))
    {
      runTests();
    }
  }

  /**
   * Only the local checkboxes change; nothing is sent until the tests are run.
   */
  private void clearAll()
  {
    for (SingleUnitTestPanel panel : testPanels_.values())
    {
      panel.setSelected(false);
    }
  }

  private void setAll()
  {
    for (SingleUnitTestPanel panel : testPanels_.values())
    {
      panel.setSelected(true);
    }
  }

  private void runTests()
  {
    // Builds e.g. "Boot Test normal,Boot Test CRC err" in HashMap iteration order, not display
    // order, and builds an empty string if nothing is selected.
    StringBuffer selectedTests = new StringBuffer();
    for (SingleUnitTestPanel panel : testPanels_.values())
    {
      if (panel.isSelected())
      {
        if (selectedTests.length() != 0)
          selectedTests.append(",");
        selectedTests.append(panel.getTestName());
      }
    }

    // The processor splits this value on commas, so each name must be free of commas.
    setProperty("run", selectedTests.toString());
  }

}
