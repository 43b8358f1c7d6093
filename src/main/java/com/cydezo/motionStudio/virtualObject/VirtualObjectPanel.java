/*
 * Hosts a VirtualObject 3D view inside a console control panel, with a docked canvas and a second
 * set of controls and canvas in an undecorated frame sized to the first screen. Key, mouse wheel,
 * motion report and property events are wrapped in Runnables and handed to vo_ through its add
 * method. Runnables given to this panel's own add wait in a bounded queue that each SystemTick
 * drains. A state of IDLE, DOCKED or FULL_SCREEN, driven by focus events, the mode buttons and the
 * f and x keys, picks which canvas the view renders into. Opening and closing are posted to the
 * Swing event thread, and each tick retries opening while the target canvas is displayable and vo_
 * is not initialized, so a switch completes once the previous view has shut down.
 */
package com.cydezo.motionStudio.virtualObject;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.cyclone.console.ControlPanelButton;
import com.cydezo.cyclone.console.ControlPanelCheckBox;
import com.cydezo.cyclone.console.ControlPanelComboBox;
import com.cydezo.cyclone.console.ControlPanelFieldLabel;
import com.cydezo.cyclone.console.ControlPanelToggleButton;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.fsp.hid.hidRoot.UserFramePositionReportEvent;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.lwjgl.opengl.DisplayMode;

/**
 * Implements a ControlPanel to control a VirtualObject
 */
public class VirtualObjectPanel extends ControlPanel implements VirtualObjectParent, KeyListener, MouseWheelListener, ComponentListener
{
    /**
     * Frame rates strictly below this value are shown in red with a "(!)" marker by
     * frameRateUpdate; a rate of exactly 20 is shown normally.
     */
    private static final long MINIMUM_FRAME_RATE = 20;
    private static final String FRAME_RATE_TOOLTIP    = "<html>This displays your effective frame rate the application can<p>"+
                                                        "achieve on your system. If your frame rate displays in red then<p>"+
                                                        "you may notice choppiness or performance degradation - see the<p>"+
                                                        "\"Troubleshooting\" section of the help page for tips on improving<p>"+
                                                        "performance.</html>";
    private static final String COMBO_MODEL_TOOLTIP   = "<html>The virtual object model to display.</html>";
    private static final String CHECK_PATH_TOOLTIP    = "<html>Display a path trace on a unit sphere. This can be useful for visualizing<p>"+
                                                        "the device's orientation with more granularity.</html>";
    private static final String CHECK_GROUND_TOOLTIP  = "<html>Display a ground plane under the virtual object.</html>";
    private static final String CHECK_MODEL_TOOLTIP   = "<html>Display the virtual object.</html>";
    private static final String CHECK_CURSOR_TOOLTIP  = "<html>With this feature enabled - you will continue to be able to control<p>"+
                                                        "the cursor with your Freespace device while using this panel.</html>";
    private static final String BUTTON_ALIGN_TOOLTIP  = "<html>Freespace devices maintain long term accuracy of the pitch and<p>"+
                                                        "roll estimates for your device's orientation. Over time the yaw<p>"+
                                                        "estimate may diverge - the align button recenters the virtual object<p>"+
                                                        "in such cases.</html>";
    private static final String FULL_SCREEN_TOOLTIP   = "<html>Enter full screen mode.</html>";
    private static final String EXIT_FULL_SCREEN_TOOLTIP = "<html>Exit full screen mode.</html>";

    private static Logger log_ = Logger.getLogger(VirtualObjectPanelProcessor.class.getName());
    private static final long serialVersionUID = 3323055918032229356L;
    /**
     * Which canvas the 3D view should use: IDLE has none and is entered when focus is lost while
     * docked, DOCKED uses canvas_ inside the panel, and FULL_SCREEN uses fsCanvas_ in fsFrame_.
     */
    private enum GuiState {IDLE, DOCKED, FULL_SCREEN};

    /**
     * Created during field initialization, before the constructor body runs, so the constructor
     * can register its callback and call initializeDm on it first; this panel is passed in as its
     * VirtualObjectParent.
     */
    private VirtualObject vo_ = new VirtualObject(this);
    private Canvas canvas_ = null;
    private JPanel panel_ = null;
    
    private GuiState guiState_ = GuiState.IDLE;
    /**
     * These full-screen fields stay null when the local graphics environment reports no screen
     * devices, because they are only built inside that branch of the constructor.
     */
    private JFrame fsFrame_ = null;
    private Canvas fsCanvas_ = null;
    private GraphicsDevice fsDevice_ = null;
    
