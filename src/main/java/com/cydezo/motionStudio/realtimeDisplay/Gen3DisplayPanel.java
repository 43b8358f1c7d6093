/*
 * Averages a stream of ten-value sensor samples in blocks and shows each block's per-channel mean
 * and sample standard deviation in two label grids. The block means of two channel triples are
 * also added as points to two charts. Each addSample call folds one sample into running sums using
 * Welford's update. When the count reaches maxCount_, the labels and charts are refreshed and the
 * sums are reset by initializeSample. The block size is the sampling frequency divided by the
 * display frequency, and both values can be edited in text fields whose handlers recompute the
 * size and drop the partial block.
 */
package com.cydezo.motionStudio.realtimeDisplay;

import com.cydezo.util.realtimeChart.ChartComponent;
import com.cydezo.util.realtimeChart.ChartConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * <p>Realtime display of 9-axis sensor data: means, standard deviations and charts.</p>
 */
public class Gen3DisplayPanel extends javax.swing.JPanel implements RealtimeDisplayInterface {

    private static final long serialVersionUID = 1;
    /**
     * Channels per sample. Indexes 0-2, 3-5 and 6-8 are the A, R and M triples, and index 9 is the
     * single T channel, matching the label order in updateMeans and updateStandardDeviations.
     */
    private static final int NUM_AXES = 10;
    private static final String [] XYZ = new String[] {"X", "Y", "Z" };
    private static final double FREQUENCY = 125;
    private static final double DURATION = 20;
    /**
     * DATA_DURATION equals FREQUENCY, so SAMPLE_COUNT is 125 * 125 = 15625; it is passed together
     * with DURATION to both chart configurations.
     */
    private static final double DATA_DURATION = FREQUENCY;
    private static final int SAMPLE_COUNT = (int)(FREQUENCY*DATA_DURATION);

    /**
     * Starts at FREQUENCY (125) no matter what the text field shows; it changes only when the
     * sampling field fires its action.
     */
    private double samplingFrequency_ = FREQUENCY;
    private double displayFrequency_ = 2;
    
    /**
     * Number of samples folded into the current block; it is also the n used by the mean update
     * and by the n-1 divisor.
     */
    private int counter_ = 0;
    /**
     * The constructor never calls initializeSample, so this value is the block size for the first
     * block. Afterwards it is always floor(samplingFrequency_ / displayFrequency_).
     */
    private int maxCount_ = 163;
    private final NumberFormat numberFormat_;
    /**
     * X coordinate of the next chart point. It advances by one per completed block, not per raw
     * sample, and is never reset.
     */
    private double sampleCounter_ = 0;

    /**
     * Running mean per channel for the current block.
     */
    private final double[] mean_ = new double[NUM_AXES];
    /**
     * Holds the running sum of squared deviations (Welford's M2), not the variance itself; it is
     * divided by counter_-1 only when displayed.
     */
    private final double[] variance_ = new double[NUM_AXES];
    
    /**
     * Creates the panel and its components.
     */
    public Gen3DisplayPanel() {
        // Uses the default locale's formatting, so grouping and decimal separators follow the
        // platform.
        numberFormat_ = NumberFormat.getInstance();

        // Fixing both the minimum and maximum at two keeps every value to exactly two decimals,
        // e.g. 3.14159 shows as 3.14 and 2 as 2.00.
        numberFormat_.setMinimumFractionDigits(2);
        numberFormat_.setMaximumFractionDigits(2);
        

        // Builds the whole component tree; no label may be written before this, since every
        // component field is null until createMemebers runs.
        initComponents();
    }
    
    private void initializeSample() {
        counter_ = 0;
        
        // With 125 and 2, the quotient is 62.5, which floors to 62, so the labels refresh every 62
        // samples; 163.2 and 2 give 81. A display frequency of zero yields positive infinity,
        // which the int cast turns into Integer.MAX_VALUE.
        maxCount_ = (int)Math.floor(samplingFrequency_ / displayFrequency_);
        
        // Zeroing the means as well as the sums makes the first sample of a block work out:
        // nextMean = 0 + (x - 0)/1 = x, and the sum gains (x - 0)*(x - x) = 0.
        for (int i = 0; i < NUM_AXES; ++i) {
            mean_[i] = 0;
            variance_[i] = 0;
        }
    }

