/*
 * Non-modal dialog that walks a user through a list of tasks one at a time, writing markers to an
 * EventChannelLogger when a task starts, is retried or stops. The constructor builds the widgets,
 * sizes the progress bar to the task count and shows the first task. The toggle button alternates
 * between starting and completing the current task. Completing a task advances both the dialog's
 * own counter and the TremorTasks cursor, and the dialog closes after the last task. main builds a
 * four-step sample list and shows the guide modally.
 */
package com.cydezo.talon.log;

public class TremorTaskGuide extends javax.swing.JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Creates new form TremorTaskGuide
     */
    public TremorTaskGuide(java.awt.Frame parent, EventChannelLogger log, TremorTasks tasks) {
        // false makes the dialog non-modal; main switches it to modal with setModal before showing
        // it.
        super(parent, false);
        log_ = log;
        // Must run before the next lines, because progressBar_ and the labels that showTask fills
        // are created there.
        initComponents();
        // tasks must hold at least one entry, since showTask reads the current item and an empty
        // ArrayList throws IndexOutOfBoundsException on get.
        taskCount_ = tasks.size();
        progressBar_.setMaximum(taskCount_);
        tasks_ = tasks;
        showTask();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        dialogPanel_ = new javax.swing.JPanel();
        titleText_ = new javax.swing.JLabel();
        titleLabel_ = new javax.swing.JLabel();
        descriptionLabel_ = new javax.swing.JLabel();
        descriptionText_ = new javax.swing.JTextArea();
        retryButton_ = new javax.swing.JButton();
        startButton_ = new javax.swing.JToggleButton();
        progressBar_ = new javax.swing.JProgressBar();

        // Closing the window disposes the dialog, the same way finishing the last task does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("TremorTaskGuide");
        setName("TremorTaskGuide"); // NOI18N

        // With a null layout, each child's position comes only from its setBounds call, all placed
        // within the 400 by 230 panel size set here.
        dialogPanel_.setLayout(null);
        dialogPanel_.setMinimumSize(new java.awt.Dimension(400, 230));
        dialogPanel_.setPreferredSize(new java.awt.Dimension(400, 230));
        dialogPanel_.setRequestFocusEnabled(false);

        titleText_.setText("Default task title."); // NOI18N
        dialogPanel_.add(titleText_);
        titleText_.setBounds(100, 10, 280, 20);

        titleLabel_.setText("Task:"); // NOI18N
        dialogPanel_.add(titleLabel_);
        titleLabel_.setBounds(20, 10, 70, 20);

        descriptionLabel_.setText("Description:"); // NOI18N
        dialogPanel_.add(descriptionLabel_);
        descriptionLabel_.setBounds(20, 40, 70, 110);

        // Read-only and transparent so the multi-line description looks like a label rather than
        // an input field.
        descriptionText_.setEditable(false);
        descriptionText_.setText("Default task description.");
        descriptionText_.setOpaque(false);
        dialogPanel_.add(descriptionText_);
        descriptionText_.setBounds(100, 40, 280, 110);

        retryButton_.setText("Retry Task");
        retryButton_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                retryButtonActionPerformed(evt);
            }
        });
        dialogPanel_.add(retryButton_);
        retryButton_.setBounds(20, 160, 120, 23);

        startButton_.setText("Start");
        startButton_.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });
        dialogPanel_.add(startButton_);
        startButton_.setBounds(260, 160, 120, 23);

        progressBar_.setBackground(new java.awt.Color(255, 255, 255));
        dialogPanel_.add(progressBar_);
        progressBar_.setBounds(20, 200, 360, 18);

        getContentPane().add(dialogPanel_, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Only adds a marker; the current task, the toggle state and the progress bar are left as they
     * are.
     */
    private void retryButtonActionPerformed(java.awt.event.ActionEvent evt) {
        log_.addMarker("Retry");
    }

    private void startButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The dialog keeps its own flag rather than reading the toggle button's selected state;
        // both flip on each click.
        taskActive_ = !taskActive_;
        if (taskActive_) {
            // The start marker carries the title of the task being started, taken from the cursor
            // before it moves.
            log_.addMarker("Start : " + tasks_.getTitle());
            startButton_.setText("Complete");
        } else {
            log_.addMarker("Stop");
            startButton_.setText("Start");
            // With four tasks, the fourth completion sets the counter to 4, fills the bar and
            // disposes the dialog. Earlier completions move the cursor and show the next task. The
            // count is checked before advance, so the cursor is never moved past the last item.
            ++currentTask_;
            progressBar_.setValue(currentTask_);
            if (currentTask_ >= taskCount_) {
                dispose();
            } else {
                tasks_.advance();
                showTask();
            }
        }
    }

    private void showTask() {
        titleText_.setText(tasks_.getTitle());
        descriptionText_.setText(tasks_.getDescription());
    }

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
        // Sample data: four steps, each with a title and a multi-line description that showTask
        // displays as given.
        TremorTasks tasks = new TremorTasks();
        tasks.add("Set0:Step1", 
            "Path=0\n" +
            "Velocity=0\n" +
            "Heading=0\n" +
            "Elevation= 0\n" +
            "Attitude=0");
        tasks.add("Set0:Step2",
            "Path=0\n" +
            "Velocity=0\n" +
            "Heading=0\n" +
            "Elevation=45\n" +
            "Attitude=0");
        tasks.add("Set0:Step3",
            "Path=0\n" +
            "Velocity=0\n" +
            "Heading=0\n" +
            "Elevation= 0\n" +
            "Attitude=30");
        tasks.add("Set0:Step4",
            "Path=0\n" +
            "Velocity=0\n" +
            "Heading=0\n" +
            "Elevation=45\n" +
            "Attitude=30");

        
        EventChannelLogger log = new EventChannelLogger();
        // A new JFrame that is never shown serves only as the dialog's owner.
        TremorTaskGuide guide = new TremorTaskGuide(new javax.swing.JFrame(), log, tasks);
        guide.setModal(true);
        guide.setVisible(true);

        // The dialog is made modal here, so setVisible blocks until it is disposed and this exits
        // only after the guide is closed.
        System.exit(0);
    }

    // Variables declaration
    private javax.swing.JLabel descriptionLabel_;
    private javax.swing.JTextArea descriptionText_;
    private javax.swing.JPanel dialogPanel_;
    private javax.swing.JProgressBar progressBar_;
    private javax.swing.JButton retryButton_;
    private javax.swing.JToggleButton startButton_;
    private javax.swing.JLabel titleLabel_;
    private javax.swing.JLabel titleText_;
    // End of variables declaration

    private boolean taskActive_;
    /**
     * Number of completed tasks, from 0 up to taskCount_; it drives both the progress bar and the
     * end check.
     */
    private int currentTask_;
    /**
     * Read from tasks once in the constructor, so tasks added to the list later do not extend the
     * guide.
     */
    private final int taskCount_;
    private final EventChannelLogger log_;
    private final TremorTasks tasks_;
}