    /**
     * Docked controls; each has a full-screen twin below built with the same property name, so
     * both copies feed the same setProperty branch.
     */
    private ControlPanelComboBox comboModel_ = null;
    private ControlPanelCheckBox checkPath_ = null;
    private ControlPanelCheckBox checkGround_ = null;
    private ControlPanelCheckBox checkModel_ = null;  
    private ControlPanelCheckBox checkCursor_ = null;
    private ControlPanelFieldLabel frameRate_ = null;
    private ControlPanelButton buttonAlign_ = null;
    private ControlPanelToggleButton buttonFullScreen_ = null;
    
    private ControlPanelComboBox fsComboModel_ = null;
    private ControlPanelCheckBox fsCheckPath_ = null;
    private ControlPanelCheckBox fsCheckGround_ = null;
    private ControlPanelCheckBox fsCheckModel_ = null;
    private ControlPanelCheckBox fsCheckCursor_ = null;
    private ControlPanelFieldLabel fsFrameRate_ = null;
    private ControlPanelButton fsButtonAlign_ = null;
    private ControlPanelToggleButton fsButtonExit_ = null;
    
    /**
     * Model name that the next changeModel runnable will load; set by setProperty and read when
     * that runnable runs, not when it is queued.
     */
    private String selectedModel_;
    /**
     * Full list from the last multi-entry Model value; pickNextModel cycles through entries 1
     * onward and never selects entry 0.
     */
    private String[] modelStrings_;
    
    /**
     * Holds Runnables given to this panel's add, up to 100 at a time, until onSystemTick drains
     * them.
     */
    private final BlockingQueue<Runnable> queue_;
    
    public VirtualObjectPanel()
    {
        Runnable callbackInit = new Runnable() {
            @Override
            public void run() {
                
                // once the OpenGL canvas is initialized then enable
                // the buttons that start full-screen rendering
                if (buttonFullScreen_ != null)
                    buttonFullScreen_.setEnabled(true);

                if (fsButtonExit_ != null)
                    fsButtonExit_.setEnabled(true);
            }            
        };
        // The callback is registered before initializeDm runs; its null checks cover the case of
        // it firing before the buttons are built further down.
        vo_.registerInitializationCallback(callbackInit);
        vo_.initializeDm();
        
        queue_ = new ArrayBlockingQueue<Runnable>(100);
        
        // set up GUI
        setAutomaticPropertyCreation(false);
        // The console supplies this extra panel; it holds the control strip at SOUTH and the
        // render canvas at CENTER, and its moves and resizes reach componentMoved and
        // componentResized.
        panel_ = getExtraPanel();
        panel_.setLayout(new BorderLayout());
        panel_.addComponentListener(this);
        // add canvas to panel
        canvas_ = new Canvas()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void removeNotify()
            {
                // The 3D view goes first when the console swaps this panel out.
                vo_.closeGuiAndWait();
                super.removeNotify();
            }
        };
        // The small preferred and minimum sizes let the BorderLayout centre give the canvas
        // whatever space is left; ignoring OS repaint requests leaves all drawing to the renderer.
        canvas_.setPreferredSize(new Dimension(10, 10));
        canvas_.setMinimumSize(new Dimension(10, 10));
        canvas_.setFocusable(true);
        canvas_.setIgnoreRepaint(true);
        canvas_.setVisible(true);
        // add controls
        comboModel_ = new ControlPanelComboBox(this, "Model", "");
        // A heavyweight popup is needed so the drop-down list is drawn above the heavyweight AWT
        // canvas rather than hidden behind it.
        comboModel_.setLightWeightPopupEnabled(false);
        comboModel_.setToolTipText(COMBO_MODEL_TOOLTIP);
        
        checkGround_ = new ControlPanelCheckBox(this, "Ground", "true");
        checkGround_.setText("<html><u>G</u>round</html>");
        checkGround_.setToolTipText(CHECK_GROUND_TOOLTIP);
        
        checkModel_ = new ControlPanelCheckBox(this, "ModelCheck", "true");
        checkModel_.setText("<html><u>M</u>odel</html>");
        checkModel_.setToolTipText(CHECK_MODEL_TOOLTIP);
        
        checkPath_ = new ControlPanelCheckBox(this, "Path", "false");
        checkPath_.setText("<html><u>P</u>ath</html>");
        checkPath_.setToolTipText(CHECK_PATH_TOOLTIP);
        