    @Override
    public JPanel getPanel() {
        return this;
    }

    @Override
    public void addSample(RealtimeDisplayData data) {
        
        // Any type other than 1 throws before counter_ or the sums change. The raw array must hold
        // at least NUM_AXES values, or indexing it fails.
        if (data.getType() != 1) {
            throw new RuntimeException("Unsupported realtime data");
        }

        double[] sample = data.getRawData();
        
        // Incremented before the update, so the division below uses the new count n that includes
        // this sample.
        ++counter_;
        for (int i = 0; i < NUM_AXES; ++i) {
            if (counter_ == 0) {
                mean_[i] = sample[i];
                variance_[i] = 0;
            } else {
                // running mean and variance (Welford's method)
                double nextMean = mean_[i] + (sample[i] - mean_[i])/counter_;
                // The old mean is used in one factor and the new mean in the other. For samples 1
                // then 3: after the first, mean is 1 and the sum is 0. For the second, nextMean =
                // 1 + (3-1)/2 = 2 and the sum becomes 0 + (3-1)*(3-2) = 2, so the displayed
                // deviation is sqrt(2/1), about 1.41.
                variance_[i] = variance_[i] + (sample[i] - mean_[i])*(sample[i] - nextMean);
                // Must follow the sum update, because that line still needs the previous mean.
                mean_[i] = nextMean;
            }
        }
        
        // The three update calls read mean_, variance_ and counter_, so they must run before
        // initializeSample clears them; reversing the order would show zeros and divide by -1.
        if (counter_ >= maxCount_) {
            updateMeans();
            updateStandardDeviations();
            updateCharts();
            initializeSample();
        }
    }
    
    private void updateMeans() {

        // Each value gets a trailing space, matching the padding of the placeholder text set in
        // setupMean.
        jA0x_.setText(numberFormat_.format(mean_[0]) + " ");
        jA0y_.setText(numberFormat_.format(mean_[1]) + " ");
        jA0z_.setText(numberFormat_.format(mean_[2]) + " ");
        jA1x_.setText(numberFormat_.format(mean_[3]) + " ");
        jA1y_.setText(numberFormat_.format(mean_[4]) + " ");
        jA1z_.setText(numberFormat_.format(mean_[5]) + " ");
        jHx_.setText(numberFormat_.format(mean_[6]) + " ");
        jHy_.setText(numberFormat_.format(mean_[7]) + " ");
        jHz_.setText(numberFormat_.format(mean_[8]) + " ");
        jT_.setText(numberFormat_.format(mean_[9]) + " ");

    }
    
    private void updateStandardDeviations() {
        // A fresh array is filled from the sums on each refresh; variance_ itself is left as the
        // raw sum.
        double [] std = new double[NUM_AXES];
        for (int i = 0; i < NUM_AXES; ++i) {
            // Sample standard deviation with an n-1 divisor. counter_ still holds the block's
            // sample count here, because initializeSample has not run yet.
            std[i] = Math.sqrt(variance_[i]/(counter_-1));
        }

        jStdA0x_.setText(numberFormat_.format(std[0]) + " ");
        jStdA0y_.setText(numberFormat_.format(std[1]) + " ");
        jStdA0z_.setText(numberFormat_.format(std[2]) + " ");
        jStdA1x_.setText(numberFormat_.format(std[3]) + " ");
        jStdA1y_.setText(numberFormat_.format(std[4]) + " ");
        jStdA1z_.setText(numberFormat_.format(std[5]) + " ");
        jStdHx_.setText(numberFormat_.format(std[6]) + " ");
        jStdHy_.setText(numberFormat_.format(std[7]) + " ");
        jStdHz_.setText(numberFormat_.format(std[8]) + " ");
        jStdT_.setText(numberFormat_.format(std[9]) + " ");
        
    }
    
    private void updateCharts() {
        // Only the A triple (indexes 0-2) and the M triple (6-8) are charted; the R and T channels
        // appear only in the tables. Both points share the same x value, sampleCounter_.
        accChart_.getData().addPoint(sampleCounter_, new double[] {mean_[0], mean_[1], mean_[2]});
        magChart_.getData().addPoint(sampleCounter_, new double[] {mean_[6], mean_[7], mean_[8]});
        ++sampleCounter_;
        // A single repaint after both charts have their new point redraws the shared component
        // once.
        jSampleChart_.repaint();
    }

