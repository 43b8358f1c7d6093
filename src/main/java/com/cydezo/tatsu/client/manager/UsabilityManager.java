package com.cydezo.tatsu.client.manager;

import com.cydezo.tatsu.client.trial.TrialExecutor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Runs usability trials: offers the trials of the program configuration in its panel, starts
 * one TrialExecutor at a time and feeds it the device data that arrives as property changes.
 */
public class UsabilityManager implements PropertyChangeListener {

    /** Program configuration (list of trials), a file or a resource beside ParseProgramConfigXML. */
    public static final String PROGRAM_CONFIG = "programConfig.xml";

    private static Logger log_ = Logger.getLogger(UsabilityManager.class.getName());

    private final boolean standalone_;
    private UsabilityManagerGuiInterface gui_ = null;
    private TrialExecutor trialExecutor_ = null;
    /** Extra properties (device identification) kept for the trials started later. */
    private final Map<String, String> extraProperties_ = new LinkedHashMap<String, String>();

    /**
     * @param standalone true when the manager runs on its own, without the console forwarding
     *                   device properties to it
     */
    public UsabilityManager(boolean standalone) {
        standalone_ = standalone;
    }

    /**
     * @return the panel to pick a trial and a user name and start the trial; built on first call
     */
    public JPanel getGuiPanel() {
        // The panel is built once. After a failure nothing is cached, so each call retries the
        // read and returns a new message panel.
        if (gui_ == null) {
            try {
                gui_ = new UsabilityManagerPanel(this, new ParseProgramConfigXML(PROGRAM_CONFIG));
            } catch (Exception e) {
                log_.log(Level.WARNING, "Cannot read the program configuration " + PROGRAM_CONFIG, e);
                JPanel panel = new JPanel();
                panel.add(new JLabel("Cannot read " + PROGRAM_CONFIG + ": " + e.getMessage()));
                return panel;
            }
        }
        return gui_.getPanel();
    }

    /**
     * Takes the device data routed to the panel: "userFramePositionString" goes into the running
     * trial's log, "extraProperty" (String[]{name, value}) is kept and logged by the running
     * trial and by every trial started later.
     */
    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        // Synchronized with startTrial and trialExecutorDone, so an extra property is either
        // replayed to a new trial or forwarded to the running one, never lost between the two.
        String name = evt.getPropertyName();
        if ("userFramePositionString".equals(name)) {
            if (trialExecutor_ != null) {
                // Positions arriving while no trial runs are dropped; a null value is passed on as
                // "null".
                trialExecutor_.addUserFrameEvent(String.valueOf(evt.getNewValue()));
            }
        } else if ("extraProperty".equals(name) && evt.getNewValue() instanceof String[]) {
            String[] property = (String[]) evt.getNewValue();
            // A repeated name replaces the kept value but keeps its place in the replay order.
            extraProperties_.put(property[0], property[1]);
            if (trialExecutor_ != null) {
                trialExecutor_.addExtraProperty(property[0], property[1]);
            }
        }
    }

    /**
     * Starts the trial for the user unless a trial is running already.
     *
     * @param trial the trial picked
     * @param user  the user name as typed
     */
    public synchronized void startTrial(UsabilityTrial trial, String user) {
        // Only one trial runs at a time; a second start is ignored, not queued.
        if (trialExecutor_ != null) {
            log_.warning("A trial is running already");
            return;
        }
        log_.info("Starting trial " + trial.getFilename() + " for user " + user + (standalone_ ? " (standalone)" : ""));
        TrialExecutor executor = new TrialExecutor(trial.getFilename(), null, user, this);
        // An invalid trial file leaves the executor without a frame; it never reports done.
        if (executor.getTrialFrame() == null) {
            return;
        }
        // The trial is recorded as running only once its frame exists, so a broken file cannot
        // block later starts.
        trialExecutor_ = executor;
        // Replays the properties that arrived before this trial started.
        for (Map.Entry<String, String> property : extraProperties_.entrySet()) {
            trialExecutor_.addExtraProperty(property.getKey(), property.getValue());
        }
    }

    /**
     * Called by the TrialExecutor when its trial has ended or was aborted.
     */
    public synchronized void trialExecutorDone() {
        // Clears the slot so that the next startTrial can proceed.
        trialExecutor_ = null;
    }
}