        checkCursor_ = new ControlPanelCheckBox(this, "Cursor Control", "true");
        checkCursor_.setText("<html>Cursor Control</html>");
        checkCursor_.setToolTipText(CHECK_CURSOR_TOOLTIP);
        // onSystemTick does not sync this box from vo_, so each Cursor Control box copies its
        // state to its twin when clicked.
        checkCursor_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (fsCheckCursor_ != null)
                    fsCheckCursor_.setSelected(checkCursor_.isSelected());
            }
        });
        
        frameRate_ = new ControlPanelFieldLabel(this, "Frame Rate", "Frame Rate (fps): ");
        frameRate_.setText("Frame Rate: ");
        frameRate_.setToolTipText(FRAME_RATE_TOOLTIP);
        
        buttonAlign_ = new ControlPanelButton(this, "Align", "false");
        buttonAlign_.setText("<html><u>A</u>lign</html");
        buttonAlign_.setToolTipText(BUTTON_ALIGN_TOOLTIP);
        
        buttonFullScreen_ = new ControlPanelToggleButton(this, "Full Screen", "false");
        buttonFullScreen_.setText("<html><u>F</u>ull Screen</html>");
        buttonFullScreen_.setToolTipText(FULL_SCREEN_TOOLTIP);
        
        // add GUI listeners
        comboModel_.addKeyListener(this);
        checkGround_.addKeyListener(this);
        checkModel_.addKeyListener(this);
        checkPath_.addKeyListener(this);
        checkCursor_.addKeyListener(this);
        frameRate_.addKeyListener(this);
        buttonAlign_.addKeyListener(this);
        buttonFullScreen_.addKeyListener(this);
        
        comboModel_.addMouseWheelListener(this);
        checkGround_.addMouseWheelListener(this);
        checkModel_.addMouseWheelListener(this);
        checkPath_.addMouseWheelListener(this);
        checkCursor_.addMouseWheelListener(this);
        frameRate_.addMouseWheelListener(this);
        buttonAlign_.addMouseWheelListener(this);
        buttonFullScreen_.addMouseWheelListener(this);
        // panel_ forwards wheel events too, so ones over empty panel space also reach vo_.
        panel_.addMouseWheelListener(this);
        
        // control panel
        JPanel select = new JPanel();
        GroupLayout layout = new GroupLayout(select);
        select.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Two rows of four columns: frame rate, model, align and full screen on top, the four
        // check boxes below; the frame rate label is held to at least 120 pixels wide.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(frameRate_, 120, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(checkModel_))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(comboModel_)
                        .addComponent(checkGround_))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(buttonAlign_)
                        .addComponent(checkPath_))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(buttonFullScreen_)
                        .addComponent(checkCursor_)));

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(frameRate_)
                        .addComponent(comboModel_)
                        .addComponent(buttonAlign_)
                        .addComponent(buttonFullScreen_))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(checkModel_)
                        .addComponent(checkGround_)
                        .addComponent(checkPath_)
                        .addComponent(checkCursor_)));
        
        select.validate();
        panel_.add(select, BorderLayout.SOUTH);
        panel_.add(canvas_, BorderLayout.CENTER);
        panel_.setVisible(true);
        
        // set up full screen GUI
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = env.getScreenDevices();
        
        // Full screen uses the first screen device only; when none is reported, the full-screen
        // frame and its controls are never built.
        if ((devices != null) && (0 != devices.length))
        {
            fsDevice_ = devices[0];
            GraphicsConfiguration config = fsDevice_.getDefaultConfiguration();
            fsFrame_ = new JFrame("Virtual Object", config);
            fsFrame_.setVisible(false);
            // setUndecorated is only allowed before the frame becomes displayable, which is why it
            // is called right after construction while the frame is still hidden and unpacked.
            fsFrame_.setUndecorated(true);
            fsFrame_.setResizable(false);
            fsFrame_.setTitle("Virtual Object");
            // Closing this frame leaves full-screen mode rather than exiting the application.
            fsFrame_.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            fsFrame_.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    setFullScreen(false);
                }
            });
            
            // Placing and sizing the frame to the device's configuration bounds makes it cover
            // that whole screen.
            Rectangle bounds = config.getBounds();
            fsFrame_.setLocation(bounds.x, bounds.y);
            fsFrame_.setSize(bounds.width, bounds.height);
            
            Container c = fsFrame_.getContentPane();
            c.setLayout(new BorderLayout());
            
            fsCanvas_ = new Canvas();
            fsCanvas_.setPreferredSize(new Dimension(10, 10));
            fsCanvas_.setMinimumSize(new Dimension(10, 10));
            fsCanvas_.setFocusable(true);
            fsCanvas_.setIgnoreRepaint(true);
            fsCanvas_.setVisible(true);
            
            // fsCanvas_ reports its own moves and resizes, since it lives in fsFrame_ and not in
            // panel_.
            fsFrame_.addMouseWheelListener(this);
            fsCanvas_.addComponentListener(this);
            
            // add controls
            fsComboModel_ = new ControlPanelComboBox(this, "Model", "");
            fsComboModel_.setLightWeightPopupEnabled(false);
            fsComboModel_.setToolTipText(COMBO_MODEL_TOOLTIP);
            
            fsCheckGround_ = new ControlPanelCheckBox(this, "Ground", "true");
            fsCheckGround_.setText("<html><u>G</u>round</html>");
            fsCheckGround_.setToolTipText(CHECK_GROUND_TOOLTIP);
            
            fsCheckModel_ = new ControlPanelCheckBox(this, "ModelCheck", "true");
            fsCheckModel_.setText("<html><u>M</u>odel</html>");
            fsCheckModel_.setToolTipText(CHECK_MODEL_TOOLTIP);
            
            fsCheckPath_ = new ControlPanelCheckBox(this, "Path", "false");
            fsCheckPath_.setText("<html><u>P</u>ath</html>");
            fsCheckPath_.setToolTipText(CHECK_PATH_TOOLTIP);
            
            fsCheckCursor_ = new ControlPanelCheckBox(this, "Cursor Control", "true");
            fsCheckCursor_.setText("<html>Cursor Control</html>");
            fsCheckCursor_.setToolTipText(CHECK_CURSOR_TOOLTIP);
            fsCheckCursor_.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (checkCursor_ != null)
                        checkCursor_.setSelected(fsCheckCursor_.isSelected());
                }
            });
            
            fsFrameRate_ = new ControlPanelFieldLabel(this, "Frame Rate", "Frame Rate (fps): ");
            fsFrameRate_.setText("Frame Rate: ");
            fsFrameRate_.setToolTipText(FRAME_RATE_TOOLTIP);
            
            fsButtonAlign_ = new ControlPanelButton(this, "Align", "false");
            fsButtonAlign_.setText("<html><u>A</u>lign</html");
            fsButtonAlign_.setToolTipText(BUTTON_ALIGN_TOOLTIP);
            
            fsButtonExit_ = new ControlPanelToggleButton(this, "Exit Full Screen", "false");
            fsButtonExit_.setText("<html>E<u>x</u>it Full Screen</html>");
            fsButtonExit_.setToolTipText(EXIT_FULL_SCREEN_TOOLTIP);
            
            // add GUI listeners
            fsComboModel_.addKeyListener(this);
            fsCheckGround_.addKeyListener(this);
            fsCheckModel_.addKeyListener(this);
            fsCheckPath_.addKeyListener(this);
            fsCheckCursor_.addKeyListener(this);
            fsFrameRate_.addKeyListener(this);
            fsButtonAlign_.addKeyListener(this);
            fsButtonExit_.addKeyListener(this);

            fsComboModel_.addMouseWheelListener(this);
            fsCheckGround_.addMouseWheelListener(this);
            fsCheckModel_.addMouseWheelListener(this);
            fsCheckPath_.addMouseWheelListener(this);
            fsCheckCursor_.addMouseWheelListener(this);
            fsFrameRate_.addMouseWheelListener(this);
            fsButtonAlign_.addMouseWheelListener(this);
            fsButtonExit_.addMouseWheelListener(this);
           
            // control panel
            JPanel fsSelect = new JPanel();
            GroupLayout fsLayout = new GroupLayout(fsSelect);
            fsSelect.setLayout(fsLayout);
            fsLayout.setAutoCreateGaps(true);
            // Unlike the docked strip, no gap is added around this strip's edges; it sits at the
            // top of the frame.
            fsLayout.setAutoCreateContainerGaps(false);
            fsLayout.setHorizontalGroup(fsLayout.createSequentialGroup()
                    .addGroup(fsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fsFrameRate_, 120, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(fsCheckModel_))
                    .addGroup(fsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fsComboModel_)
                            .addComponent(fsCheckGround_))
                    .addGroup(fsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fsButtonAlign_)
                            .addComponent(fsCheckPath_))
                    .addGroup(fsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fsButtonExit_)
                            .addComponent(fsCheckCursor_)));

            fsLayout.setVerticalGroup(fsLayout.createSequentialGroup()
                    .addGroup(fsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(fsFrameRate_)
                            .addComponent(fsComboModel_)
                            .addComponent(fsButtonAlign_)
                            .addComponent(fsButtonExit_))
                    .addGroup(fsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(fsCheckModel_)
                            .addComponent(fsCheckGround_)
                            .addComponent(fsCheckPath_)
                            .addComponent(fsCheckCursor_)));
            
            fsSelect.validate();
            fsSelect.setVisible(true);
            fsFrame_.add(fsSelect, BorderLayout.NORTH);
            fsFrame_.add(fsCanvas_, BorderLayout.CENTER);
            // pack resizes the frame to its preferred size, so the screen bounds are applied again
            // afterwards.
            fsFrame_.pack();
            fsFrame_.setLocation(bounds.x, bounds.y);
            fsFrame_.setSize(bounds.width, bounds.height);
        }
        
        // The first tick copies vo_'s drawing flags into the check boxes; the queue is empty and
        // the state IDLE, so nothing is opened yet.
        onSystemTick();
    }
    
    // KeyListener interface
    @Override
    public void keyPressed(final KeyEvent e)
    {
        // The event handler for the combo box uses the up/down key presses to
        // move the selection. We want to preserve that default behavior so
        // don't forward those key events on in that case.
        if ((e.getSource() == comboModel_) &&
             ((e.getKeyCode() == KeyEvent.VK_UP)    ||
              (e.getKeyCode() == KeyEvent.VK_DOWN)  ||
              (e.getKeyCode() == KeyEvent.VK_PAGE_UP)  ||
              (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)))
            return;
        
        // Key events are queued to vo_ rather than handled on the AWT event thread; the final
        // event object is captured so it is still available when the runnable runs.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                vo_.keyPressed(e);
            }
        };
        vo_.add(r);
    }

    @Override
    public void keyReleased(final KeyEvent e)
    {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                vo_.keyReleased(e);
            }
        };
        vo_.add(r);
    }
    
    @Override
    public void keyTyped(final KeyEvent e)
    {
        // the combo box uses keyTyped events to change the specific
        // entry that is selected.  We don't want to interfere with
        // that behavior.
        if ((e.getSource() == comboModel_) && ((e.getKeyChar() == 's')))
            return;
        
        // f and x switch modes directly, matching the underlined letters of the Full Screen and
        // Exit Full Screen buttons; every other typed key is queued to vo_.
        if (e.getKeyChar() == 'f')
            setFullScreen(true);
        else if (e.getKeyChar() == 'x')
            setFullScreen(false);
        else
        {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    vo_.keyTyped(e);
                }
            };
            vo_.add(r);
        }
    }
    
    // MouseWheelListener interface
    @Override
    public void mouseWheelMoved(final MouseWheelEvent e)
    {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                vo_.mouseWheelMoved(e);
            }
        };
        vo_.add(r);
    }
    
    // VirtualObjectParent interface
    @Override
    public void add(Runnable r)
    {
        // ArrayBlockingQueue.add throws IllegalStateException when full: with 100 runnables
        // waiting, a 101st is discarded, and room returns only when the next tick drains the
        // queue.
        try
        {
            // the queue may be full; in that case the runnable is
            // dropped silently
            queue_.add(r);
        }
        catch (IllegalStateException e)
        {
            return;
        }
    }

    /*
     * Intentionally empty: alignment is reset through the "Align" property.
     */
    @Override
    public void resetAlignment() {
    }
    
    @Override
    public void setFullScreen(boolean fullscreen)
    {
        // The button's field value is updated first, then the state switch is made;
        // setFullScreenState does nothing if the state already matches.
        buttonFullScreen_.setFieldValue(Boolean.toString(fullscreen));
        setFullScreenState(fullscreen);
    }
    
    @Override
    public void closeWindow()
    {
        // Closing the window always leads to the docked view, never to IDLE.
        buttonFullScreen_.setFieldValue("false");
        setFullScreen(false);
    }
    
    /**
     * Selects the "next" model to be rendered.
     */
    @Override
    public void pickNextModel()
    {
        // Does nothing until a multi-entry Model list has been set.
        if (modelStrings_ != null)
        {
            for (int i = 1; i < modelStrings_.length; ++i)
            {
                // Example with {A, B, C, D}: selected B at i=1 picks C; selected D at i=3, the
                // last index, wraps to B. If the selection is entry 0 or not in the list, nothing
                // changes.
                if (modelStrings_[i].equals(selectedModel_))
                {
                    // i is at the current model so to select the next one
                    // we need to wrap around to 1 since entry 0 is skipped
                    int newIdx = (i == (modelStrings_.length-1)) ? 1 : i+1;
                    // The change goes through setProperty, so both combo boxes are updated and a
                    // changeModel runnable is queued.
                    setProperty("Model", modelStrings_[newIdx]);
                    break;
                }
            }
        }
    }
    
    // PropertyChangeListener interface
    @Override    
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // Only description and label go to the superclass here; other names not handled below are
        // routed through setProperty.
        if (evt.getPropertyName().equals("description") ||
            evt.getPropertyName().equals("label"))
        {
            super.propertyChange(evt);
        }
        else if (evt.getPropertyName().equals("__focus__"))
        {
            // The focus flag arrives as a string; Boolean.parseBoolean treats anything other than
            // a case-insensitive "true" as false.
            boolean focus = Boolean.parseBoolean((String) evt.getNewValue());
            if (false == focus)
            {
                // In this handler only the docked view is closed on focus loss; a FULL_SCREEN
                // state is left as it is.
                if (guiState_ == GuiState.DOCKED)
                {
                    closeGui();
                    // we're done rendering but we need to stay in a state so we know
                    // not to reopen the GUI since it's not focused and we don't want
                    // to force focus
                    guiState_ = GuiState.IDLE;
                }
            }
            else
            {
                if (guiState_ == GuiState.IDLE)
                {
                    // the IDLE state indicates the GUI is becoming active any which
                    // point we have the opportunity to try to open it
                    guiState_ = GuiState.DOCKED;
                }
                
                // On focus gain openGui is called whenever docked, even if the view is already
                // open; openGuiSwing then only requests focus for the canvas.
                if (guiState_ == GuiState.DOCKED)
                {
                    openGui();
                }                    
            }
        }
        else if (evt.getPropertyName().equals("UserFramePositionReport"))
        {
            // for each position event generate a runnable to handle the event
            // Since some of the work is going to need to be done on the renderer thread
            // we have to somehow store the data until the render thread is able to deal
            // with it.
            final UserFramePositionReportEvent msg = (UserFramePositionReportEvent) evt.getNewValue();        
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    vo_.setPosition(msg);
                }
            };
            vo_.add(r);
        }
        else if (evt.getPropertyName().equals("MotionEngineOutput"))
        {
            // for each position event generate a runnable to handle the event
            // Since some of the work is going to need to be done on the renderer thread
            // we have to somehow store the data until the render thread is able to deal
            // with it.
            final MotionEngineOutputEvent msg = (MotionEngineOutputEvent) evt.getNewValue();        
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    vo_.setPosition(msg);
                }
            };
            vo_.add(r);
        }
        else if (evt.getPropertyName().equals("SystemTick"))
        {
            // Each SystemTick drains the queue, retries opening the view and resyncs the check
            // boxes.
            onSystemTick();
        }
        else
        {
            // Any other property name is passed on as a control change.
            setProperty(evt.getPropertyName(), evt.getNewValue());
        }
    }
    
    @Override
    public void setProperty(final String name, final Object send)
    {
        // Each branch needs both the docked and the full-screen control, so with no screen device
        // these names fall through to the superclass.
        if (name.equals("Model") && (comboModel_ != null) && (fsComboModel_ != null))
        {
            String propertyValue = (String) send;
            // If the string has one of the delimeters: | or , assume  we've 
            // set the entire list of strings
            String[] devList = propertyValue.split("[\\|,]");
            if(devList.length > 1) 
            {
                modelStrings_ = devList;
                // Select the first item when the list is set as the property.
                // Callees will need to make additional calls to selected the
                // proper model from the list.
                selectedModel_ = modelStrings_[0];
            }
            else
            {
                // Else we've just selected a model as part of changing models.
                selectedModel_ = propertyValue;
            }                
            // Both combo boxes get the raw value, whether it is the whole list or a single name.
            comboModel_.setFieldValue(propertyValue);
            fsComboModel_.setFieldValue(propertyValue);
            // The runnable reads selectedModel_ when it runs, so if several Model changes are
            // queued, each loads whichever model was selected last.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    vo_.changeModel(selectedModel_);
                }
            };
            vo_.add(r);
        }
        else if (name.equals("Ground") && (checkGround_ != null) && (fsCheckGround_ != null))
        {
            // Ground, Path and ModelCheck become vo_ flag setters that run later; the check boxes
            // are set back from vo_'s flags on each tick.
            final boolean drawGround = Boolean.parseBoolean((String) send);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    vo_.setDrawGround(drawGround);
                }
            };
            vo_.add(r);
        }
        else if (name.equals("Path") && (checkPath_ != null) && (fsCheckPath_ != null))
        {
            final boolean drawPath = Boolean.parseBoolean((String) send);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    vo_.setDrawPath(drawPath);
                }
            };
            vo_.add(r);
        }
        else if (name.equals("ModelCheck") && (checkModel_ != null) && (fsCheckModel_ != null))
        {
            final boolean drawModel = Boolean.parseBoolean((String) send);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    vo_.setDrawModel(drawModel);
                }
            };
            vo_.add(r);
        }
        else if (name.equals("Full Screen") && (buttonFullScreen_ != null))
        {
            // Full Screen carries the wanted state; Exit Full Screen is inverted, so "true" from
            // it means leave full screen.
            setFullScreenState(Boolean.parseBoolean((String) send));
        }
        else if (name.equals("Exit Full Screen") && (fsButtonExit_ != null))
        {
            setFullScreenState(!Boolean.parseBoolean((String) send));    
        }
        else
        {
            super.setProperty(name, send);
        }
    }
    
    @Override
    public void setPropertyIgnoreCache(final String name, final Object send)
    {
        // Align is handled here rather than in setProperty; each call queues one
        // vo_.resetAlignment.
        if (name.equals("Align") && (buttonAlign_ != null) && (fsButtonAlign_ != null))
        {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    vo_.resetAlignment();
                }
            };
            vo_.add(r);
        }
        else
        {
            super.setPropertyIgnoreCache(name, send);    
        }
    }
    
    @Override
    protected boolean propertyChangeProtected(PropertyChangeEvent evt)
    {
        // Returns true for focus events, closing the view whatever the state when the value is
        // exactly "false"; other events go to the superclass.
        if (evt.getPropertyName().equals("__focus__"))
        {
            String newVal = (String) evt.getNewValue();
            if (newVal.equals("false"))
                closeGui();
            
            return true;
        }
        else
        {
            return super.propertyChangeProtected(evt);
        }
    }
    
    /**
     * @brief Called on every system tick.
     * 
     * - Empties the queue of pending runnables
     * - Opens the 3D view once its canvas is displayable
     * - Syncs the check boxes with the virtual object's state
     */
    private void onSystemTick()
    {
        // process the motion events and other runnables that we have queued up
        Runnable incoming;
        // poll keeps going until the queue is empty, so runnables added while draining are run in
        // the same loop.
        while ((incoming = queue_.poll()) != null)
        {
            incoming.run();
        }
        
        // Retries openGui every tick while the target canvas is displayable and vo_ is not
        // initialized; this finishes a switch whose first open attempt ran while vo_ still held
        // the previous view, or before the canvas was displayable.
        switch (guiState_)
        {
        case IDLE:
            break;
        case DOCKED:
            // check to see if the canvas is really displayable
            if (canvas_.isDisplayable() && !vo_.isInitialized())
            {
                // .. open in the docked window
                openGui();
            }
            break;
            
        case FULL_SCREEN:
            // check to see if the canvas is really displayable
            // we can enter full screen mode before the canvas is visible
            if (fsCanvas_.isDisplayable() && !vo_.isInitialized()) 
            {
                // .. open in full screen mode
                openGui();
            }
            break;
        }
        
        // Both sets of check boxes follow vo_'s actual flags, so a change made in either panel
        // shows in the other on the next tick.
        checkGround_.setFieldValue(Boolean.toString(vo_.isDrawGround()));
        checkPath_.setFieldValue(Boolean.toString(vo_.isDrawPath()));
        checkModel_.setFieldValue(Boolean.toString(vo_.isDrawModel()));
        fsCheckGround_.setFieldValue(Boolean.toString(vo_.isDrawGround()));
        fsCheckPath_.setFieldValue(Boolean.toString(vo_.isDrawPath()));
        fsCheckModel_.setFieldValue(Boolean.toString(vo_.isDrawModel()));
    }
    
    /**
     * @brief Sets the full screen mode state
     */
    private void setFullScreenState(boolean fullscreen)
    {
        // A change closes and then opens; both go through invokeLater, so on the Swing thread the
        // canvases are hidden before the new one is shown. From IDLE, a false request still counts
        // as a change and opens the docked view.
        GuiState newState = fullscreen ? GuiState.FULL_SCREEN : GuiState.DOCKED;
        if (guiState_ != newState)
        {
            guiState_ = newState;
            closeGui();
            openGui();
            
            // Full Screen ends up selected only in FULL_SCREEN and Exit Full Screen only in
            // DOCKED, matching the inverted meaning of the exit property.
            if (buttonFullScreen_ != null)
                buttonFullScreen_.setSelected(newState != GuiState.DOCKED);
            if (fsButtonExit_ != null)
                fsButtonExit_.setSelected(newState != GuiState.FULL_SCREEN);
        }
    }
    
    /**
     * @brief Opens the 3D viewing window
     */
    private void openGui()
    {
        // Open the GUI in Swing's context with SwingUtilities.invokeLater
        Runnable r = new Runnable() {
            @Override
            public void run() {
                openGuiSwing();
            }};
        // Extra calls add no extra setup, because openGuiSwing skips setup while vo_ is
        // initialized.
        SwingUtilities.invokeLater(r);
    }
    
    /**
     * @brief Opens the 3D viewing window in Swing's context
     * 
     * - Shows the window and canvas that our 3D renderer will use
     * - Starts the renderer on that canvas and loads the selected model
     */
    private void openGuiSwing()
    {
        // While vo_ is still initialized no setup is done; in DOCKED the canvas still gets a focus
        // request below.
        if (!vo_.isInitialized())
        {
            // instantiate GUI
            if (guiState_ == GuiState.FULL_SCREEN)
            {
                // The full-screen frame is shown first so fsCanvas_ can become displayable before
                // it is checked.
                fsFrame_.setVisible(true);
                fsFrame_.validate();
                fsFrame_.repaint();
            }
            
            Canvas currCanvas = getCurrentCanvas();
            currCanvas.setVisible(true);
        
            // A canvas that is not yet displayable is only logged; the tick loop calls openGui
            // again later.
            if (currCanvas.isDisplayable())
            {
                // The display mode takes the canvas's current width and height in pixels.
                DisplayMode mode = new DisplayMode(currCanvas.getWidth(), currCanvas.getHeight());
                vo_.openGui(mode, currCanvas);
                // The selected model is queued after vo_.openGui, so it is loaded into the
                // renderer just opened.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        vo_.changeModel(selectedModel_);
                    }
                };
                vo_.add(r);
            }
            else
            {
                log_.info("Canvas not displayable");
            }
        }
        if (guiState_ == GuiState.DOCKED)
        {
            // Since this GUI has focus force our renderer to have it also
            canvas_.requestFocusInWindow();
        }
    }
    
    /**
     * @brief Closes the 3D viewing window
     * 
     * Called when this control becomes hidden.
     */
    private void closeGui()
    {
        // Both mode buttons stay disabled until the initialization callback from the constructor
        // enables them again, so the mode cannot be switched while the view is being replaced.
        if (null != buttonFullScreen_)
            buttonFullScreen_.setEnabled(false);
        
        if (null != fsButtonExit_)
            fsButtonExit_.setEnabled(false);        
        
        // Close the GUI in Swing's context with SwingUtilities.invokeLater
        Runnable r = new Runnable() {
            @Override
            public void run() {
                closeGuiSwing();
            }
        };
        SwingUtilities.invokeLater(r);
    }
    
    /**
     * @brief Closes the 3D viewing window in Swing's context
     */
    private void closeGuiSwing()
    {
        // vo_.closeGui is queued through vo_.add like the other renderer work, not called directly
        // on the Swing thread.
        if (vo_.isInitialized())
        {
            Runnable r = new Runnable() {
                @Override
                public void run()
                {
                    vo_.closeGui();
                }
            };
            vo_.add(r);
        }

        // All three are hidden whatever the state; openGuiSwing shows whichever canvas the new
        // state needs.
        fsFrame_.setVisible(false);
        canvas_.setVisible(false);
        fsCanvas_.setVisible(false);
    }
    
    /**
     * Returns the currently active canvas depending on the state
     */
    private Canvas getCurrentCanvas()
    {
        // IDLE has no canvas and yields null.
        switch (guiState_)
        {
        case IDLE:
            return null;
            
        case DOCKED:
            return canvas_;
            
        case FULL_SCREEN:
            return fsCanvas_;
        }
        return null;
    }

    @Override
    public void updateDisplay()
    {
    }
    
    @Override
    public void frameRateUpdate(long frameRate)
    {
        // Example: a rate of 15 is shown in red with a (!) marker; 20 and above are shown in
        // black.
        if (frameRate < VirtualObjectPanel.MINIMUM_FRAME_RATE)
        {
            frameRate_.setText("<html><font color=\"FF0000\">Frame Rate: " + frameRate + " <b>(!)</b>" + "</font></html>");
            fsFrameRate_.setText("<html><font color=\"FF0000\">Frame Rate: " + frameRate + " <b>(!)</b>" + "</font></html>");
        }
        else 
        {
            frameRate_.setText("<html><font color=\"000000\">Frame Rate: " + frameRate + "</font></html>");
            fsFrameRate_.setText("<html><font color=\"000000\">Frame Rate: " + frameRate + "</font></html>"); 
        }
    }
    
    @Override
    public void componentHidden(ComponentEvent e)
    {
        
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {
        // getLocationOnScreen needs a showing component, so each canvas is checked first; the
        // docked canvas is used when both are showing.
        if (canvas_.isShowing())
        {
            vo_.updateCanvasSize(canvas_.getSize(), canvas_.getLocationOnScreen());
        }
        else if (fsCanvas_.isShowing())
        {
            vo_.updateCanvasSize(fsCanvas_.getSize(), fsCanvas_.getLocationOnScreen());
        }
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
        // Resizes are reported to vo_ the same way as moves.
        if (canvas_.isShowing())
        {
            vo_.updateCanvasSize(canvas_.getSize(), canvas_.getLocationOnScreen());
        }
        else if (fsCanvas_.isShowing())
        {
            vo_.updateCanvasSize(fsCanvas_.getSize(), fsCanvas_.getLocationOnScreen());
        }
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
        
    }
}