    private void initComponents() {

        // Must come first, since every later step configures or adds the components it creates.
        createMemebers();

        setLayout(new BorderLayout());

        // Created here, before setupMean and setupStd, because those methods add their title
        // labels straight into it. Each title therefore sits just above the grid that is added
        // right after the call.
        tablePanel_ = new JPanel();
        tablePanel_.setLayout(new BoxLayout(tablePanel_, BoxLayout.Y_AXIS));

        jGen3Title_.setText("9-axis Data");
        tablePanel_.add(jGen3Title_);

        jSpacer1_.setText(" ");
        tablePanel_.add(jSpacer1_);

        setupMean();

        tablePanel_.add(jMeanPanel_);

        jSpacer2_.setText(" ");
        tablePanel_.add(jSpacer2_);

        setupStd();

        tablePanel_.add(jStdPanel_);

        jSpacer3_.setText(" ");
        tablePanel_.add(jSpacer3_);

        // Two rows of label and field pairs, one per frequency, with 3-pixel gaps.
        jEntryPanel_.setLayout(new GridLayout(2, 2, 3, 3));

        jSamplingFreqLabel_.setText("Sampling Frequency");
        jEntryPanel_.add(jSamplingFreqLabel_);

        jSamplingFreq_.setHorizontalAlignment(SwingConstants.RIGHT);
        // Only the initial text; samplingFrequency_ is not read from it until the field fires an
        // action.
        jSamplingFreq_.setText("163.2");
        // Pressing Enter in the field fires this action, which reparses the value and restarts the
        // current block.
        jSamplingFreq_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jSamplingFreqActionPerformed(evt);
            }
        });
        jEntryPanel_.add(jSamplingFreq_);

        jDisplayFreqLabel_.setText("Display Frequency");
        jEntryPanel_.add(jDisplayFreqLabel_);

        // Matches the initial displayFrequency_ of 2.
        jDisplayFreq_.setHorizontalAlignment(SwingConstants.RIGHT);
        jDisplayFreq_.setText("2");
        jDisplayFreq_.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jDisplayFreqActionPerformed(evt);
            }
        });
        jEntryPanel_.add(jDisplayFreq_);

        tablePanel_.add(jEntryPanel_);

        // The FlowLayout wrapper keeps the table at its preferred width in the NORTH slot instead
        // of stretching it across the panel.
        JPanel tableStuffPanel = new JPanel();
        tableStuffPanel.setLayout(new FlowLayout());

        tableStuffPanel.add(tablePanel_);

        add(tableStuffPanel, BorderLayout.NORTH);
        
        chartPanel_ = new JPanel();
        chartPanel_.setLayout(new java.awt.BorderLayout());

        // One ChartComponent hosts both chart configurations, each of which is registered through
        // addChart after construction.
        jSampleChart_ = new ChartComponent();
        // Passes the XYZ series names, SAMPLE_COUNT and DURATION. The same arguments are used for
        // the magnetometer chart, so both charts plot on the same terms.
        accChart_ = new ChartConfiguration(jSampleChart_, "Accelerometer", XYZ, "Samples", "adc", -500, 500, SAMPLE_COUNT, DURATION);
        accChart_.setVisible(true);
        jSampleChart_.addChart(accChart_);

        magChart_ = new ChartConfiguration(jSampleChart_, "Magnetometer", XYZ, "Samples", "adc", -500, 500, SAMPLE_COUNT, DURATION);
        magChart_.setVisible(true);
        jSampleChart_.addChart(magChart_);

        chartPanel_.add(jSampleChart_, BorderLayout.CENTER);

        add(chartPanel_, BorderLayout.CENTER);

        // Clears any data before the first sample, then lays out and redraws the new chart
        // component.
        jSampleChart_.clear();
        jSampleChart_.validate();
        jSampleChart_.repaint();
        
    }

    private void setupStd() {
        jStdTitle_.setHorizontalAlignment(SwingConstants.CENTER);
        jStdTitle_.setText("Sensor Standard Deviations");
        jStdTitle_.setHorizontalTextPosition(SwingConstants.CENTER);

        tablePanel_.add(jStdTitle_);

        // GridLayout fills cells row by row in add order, so the order of the add calls below
        // fixes the table. Rows A, R and M each have a title and three values; the T row has a
        // title, one value and two blank cells, making sixteen cells.
        jStdPanel_.setLayout(new GridLayout(4, 4));

        jStdPanel_.setBorder(new LineBorder(new Color(0, 0, 0)));

        jStdA0Title_.setHorizontalAlignment(SwingConstants.CENTER);
        jStdA0Title_.setText("A");
        jStdA0Title_.setBorder(new LineBorder(new Color(153, 153, 153)));
        // All title cells get the same 77 by 17 size in all three size hints.
        jStdA0Title_.setMaximumSize(new Dimension(77, 17));
        jStdA0Title_.setMinimumSize(new Dimension(77, 17));
        jStdA0Title_.setPreferredSize(new Dimension(77, 17));
        jStdPanel_.add(jStdA0Title_);

        jStdA0x_.setHorizontalAlignment(SwingConstants.RIGHT);
        // Placeholder text shown until the first block completes and updateStandardDeviations
        // replaces it.
        jStdA0x_.setText(" 00,000,000.00 ");
        jStdA0x_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdA0x_);

        jStdA0y_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdA0y_.setText(" 00,000,000.00 ");
        jStdA0y_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdA0y_);

        jStdA0z_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdA0z_.setText(" 00,000,000.00 ");
        jStdA0z_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdA0z_);

        jStdA1Title_.setHorizontalAlignment(SwingConstants.CENTER);
        jStdA1Title_.setText("R");
        jStdA1Title_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdA1Title_.setMaximumSize(new Dimension(77, 17));
        jStdA1Title_.setMinimumSize(new Dimension(77, 17));
        jStdA1Title_.setPreferredSize(new Dimension(77, 17));
        jStdPanel_.add(jStdA1Title_);

        jStdA1x_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdA1x_.setText(" 00,000,000.00 ");
        jStdA1x_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdA1x_);

        jStdA1y_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdA1y_.setText(" 00,000,000.00 ");
        jStdA1y_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdA1y_);

        jStdA1z_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdA1z_.setText(" 00,000,000.00 ");
        jStdA1z_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdA1z_);

        jStdHTitle_.setHorizontalAlignment(SwingConstants.CENTER);
        jStdHTitle_.setText("M");
        jStdHTitle_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdHTitle_.setMaximumSize(new Dimension(77, 17));
        jStdHTitle_.setMinimumSize(new Dimension(77, 17));
        jStdHTitle_.setPreferredSize(new Dimension(77, 17));
        jStdPanel_.add(jStdHTitle_);

        jStdHx_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdHx_.setText(" 00,000,000.00 ");
        jStdHx_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdHx_);

        jStdHy_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdHy_.setText(" 00,000,000.00 ");
        jStdHy_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdHy_);

        jStdHz_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdHz_.setText(" 00,000,000.00 ");
        jStdHz_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdHz_);

        jStdTTitle_.setHorizontalAlignment(SwingConstants.CENTER);
        jStdTTitle_.setText("T");
        jStdTTitle_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdTTitle_.setMaximumSize(new Dimension(77, 17));
        jStdTTitle_.setMinimumSize(new Dimension(77, 17));
        jStdTTitle_.setPreferredSize(new Dimension(77, 17));
        jStdPanel_.add(jStdTTitle_);

        jStdT_.setHorizontalAlignment(SwingConstants.RIGHT);
        jStdT_.setText(" 00,000,000.00 ");
        jStdT_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jStdT_);

        // The two blanks complete the T row so the grid's sixteen cells are filled.
        jBlank3_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jBlank3_);

        jBlank4_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jStdPanel_.add(jBlank4_);
    }

    /**
     * Mirrors setupStd for the means grid. updateMeans writes these value labels in the same
     * channel order that they are added here.
     */
    private void setupMean() {
        jMeanTitle_.setHorizontalAlignment(SwingConstants.CENTER);
        jMeanTitle_.setText("Sensor Means");
        jMeanTitle_.setHorizontalTextPosition(SwingConstants.CENTER);

        tablePanel_.add(jMeanTitle_);

        // Same four-row layout as the deviation grid, with two blank cells completing the T row.
        jMeanPanel_.setLayout(new GridLayout(4, 4));

        jMeanPanel_.setBorder(new LineBorder(new Color(0, 0, 0)));

        jMeanA0Title_.setHorizontalAlignment(SwingConstants.CENTER);
        jMeanA0Title_.setText("A");
        jMeanA0Title_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanA0Title_.setMaximumSize(new Dimension(77, 17));
        jMeanA0Title_.setMinimumSize(new Dimension(77, 17));
        jMeanA0Title_.setPreferredSize(new Dimension(77, 17));
        jMeanPanel_.add(jMeanA0Title_);

        jA0x_.setHorizontalAlignment(SwingConstants.RIGHT);
        jA0x_.setText(" 00,000,000.00 ");
        jA0x_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jA0x_);

        jA0y_.setHorizontalAlignment(SwingConstants.RIGHT);
        jA0y_.setText(" 00,000,000.00 ");
        jA0y_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jA0y_);

        jA0z_.setHorizontalAlignment(SwingConstants.RIGHT);
        jA0z_.setText(" 00,000,000.00 ");
        jA0z_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jA0z_);

        jMeanA1Title_.setHorizontalAlignment(SwingConstants.CENTER);
        jMeanA1Title_.setText("R");
        jMeanA1Title_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanA1Title_.setMaximumSize(new Dimension(77, 17));
        jMeanA1Title_.setMinimumSize(new Dimension(77, 17));
        jMeanA1Title_.setPreferredSize(new Dimension(77, 17));
        jMeanPanel_.add(jMeanA1Title_);

        jA1x_.setHorizontalAlignment(SwingConstants.RIGHT);
        jA1x_.setText(" 00,000,000.00 ");
        jA1x_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jA1x_);

        jA1y_.setHorizontalAlignment(SwingConstants.RIGHT);
        jA1y_.setText(" 00,000,000.00 ");
        jA1y_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jA1y_);

        jA1z_.setHorizontalAlignment(SwingConstants.RIGHT);
        jA1z_.setText(" 00,000,000.00 ");
        jA1z_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jA1z_);

        jMeanHTitle_.setHorizontalAlignment(SwingConstants.CENTER);
        jMeanHTitle_.setText("M");
        jMeanHTitle_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanHTitle_.setMaximumSize(new Dimension(77, 17));
        jMeanHTitle_.setMinimumSize(new Dimension(77, 17));
        jMeanHTitle_.setPreferredSize(new Dimension(77, 17));
        jMeanPanel_.add(jMeanHTitle_);

        jHx_.setHorizontalAlignment(SwingConstants.RIGHT);
        jHx_.setText(" 00,000,000.00 ");
        jHx_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jHx_);

        jHy_.setHorizontalAlignment(SwingConstants.RIGHT);
        jHy_.setText(" 00,000,000.00 ");
        jHy_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jHy_);

        jHz_.setHorizontalAlignment(SwingConstants.RIGHT);
        jHz_.setText(" 00,000,000.00 ");
        jHz_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jHz_);

        jMeanTTitle_.setHorizontalAlignment(SwingConstants.CENTER);
        jMeanTTitle_.setText("T");
        jMeanTTitle_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanTTitle_.setMaximumSize(new Dimension(77, 17));
        jMeanTTitle_.setMinimumSize(new Dimension(77, 17));
        jMeanTTitle_.setPreferredSize(new Dimension(77, 17));
        jMeanPanel_.add(jMeanTTitle_);

        jT_.setHorizontalAlignment(SwingConstants.RIGHT);
        jT_.setText(" 00,000,000.00 ");
        jT_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jT_);

        jBlank1_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jBlank1_);

        jBlank2_.setBorder(new LineBorder(new Color(153, 153, 153)));
        jMeanPanel_.add(jBlank2_);
    }

    /**
     * Creates every label, inner panel and text field up front. tablePanel_, chartPanel_ and the
     * chart objects are created later in initComponents instead.
     */
    private void createMemebers() {
        jGen3Title_ = new JLabel();
        jSpacer1_ = new JLabel();
        jMeanTitle_ = new JLabel();
        jMeanPanel_ = new JPanel();
        jMeanA0Title_ = new JLabel();
        jA0x_ = new JLabel();
        jA0y_ = new JLabel();
        jA0z_ = new JLabel();
        jMeanA1Title_ = new JLabel();
        jA1x_ = new JLabel();
        jA1y_ = new JLabel();
        jA1z_ = new JLabel();
        jMeanHTitle_ = new JLabel();
        jHx_ = new JLabel();
        jHy_ = new JLabel();
        jHz_ = new JLabel();
        jMeanTTitle_ = new JLabel();
        jT_ = new JLabel();
        jBlank1_ = new JLabel();
        jBlank2_ = new JLabel();
        jSpacer2_ = new JLabel();
        jStdTitle_ = new JLabel();
        jStdPanel_ = new JPanel();
        jStdA0Title_ = new JLabel();
        jStdA0x_ = new JLabel();
        jStdA0y_ = new JLabel();
        jStdA0z_ = new JLabel();
        jStdA1Title_ = new JLabel();
        jStdA1x_ = new JLabel();
        jStdA1y_ = new JLabel();
        jStdA1z_ = new JLabel();
        jStdHTitle_ = new JLabel();
        jStdHx_ = new JLabel();
        jStdHy_ = new JLabel();
        jStdHz_ = new JLabel();
        jStdTTitle_ = new JLabel();
        jStdT_ = new JLabel();
        jBlank3_ = new JLabel();
        jBlank4_ = new JLabel();
        jSpacer3_ = new JLabel();
        jEntryPanel_ = new JPanel();
        jSamplingFreqLabel_ = new JLabel();
        jSamplingFreq_ = new JTextField();
        jDisplayFreqLabel_ = new JLabel();
        jDisplayFreq_ = new JTextField();
    }

    private void jDisplayFreqActionPerformed(ActionEvent evt) {
        // A value that Double.parseDouble rejects throws NumberFormatException here, before
        // displayFrequency_ or the block state changes.
        displayFrequency_ = Double.parseDouble(jDisplayFreq_.getText());
        // Recomputes maxCount_ from the new value and drops the partial block, so the next refresh
        // covers only samples that arrive after the change.
        initializeSample();
    }

    private void jSamplingFreqActionPerformed(ActionEvent evt) {
        // Same as the display field: parse, then restart the block with the new block size.
        samplingFrequency_ = Double.parseDouble(jSamplingFreq_.getText());
        initializeSample();
    }
    
    /**
     * Value labels for the mean grid, indexed in the same channel order as mean_ in updateMeans.
     */
    private JLabel jA0x_;
    private JLabel jA0y_;
    private JLabel jA0z_;
    private JLabel jA1x_;
    private JLabel jA1y_;
    private JLabel jA1z_;
    private JLabel jBlank1_;
    private JLabel jBlank2_;
    private JLabel jBlank3_;
    private JLabel jBlank4_;
    private JLabel jDisplayFreqLabel_;
    private JTextField jDisplayFreq_;
    private JPanel jEntryPanel_;
    private JLabel jGen3Title_;
    private JLabel jHx_;
    private JLabel jHy_;
    private JLabel jHz_;
    private JLabel jMeanA0Title_;
    private JLabel jMeanA1Title_;
    private JLabel jMeanHTitle_;
    private JPanel jMeanPanel_;
    private JLabel jMeanTTitle_;
    private JLabel jMeanTitle_;
    private JLabel jSamplingFreqLabel_;
    private JTextField jSamplingFreq_;
    private JLabel jSpacer1_;
    private JLabel jSpacer2_;
    private JLabel jSpacer3_;
    private JLabel jStdA0Title_;
    /**
     * Value labels for the deviation grid, written in the same order by updateStandardDeviations.
     */
    private JLabel jStdA0x_;
    private JLabel jStdA0y_;
    private JLabel jStdA0z_;
    private JLabel jStdA1Title_;
    private JLabel jStdA1x_;
    private JLabel jStdA1y_;
    private JLabel jStdA1z_;
    private JLabel jStdHTitle_;
    private JLabel jStdHx_;
    private JLabel jStdHy_;
    private JLabel jStdHz_;
    private JPanel jStdPanel_;
    private JLabel jStdTTitle_;
    private JLabel jStdT_;
    private JLabel jStdTitle_;
    private JLabel jT_;
    /**
     * Created in initComponents; holds the titles, both grids and the frequency entry panel
     * stacked vertically.
     */
    private JPanel tablePanel_;
    private JPanel chartPanel_;
    /**
     * Shared chart component; accChart_ and magChart_ are its two registered charts, fed by
     * updateCharts.
     */
    private ChartComponent jSampleChart_;
    private ChartConfiguration magChart_;
    private ChartConfiguration accChart_;
}
