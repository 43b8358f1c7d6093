/*
 * Builds the Swing start screen where a user picks a usability trial and enters a user name before
 * starting it. The panel stacks three children vertically: a logo strip, a standalone-mode section
 * with a trial combo box, a read-only description and a preview image, and a bottom strip holding
 * the START button. The combo box is filled once from the trials the config parser returns. Each
 * selection change refreshes the description and preview from the chosen UsabilityTrial. START
 * hands the selected trial and the typed name to the parent manager.
 */
package com.cydezo.tatsu.client.manager;

import com.cydezo.tatsu.client.trial.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class UsabilityManagerPanel
        extends JPanel
        implements UsabilityManagerGuiInterface {

    private static final long serialVersionUID = 353927320251153595L;
    private static final Color HEADER_COLOR = new Color(0, 100, 215);
    private static final Font HEADER_FONT = new Font("Arial", Font.PLAIN, 11);

    /**
     * Receives the start request; only used when START is pressed.
     */
    private UsabilityManager parent_;
    /**
     * Read once during construction to fill the trial combo box; not consulted afterwards.
     */
    private ParseProgramConfigXML progParser_;

    private JPanel bottomPanel_;
    private JLabel cydezoLogoLabel_;
    private JPanel cydezoLogoPanel_;
    private JButton startButton_;
    private JTabbedPane tabbedPane_;
    private JPanel standaloneCenterBottomPanel_;
    private JTextField standaloneUserNameTextField_;
    private JLabel standaloneUserLabel_;
    private JPanel standaloneUserLeftPanel_;
    private JPanel standaloneUserPanel_;
    private JPanel standaloneUserRightPanel_;
    private JPanel standaloneModePanel_;
    private JPanel standaloneTrialCenterPanel_;
    private JPanel standaloneTrialCenterTopPanel_;
    /**
     * Holds UsabilityTrial objects typed as Object, so each read casts back; the text shown for
     * each entry comes from UsabilityTrial.toString, i.e. the trial's configured name.
     */
    private JComboBox<Object> standaloneTrialCombo_;
    private JTextArea standaloneTrialDescriptionArea_;
    private JScrollPane standaloneTrialDescription_;
    private JPanel standaloneTrialLeftPanel_;
    private JLabel standaloneTrialNameLabel_;
    private JPanel standaloneTrialPanel_;
    private JLabel standaloneTrialSample_;
    private JPanel standaloneCenterBottomLeftPanel_;
    private JPanel standaloneCenterBottomRightPanel_;

    /**
     * Creates new form UsabilityManagerPanel
     */
    public UsabilityManagerPanel(UsabilityManager parent, ParseProgramConfigXML parser) {
        // Both fields must be set before initComponents, because building the combo box reads
        // progParser_.
        parent_ = parent;
        progParser_ = parser;
        initComponents();
        // Listeners are attached after the initial description and preview have already been
        // filled in directly, so construction itself triggers no listener callbacks.
        initListeners();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // All components are created up front so the later init steps can reference each other's
        // fields (for example, the description area copies the center panel's background) in any
        // order.
        instantiateComponents();

        initLogoComponents();

        initTabbedPaneComponents();

        initStandaloneModeComponents();

        initStartButtonComponents();

        // Add in main panel the various other panels in the order we want
        //		
        add(cydezoLogoPanel_);
        add(standaloneModePanel_);
        add(bottomPanel_);
    }

    private void instantiateComponents() {
        cydezoLogoPanel_ = new JPanel();
        cydezoLogoLabel_ = new JLabel();
        tabbedPane_ = new JTabbedPane();
        bottomPanel_ = new JPanel();
        startButton_ = new JButton();
        standaloneModePanel_ = new JPanel();
        standaloneTrialPanel_ = new JPanel();
        standaloneTrialLeftPanel_ = new JPanel();
        standaloneTrialNameLabel_ = new JLabel();
        standaloneTrialCenterPanel_ = new JPanel();
        standaloneTrialCenterTopPanel_ = new JPanel();
        standaloneTrialCombo_ = new JComboBox<>();
        standaloneCenterBottomPanel_ = new JPanel();
        standaloneTrialDescription_ = new JScrollPane();
        standaloneTrialDescriptionArea_ = new JTextArea();
        standaloneCenterBottomLeftPanel_ = new JPanel();
        standaloneCenterBottomRightPanel_ = new JPanel();
        standaloneTrialSample_ = new JLabel();
        standaloneUserPanel_ = new JPanel();
        standaloneUserLeftPanel_ = new JPanel();
        standaloneUserLabel_ = new JLabel();
        standaloneUserRightPanel_ = new JPanel();
        standaloneUserNameTextField_ = new JTextField();
    }

    private void initLogoComponents() {

        // Sets the layout of the whole panel, not just the logo strip, so it has to run before
        // anything is added to this panel.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        ImageIcon cydezoIcon = ImageLoader.createImageIcon("HillcrestLabsLogo.png", "Hillcrest logo");

        // The logo strip is sized to exactly the icon's pixel dimensions, so a different image
        // changes the strip's height.
        Dimension imageSize = new Dimension(cydezoIcon.getIconWidth(), cydezoIcon.getIconHeight());

        cydezoLogoPanel_.setLayout(new FlowLayout(FlowLayout.LEFT));
        cydezoLogoPanel_.setMinimumSize(imageSize);
        cydezoLogoPanel_.setPreferredSize(imageSize);

        cydezoLogoLabel_.setIcon(cydezoIcon);
        cydezoLogoLabel_.setHorizontalTextPosition(SwingConstants.CENTER);
        cydezoLogoPanel_.add(cydezoLogoLabel_);
    }

    private void initTabbedPaneComponents() {

        tabbedPane_.setFont(HEADER_FONT);
        tabbedPane_.setMinimumSize(new Dimension(475, 300));
        tabbedPane_.setPreferredSize(new Dimension(475, 300));
        tabbedPane_.setFocusable(false);
    }

    private void initStandaloneModeComponents() {

        // The standalone section is 283 high so that it, the 45-high bottom strip and the logo
        // together stack in the main panel.
        standaloneModePanel_.setMinimumSize(new Dimension(475, 283));
        standaloneModePanel_.setPreferredSize(new Dimension(475, 283));

        standaloneTrialPanel_.setLayout(new BoxLayout(standaloneTrialPanel_, BoxLayout.X_AXIS));
        standaloneTrialPanel_.setBorder(BorderFactory.createTitledBorder(null, "Trial", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, HEADER_COLOR));
        standaloneTrialPanel_.setMinimumSize(new Dimension(450, 200));
        standaloneTrialPanel_.setPreferredSize(new Dimension(450, 200));

        standaloneTrialLeftPanel_.setLayout(new FlowLayout(FlowLayout.LEFT));
        standaloneTrialLeftPanel_.setMinimumSize(new Dimension(50, 200));
        standaloneTrialLeftPanel_.setPreferredSize(new Dimension(50, 200));

        standaloneTrialNameLabel_.setFont(HEADER_FONT);
        standaloneTrialNameLabel_.setText("Trial name: ");
        standaloneTrialNameLabel_.setVerticalAlignment(SwingConstants.TOP);
        standaloneTrialNameLabel_.setHorizontalTextPosition(SwingConstants.LEADING);
        standaloneTrialNameLabel_.setVerticalTextPosition(SwingConstants.TOP);
        standaloneTrialLeftPanel_.add(standaloneTrialNameLabel_);

        standaloneTrialPanel_.add(standaloneTrialLeftPanel_);

        standaloneTrialCenterPanel_.setLayout(new BoxLayout(standaloneTrialCenterPanel_, BoxLayout.Y_AXIS));
        standaloneTrialCenterPanel_.setMinimumSize(new Dimension(300, 200));
        standaloneTrialCenterPanel_.setPreferredSize(new Dimension(300, 200));

        // A one-pixel horizontal gap and no vertical gap keep the 328-wide combo box flush inside
        // this 300-wide row.
        standaloneTrialCenterTopPanel_.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
        standaloneTrialCenterTopPanel_.setMinimumSize(new Dimension(300, 30));
        standaloneTrialCenterTopPanel_.setPreferredSize(new Dimension(300, 30));

        Collection<UsabilityTrial> trialnameList = progParser_.getTrials();
        // The model takes a snapshot array of the parser's trials; trials added to that collection
        // later do not appear. Building this model does not parse any trial file; each trial loads
        // its XML lazily when the combo first asks for its name.
        standaloneTrialCombo_.setModel(new DefaultComboBoxModel<Object>(trialnameList.toArray()));
        standaloneTrialCombo_.setMinimumSize(new Dimension(328, 20));
        standaloneTrialCombo_.setPreferredSize(new Dimension(328, 20));
        standaloneTrialCenterTopPanel_.add(standaloneTrialCombo_);

        standaloneTrialCenterPanel_.add(standaloneTrialCenterTopPanel_);

        standaloneCenterBottomPanel_.setMinimumSize(new Dimension(300, 170));
        standaloneCenterBottomPanel_.setPreferredSize(new Dimension(300, 170));

        standaloneCenterBottomLeftPanel_.setPreferredSize(new Dimension(190, 170));

        standaloneTrialDescription_.setBorder(null);
        standaloneTrialDescription_.setPreferredSize(new Dimension(185, 130));

        // Columns and rows only give a preferred size hint; the enclosing 185x130 scroll pane is
        // what bounds the visible area, and word wrapping avoids horizontal scrolling.
        standaloneTrialDescriptionArea_.setColumns(35);
        standaloneTrialDescriptionArea_.setEditable(false);
        standaloneTrialDescriptionArea_.setFont(HEADER_FONT);
        standaloneTrialDescriptionArea_.setLineWrap(true);
        standaloneTrialDescriptionArea_.setRows(8);
        standaloneTrialDescriptionArea_.setWrapStyleWord(true);
        standaloneTrialDescriptionArea_.setMinimumSize(new Dimension(185, 140));
        // Matching the center panel's background and removing the scroll pane border makes the
        // read-only description look like plain text rather than an input field.
        standaloneTrialDescriptionArea_.setBackground(standaloneTrialCenterPanel_.getBackground());
        standaloneTrialDescription_.setViewportView(standaloneTrialDescriptionArea_);

        standaloneCenterBottomLeftPanel_.add(standaloneTrialDescription_);

        standaloneCenterBottomPanel_.add(standaloneCenterBottomLeftPanel_);

        standaloneCenterBottomRightPanel_.setMinimumSize(new Dimension(140, 170));
        standaloneCenterBottomRightPanel_.setPreferredSize(new Dimension(140, 170));

        standaloneTrialSample_.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        // Shows the selected trial's image through setIcon; a trial without an image sets a null
        // icon, which leaves the bordered box empty.
        standaloneTrialSample_.setPreferredSize(new Dimension(120, 104));
        standaloneCenterBottomRightPanel_.add(standaloneTrialSample_);

        standaloneCenterBottomPanel_.add(standaloneCenterBottomRightPanel_);

        standaloneTrialCenterPanel_.add(standaloneCenterBottomPanel_);

        standaloneTrialPanel_.add(standaloneTrialCenterPanel_);

        standaloneModePanel_.add(standaloneTrialPanel_);

        standaloneUserPanel_.setLayout(new BoxLayout(standaloneUserPanel_, BoxLayout.X_AXIS));
        standaloneUserPanel_.setBorder(BorderFactory.createTitledBorder(null, "User", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, HEADER_COLOR));
        standaloneUserPanel_.setPreferredSize(new Dimension(450, 50));

        standaloneUserLeftPanel_.setLayout(new FlowLayout(FlowLayout.LEFT));
        standaloneUserLeftPanel_.setMinimumSize(new Dimension(50, 100));
        standaloneUserLeftPanel_.setPreferredSize(new Dimension(50, 100));

        standaloneUserLabel_.setFont(HEADER_FONT);
        standaloneUserLabel_.setText("User name: ");
        standaloneUserLeftPanel_.add(standaloneUserLabel_);

        standaloneUserPanel_.add(standaloneUserLeftPanel_);

        standaloneUserRightPanel_.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
        standaloneUserRightPanel_.setPreferredSize(new Dimension(300, 100));

        standaloneUserNameTextField_.setMinimumSize(new Dimension(327, 20));
        standaloneUserNameTextField_.setPreferredSize(new Dimension(327, 20));
        standaloneUserRightPanel_.add(standaloneUserNameTextField_);

        standaloneUserPanel_.add(standaloneUserRightPanel_);

        standaloneModePanel_.add(standaloneUserPanel_);

        // Show the description and image of the initially selected trial
        //
        trialComboActionPerformed(standaloneTrialCombo_, standaloneTrialDescriptionArea_, standaloneTrialSample_);
    }

    private void initStartButtonComponents() {

        // Setup the panel and the start button.  The listener is attached in initListeners()
        //		
        bottomPanel_.setMinimumSize(new Dimension(500, 45));
        bottomPanel_.setPreferredSize(new Dimension(500, 45));
        startButton_.setText("START");
        bottomPanel_.add(startButton_);
    }

    private void startButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The selected item is cast to UsabilityTrial, which matches how the model was filled; the
        // user name is passed exactly as typed, including an empty string.
        parent_.startTrial((UsabilityTrial) standaloneTrialCombo_.getSelectedItem(), standaloneUserNameTextField_.getText());
    }

    /**
     * Takes the target widgets as parameters rather than using fields directly; both call sites
     * pass the same three standalone-mode components.
     */
    private void trialComboActionPerformed(JComboBox<Object> comboBox, JTextArea textArea, JLabel pictureLabel) {

        // loads images and text based on the combo box item selected
        //		
        UsabilityTrial trial = (UsabilityTrial) comboBox.getSelectedItem();
        // getDescription returns an empty string when the trial file fails to load or has no
        // description, so the area is then cleared rather than keeping the previous trial's text.
        textArea.setText(trial.getDescription());

        ImageIcon image = trial.getImage();
        // A null icon from getImage clears the preview, so a trial without an image never shows
        // the previous trial's picture.
        pictureLabel.setIcon(image);
    }

    private void initListeners() {

        // JComboBox fires an action event on every selection, including re-selecting the same
        // item, so the description and image may be reloaded without a change.
        standaloneTrialCombo_.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                trialComboActionPerformed(standaloneTrialCombo_, standaloneTrialDescriptionArea_, standaloneTrialSample_);
            }
        });

        startButton_.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });
    }

    @Override
    public JPanel getPanel() {
        // Exposes this panel itself through the GUI interface so the owner can place it in a
        // window.
        return this;
    }
}
