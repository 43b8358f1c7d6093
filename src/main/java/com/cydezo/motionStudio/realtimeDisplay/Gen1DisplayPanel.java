/*
 * Collects ten-channel sensor samples in batches and shows each batch's per-channel mean and
 * sample standard deviation in two label grids, plus a scrolling chart of the means for channels
 * 0-2 and 7-9. Each addSample call updates running sums in mean_ and variance_. Once counter_
 * reaches maxCount_, the finished batch is written to the labels and charts, and the accumulators
 * are reset. The two text fields set the sampling and display frequencies, and their ratio gives
 * the batch size. Pressing Enter in either field restarts the current batch.
 */
package com.cydezo.motionStudio.realtimeDisplay;

import com.cydezo.util.realtimeChart.ChartComponent;
import com.cydezo.util.realtimeChart.ChartConfiguration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class Gen1DisplayPanel extends javax.swing.JPanel implements RealtimeDisplayInterface {

   private static final long  serialVersionUID = 1L;

   /**
    * Number of channels read from each sample and kept in mean_ and variance_. By the label
    * mapping in updateMeans, indices 0-2 are A0 x/y/z, 3-5 are RS x/y/z, 6 is T and 7-9 are M
    * x/y/z.
    */
   private static final int NUM_AXES = 10;

   /**
    * Series names shared by both charts, one per plotted component.
    */
   private static final String[] XYZ = { "X", "Y", "Z" };

   // chart buffer holds DATA_DURATION seconds of samples at FREQUENCY Hz
   private static final double FREQUENCY = 125.0;
   /**
    * Passed as the last argument to each ChartConfiguration in initComponents.
    */
   private static final double DURATION = 20;
   private static final double DATA_DURATION = FREQUENCY;
   /**
    * Works out to 125 * 125 = 15625 points, passed to each chart as its sample capacity.
    */
   private static final int SAMPLE_COUNT = (int) (FREQUENCY * DATA_DURATION);
   
   /**
    * Numerator of the batch size in initializeSample. It starts at FREQUENCY and can be replaced
    * from the sampling-frequency field.
    */
   private double samplingFrequency_ = FREQUENCY;
   /**
    * Denominator of the batch size. It starts at 2, matching the text first placed in
    * jDisplayFreq_.
    */
   private double displayFrequency_ = 2;
   /**
    * Number of samples added to the current batch. It is incremented before the accumulators are
    * updated, so it already counts the current sample.
    */
   private int counter_ = 0;
   /**
    * Batch size. It keeps this starting value until initializeSample first runs, which happens
    * after the first batch closes or after a frequency is entered.
    */
   private int maxCount_ = 163;
   /**
    * Locale-dependent formatter fixed to exactly two fraction digits, so 3.14159 is shown as 3.14.
    */
   private final NumberFormat numberFormat_;
   /**
    * X coordinate for the next chart point. It grows by one per closed batch and is never reset,
    * so the charts count batches rather than raw samples.
    */
   private double sampleCounter_ = 0.0;

   /**
    * Running mean of each channel for the current batch.
    */
   private double[] mean_ = new double[NUM_AXES];
   /**
    * Running sum of squared deviations (Welford's M2) for each channel, not yet divided by the
    * sample count. updateStandardDeviations performs that division.
    */
   private double[] variance_ = new double[NUM_AXES];

   /**
    * Starts a new empty batch and recomputes the batch size from the current frequencies. Any
    * partly filled batch is discarded.
    */
   private void initializeSample() {
      counter_ = 0;
      // Floors the quotient, so 125 / 2 = 62.5 gives a batch of 62 samples. A display frequency of
      // zero gives an infinite quotient, which the int cast clamps to Integer.MAX_VALUE.
      maxCount_ = (int) Math.floor(samplingFrequency_ / displayFrequency_);
      for (int i = 0; i < NUM_AXES; i++) {
         mean_[i] = 0.0;
         variance_[i] = 0.0;
      }
   }

   /**
    * The formatter is built before initComponents. The constructor does not call initializeSample,
    * so the first batch uses the field's starting maxCount_.
    */
   public Gen1DisplayPanel() {
      numberFormat_ = NumberFormat.getInstance();
      numberFormat_.setMinimumFractionDigits(2);
      numberFormat_.setMaximumFractionDigits(2);
      this.initComponents();
   }

   /**
    * Returns the panel itself as the component the caller embeds.
    */
   public JPanel getPanel() {
      return this;
   }

   /**
    * Adds one sample to the running statistics and, when the batch is full, publishes it. Only
    * type 2 data is accepted, and any other type throws before any state changes. The raw array
    * must hold at least NUM_AXES values, or indexing throws ArrayIndexOutOfBoundsException.
    */
   public void addSample(RealtimeDisplayData data) {
      if(data.getType() != 2) {
         throw new RuntimeException("Unsupported realtime data");
      }
      double[] sample = data.getRawData();
      counter_++;
      for (int i = 0; i < NUM_AXES; i++) {
         if (counter_ == 0) {
            mean_[i] = sample[i];
            variance_[i] = 0.0;
         } else {
            // Welford update. For samples 1 then 3: the first call (counter 1) moves the mean from
            // 0 to 1 and adds (1-0)*(1-1) = 0 to M2. The second call (counter 2) moves the mean to
            // 1 + (3-1)/2 = 2 and adds (3-1)*(3-2) = 2, so M2 = 2.
            double nextMean = mean_[i] + (sample[i] - mean_[i]) / counter_;
            // Multiplies the deviation from the old mean by the deviation from the new mean. Both
            // factors are needed, so mean_ must not be overwritten until after this line.
            variance_[i] = variance_[i] + (sample[i] - mean_[i])
                  * (sample[i] - nextMean);
            mean_[i] = nextMean;
         }
      }
      // The order matters here. Both update methods read mean_, variance_ and counter_ from the
      // finished batch, so initializeSample must run last, or they would show zeros.
      if (counter_ >= maxCount_) {
         updateMeans();
         updateStandardDeviations();
         updateCharts();
         initializeSample();
      }
   }

   /**
    * Writes each channel mean into its label, using the index mapping described at NUM_AXES. A
    * trailing space keeps the right-aligned digits off the border.
    */
   private void updateMeans() {
      jA0x_.setText(numberFormat_.format(mean_[0]) + " ");
      jA0y_.setText(numberFormat_.format(mean_[1]) + " ");
      jA0z_.setText(numberFormat_.format(mean_[2]) + " ");
      jRSx_.setText(numberFormat_.format(mean_[3]) + " ");
      jRSy_.setText(numberFormat_.format(mean_[4]) + " ");
      jRSz_.setText(numberFormat_.format(mean_[5]) + " ");
      jT_.setText(numberFormat_.format(mean_[6]) + " ");
      jMx_.setText(numberFormat_.format(mean_[7]) + " ");
      jMy_.setText(numberFormat_.format(mean_[8]) + " ");
      jMz_.setText(numberFormat_.format(mean_[9]) + " ");
   }

   /**
    * Appends one point per closed batch. The accelerometer chart gets channels 0-2 and the
    * magnetometer chart gets channels 7-9. Channels 3-6 appear only in the label grids.
    */
   private void updateCharts() {
      this.accChart_.getData().addPoint(this.sampleCounter_,
            new double[] { this.mean_[0], this.mean_[1], this.mean_[2] });
      this.magChart_.getData().addPoint(this.sampleCounter_,
            new double[] { this.mean_[7], this.mean_[8], this.mean_[9] });
      this.sampleCounter_ += 1.0;
      // Only the chart component is repainted, because the labels repaint themselves when their
      // text is set.
      this.jSampleChart_.repaint();
   }
   
   /**
    * Converts M2 to a sample standard deviation, sqrt(M2 / (n - 1)). For the samples 1 and 3 in
    * the example above, that is sqrt(2 / 1) ≈ 1.41. It must run before initializeSample, because
    * it reads counter_ as n.
    */
   private void updateStandardDeviations() {
      double[] std = new double[NUM_AXES];
      for(int i=0;i<NUM_AXES;i++) {
         std[i] = Math.sqrt(variance_[i]/(counter_-1));
      }
      jStdA0x_.setText(numberFormat_.format(std[0]) + " ");
      jStdA0y_.setText(numberFormat_.format(std[1]) + " ");
      jStdA0z_.setText(numberFormat_.format(std[2]) + " ");
      jStdRSx_.setText(numberFormat_.format(std[3]) + " ");
      jStdRSy_.setText(numberFormat_.format(std[4]) + " ");
      jStdRSz_.setText(numberFormat_.format(std[5]) + " ");
      jStdT_.setText(numberFormat_.format(std[6]) + " ");
      jStdMx_.setText(numberFormat_.format(std[7]) + " ");
      jStdMy_.setText(numberFormat_.format(std[8]) + " ");
      jStdMz_.setText(numberFormat_.format(std[9]) + " ");
   }

   /**
    * Builds the whole panel. The table of means, deviations and frequency inputs goes in the north
    * region, and the chart fills the center.
    */
   private void initComponents() {
      // Must run first, because every setup step below dereferences the component fields it
      // creates.
      createMembers();
      setLayout(new BorderLayout());

      // tablePanel_ must exist before the setup helpers run, because setupMeanTitle and
      // setupStdPanel add their titles directly to it.
      tablePanel_ = new JPanel();
      tablePanel_.setLayout(new BoxLayout(tablePanel_, BoxLayout.Y_AXIS));
      jGen1Title_.setText("Gen 1 Data");
      tablePanel_.add(jGen1Title_);

      jSpacer1_.setText(" ");
      tablePanel_.add(jSpacer1_);

      // The call order sets the cell order in the 4 x 4 GridLayout, which fills row by row. The
      // result is rows A0, RS, M and T, each made of a title cell followed by three value cells.
      setupMeanTitle();
      setupMeanA0();
      setupMeanRsTitle();
      setupMeanRS();
      setupMeanMTitle();
      setupMeanM();
      // The T row has one value. The two bordered blank labels pad it to four cells, completing
      // the 16-cell grid.
      jMeanTTitle_.setHorizontalAlignment(SwingConstants.CENTER);
      jMeanTTitle_.setText("T");
      jMeanTTitle_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanTTitle_.setMaximumSize(new Dimension(77, 17));
      jMeanTTitle_.setMinimumSize(new Dimension(77, 17));
      jMeanTTitle_.setPreferredSize(new Dimension(77, 17));
      jMeanPanel_.add(jMeanTTitle_);

      jT_.setHorizontalAlignment(SwingConstants.RIGHT);
      // This placeholder text stays until the first batch closes.
      jT_.setText(" 00,000,000.00 ");
      jT_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jT_);

      jBlank1_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jBlank1_);

      jBlank2_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jBlank2_);

      tablePanel_.add(jMeanPanel_);
      
      jSpacer2_.setText(" ");
      tablePanel_.add(jSpacer2_);

      setupStdPanel();
      tablePanel_.add(jStdPanel_);

      jSpacer3_.setText(" ");
      tablePanel_.add(jSpacer3_);

      // Two rows of label and text field, for sampling frequency and display frequency, with
      // 3-pixel gaps.
      jEntryPanel_.setLayout(new GridLayout(2, 2,3,3));

      jSamplingFreqLabel_.setText("Sampling Frequency");
      jEntryPanel_.add(jSamplingFreqLabel_);

      jSamplingFreq_.setHorizontalAlignment(SwingConstants.RIGHT);
      jSamplingFreq_.setText(Double.toString(this.samplingFrequency_));
      // A JTextField fires its ActionListener when Enter is pressed, so a new value takes effect
      // only then.
      jSamplingFreq_.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jSamplingFreqActionPerformed(evt);
         }
      });
      jEntryPanel_.add(jSamplingFreq_);

      jDisplayFreqLabel_.setText("Display Frequency");
      jEntryPanel_.add(jDisplayFreqLabel_);

      jDisplayFreq_.setHorizontalAlignment(SwingConstants.RIGHT);
      // Kept in step with the starting value of displayFrequency_.
      jDisplayFreq_.setText("2");
      jDisplayFreq_.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            jDisplayFreqActionPerformed(evt);
         }
      });
      jEntryPanel_.add(jDisplayFreq_);

      tablePanel_.add(jEntryPanel_);
      
      // The FlowLayout wrapper lets the table keep its preferred size instead of stretching across
      // the full width of the north region.
      JPanel tableStuffPanel = new JPanel();
      tableStuffPanel.setLayout(new FlowLayout());
      tableStuffPanel.add(tablePanel_);

      add(tableStuffPanel, BorderLayout.NORTH);

      chartPanel_ = new JPanel();
      chartPanel_.setLayout(new BorderLayout());

      // One chart component hosts both chart configurations below. The same instance is repainted
      // from updateCharts.
      jSampleChart_ = new ChartComponent();

      // Each chart is created with a y range of -50 to 50 and with SAMPLE_COUNT and DURATION for
      // its buffer.
      this.accChart_ = new ChartConfiguration(this.jSampleChart_, "Accelerometer", XYZ,
            "Samples", "mgauss", -50.0, 50.0, SAMPLE_COUNT, DURATION);
      this.accChart_.setVisible(true);
      this.jSampleChart_.addChart(this.accChart_);
      this.magChart_ = new ChartConfiguration(this.jSampleChart_, "Magnetometer", XYZ,
            "Samples", "mgauss", -50.0, 50.0, SAMPLE_COUNT, DURATION);
      this.magChart_.setVisible(true);
      this.jSampleChart_.addChart(this.magChart_);


      chartPanel_.add(jSampleChart_, BorderLayout.CENTER);

      add(chartPanel_, BorderLayout.CENTER);

      // Clears any chart data before the first point is added, then lays out and paints the empty
      // chart.
      this.jSampleChart_.clear();
      this.jSampleChart_.validate();
      this.jSampleChart_.repaint();
   }

   /**
    * Adds the deviation title to tablePanel_ and fills jStdPanel_ in the same A0, RS, M, T row
    * order as the means grid. This keeps each deviation under its mean.
    */
   private void setupStdPanel() {
      jStdTitle_.setHorizontalAlignment(SwingConstants.CENTER);
      jStdTitle_.setText("Sensor Standard Deviations");
      jStdTitle_.setHorizontalTextPosition(SwingConstants.CENTER);
      tablePanel_.add(jStdTitle_);

      // Sixteen cells, matching the three three-value rows plus the T row padded with two blanks.
      jStdPanel_.setLayout(new GridLayout(4, 4));
      jStdPanel_.setBorder(new LineBorder(new java.awt.Color(0, 0, 0)));

      jStdA0Title_.setHorizontalAlignment(SwingConstants.CENTER);
      jStdA0Title_.setText("A0");
      jStdA0Title_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdA0Title_.setMaximumSize(new Dimension(77, 17));
      jStdA0Title_.setMinimumSize(new Dimension(77, 17));
      jStdA0Title_.setPreferredSize(new Dimension(77, 17));
      jStdPanel_.add(jStdA0Title_);

      setupStdA0();

      jStdRSTitle_.setHorizontalAlignment(SwingConstants.CENTER);
      jStdRSTitle_.setText("RS");
      jStdRSTitle_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdRSTitle_.setMaximumSize(new Dimension(77, 17));
      jStdRSTitle_.setMinimumSize(new Dimension(77, 17));
      jStdRSTitle_.setPreferredSize(new Dimension(77, 17));
      jStdPanel_.add(jStdRSTitle_);

      setupStdRs();

      jStdMTitle_.setHorizontalAlignment(SwingConstants.CENTER);
      jStdMTitle_.setText("M");
      jStdMTitle_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdMTitle_.setMaximumSize(new Dimension(77, 17));
      jStdMTitle_.setMinimumSize(new Dimension(77, 17));
      jStdMTitle_.setPreferredSize(new Dimension(77, 17));
      jStdPanel_.add(jStdMTitle_);

      setupStdM();

      jStdTTitle_.setHorizontalAlignment(SwingConstants.CENTER);
      jStdTTitle_.setText("T");
      jStdTTitle_
            .setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdTTitle_.setMaximumSize(new Dimension(77, 17));
      jStdTTitle_.setMinimumSize(new Dimension(77, 17));
      jStdTTitle_.setPreferredSize(new Dimension(77, 17));
      jStdPanel_.add(jStdTTitle_);

      // This label is the single T value cell, filled from std[6].
      jStdT_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdT_.setText(" 00,000,000.00 ");
      jStdT_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdT_);

      jBlank3_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jBlank3_);
      
      jBlank4_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jBlank4_);
   }

   /**
    * Fills the RS row of the deviation grid, which is written from std[3] to std[5].
    */
   private void setupStdRs() {
      jStdRSx_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdRSx_.setText(" 00,000,000.00 ");
      jStdRSx_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdRSx_);

      jStdRSy_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdRSy_.setText(" 00,000,000.00 ");
      jStdRSy_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdRSy_);

      jStdRSz_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdRSz_.setText(" 00,000,000.00 ");
      jStdRSz_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdRSz_);
   }

   /**
    * Fills the M row of the deviation grid, which is written from std[7] to std[9].
    */
   private void setupStdM() {
      jStdMx_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdMx_.setText(" 00,000,000.00 ");
      jStdMx_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdMx_);

      jStdMy_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdMy_.setText(" 00,000,000.00 ");
      jStdMy_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdMy_);

      jStdMz_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdMz_.setText(" 00,000,000.00 ");
      jStdMz_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdMz_);
   }

   /**
    * Fills the A0 row of the deviation grid, which is written from std[0] to std[2].
    */
   private void setupStdA0() {
      jStdA0x_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdA0x_.setText(" 00,000,000.00 ");
      jStdA0x_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdA0x_);

      jStdA0y_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdA0y_.setText(" 00,000,000.00 ");
      jStdA0y_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdA0y_);

      jStdA0z_.setHorizontalAlignment(SwingConstants.RIGHT);
      jStdA0z_.setText(" 00,000,000.00 ");
      jStdA0z_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jStdPanel_.add(jStdA0z_);
   }

   /**
    * Fills the RS row of the means grid, which is written from mean_[3] to mean_[5].
    */
   private void setupMeanRS() {
      jRSx_.setHorizontalAlignment(SwingConstants.RIGHT);
      jRSx_.setText(" 00,000,000.00 ");
      jRSx_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jRSx_);

      jRSy_.setHorizontalAlignment(SwingConstants.RIGHT);
      jRSy_.setText(" 00,000,000.00 ");
      jRSy_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jRSy_);

      jRSz_.setHorizontalAlignment(SwingConstants.RIGHT);
      jRSz_.setText(" 00,000,000.00 ");
      jRSz_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jRSz_);
   }

   /**
    * Fills the M row of the means grid, which is written from mean_[7] to mean_[9].
    */
   private void setupMeanM() {
      jMx_.setHorizontalAlignment(SwingConstants.RIGHT);
      jMx_.setText(" 00,000,000.00 ");
      jMx_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jMx_);

      jMy_.setHorizontalAlignment(SwingConstants.RIGHT);
      jMy_.setText(" 00,000,000.00 ");
      jMy_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jMy_);

      jMz_.setHorizontalAlignment(SwingConstants.RIGHT);
      jMz_.setText(" 00,000,000.00 ");
      jMz_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jMz_);
   }

   /**
    * Title cell that starts the RS row of the means grid. It must be added after the three A0
    * value cells.
    */
   private void setupMeanRsTitle() {
      jMeanRsTitle_.setHorizontalAlignment(SwingConstants.CENTER);
      jMeanRsTitle_.setText("RS");
      jMeanRsTitle_.setBorder(new LineBorder(new java.awt.Color(153, 153,
            153)));
      jMeanRsTitle_.setMaximumSize(new Dimension(77, 17));
      jMeanRsTitle_.setMinimumSize(new Dimension(77, 17));
      jMeanRsTitle_.setPreferredSize(new Dimension(77, 17));
      jMeanPanel_.add(jMeanRsTitle_);
   }

   /**
    * Title cell that starts the M row of the means grid. It must be added after the three RS value
    * cells.
    */
   private void setupMeanMTitle() {
      jMeanMTitle_.setHorizontalAlignment(SwingConstants.CENTER);
      jMeanMTitle_.setText("M");
      jMeanMTitle_.setBorder(new LineBorder(new java.awt.Color(153, 153,
            153)));
      jMeanMTitle_.setMaximumSize(new Dimension(77, 17));
      jMeanMTitle_.setMinimumSize(new Dimension(77, 17));
      jMeanMTitle_.setPreferredSize(new Dimension(77, 17));
      jMeanPanel_.add(jMeanMTitle_);
   }

   /**
    * The three A0 value cells of the means grid, which are written from mean_[0] to mean_[2].
    */
   private void setupMeanA0() {
      jA0x_.setHorizontalAlignment(SwingConstants.RIGHT);
      jA0x_.setText(" 00,000,000.00 ");
      jA0x_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jA0x_);

      jA0y_.setHorizontalAlignment(SwingConstants.RIGHT);
      jA0y_.setText(" 00,000,000.00 ");
      jA0y_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jA0y_);

      jA0z_.setHorizontalAlignment(SwingConstants.RIGHT);
      jA0z_.setText(" 00,000,000.00 ");
      jA0z_.setBorder(new LineBorder(new java.awt.Color(153, 153, 153)));
      jMeanPanel_.add(jA0z_);
   }

   /**
    * Adds the means title to tablePanel_, sets up the means grid, and places its first cell. The
    * grid itself is added to tablePanel_ later, in initComponents.
    */
   private void setupMeanTitle() {
      jMeanTitle_.setHorizontalAlignment(SwingConstants.CENTER);
      jMeanTitle_.setText("Sensor Means");
      jMeanTitle_.setHorizontalTextPosition(SwingConstants.CENTER);
      tablePanel_.add(jMeanTitle_);

      jMeanPanel_.setLayout(new GridLayout(4, 4));
      jMeanPanel_.setBorder(new LineBorder(new java.awt.Color(0, 0, 0)));

      jMeanA0Title_.setHorizontalAlignment(SwingConstants.CENTER);
      jMeanA0Title_.setText("A0");
      jMeanA0Title_.setBorder(new LineBorder(new java.awt.Color(153, 153,
            153)));
      jMeanA0Title_.setMaximumSize(new Dimension(77, 17));
      jMeanA0Title_.setMinimumSize(new Dimension(77, 17));
      jMeanA0Title_.setPreferredSize(new Dimension(77, 17));
      jMeanPanel_.add(jMeanA0Title_);
   }

   /**
    * Creates every label, panel and text field used by the layout. Each value label is created
    * once here and then reused for every batch.
    */
   private void createMembers() {
      jGen1Title_ = new JLabel();
      jSpacer1_ = new JLabel();
      jMeanTitle_ = new JLabel();
      jMeanPanel_ = new JPanel();
      jMeanA0Title_ = new JLabel();
      jA0x_ = new JLabel();
      jA0y_ = new JLabel();
      jA0z_ = new JLabel();
      jMeanRsTitle_ = new JLabel();
      jRSx_ = new JLabel();
      jRSy_ = new JLabel();
      jRSz_ = new JLabel();
      jMeanMTitle_ = new JLabel();
      jMx_ = new JLabel();
      jMy_ = new JLabel();
      jMz_ = new JLabel();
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
      jStdRSTitle_ = new JLabel();
      jStdRSx_ = new JLabel();
      jStdRSy_ = new JLabel();
      jStdRSz_ = new JLabel();
      jStdMTitle_ = new JLabel();
      jStdMx_ = new JLabel();
      jStdMy_ = new JLabel();
      jStdMz_ = new JLabel();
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

   private JPanel tablePanel_;
   private JPanel chartPanel_;

   /**
    * Shared host for accChart_ and magChart_.
    */
   private ChartComponent jSampleChart_;
   
   private ChartConfiguration magChart_;
   private ChartConfiguration accChart_;
   
   private JLabel jA0x_;
   private JLabel jA0y_;
   private JLabel jA0z_;
   private JLabel jBlank1_;
   private JLabel jBlank2_;
   private JLabel jBlank3_;
   private JLabel jBlank4_;
   private JLabel jDisplayFreqLabel_;
   private JTextField jDisplayFreq_;
   private JPanel jEntryPanel_;
   private JLabel jGen1Title_;
   private JLabel jMeanA0Title_;
   private JPanel jMeanPanel_;
   private JLabel jMeanRsTitle_;
   private JLabel jMeanMTitle_;
   private JLabel jMeanTTitle_;
   private JLabel jMeanTitle_;
   private JLabel jRSx_;
   private JLabel jRSy_;
   private JLabel jRSz_;
   private JLabel jMx_;
   private JLabel jMy_;
   private JLabel jMz_;
   private JLabel jSamplingFreqLabel_;
   private JTextField jSamplingFreq_;
   private JLabel jSpacer1_;
   private JLabel jSpacer2_;
   private JLabel jSpacer3_;
   private JLabel jStdA0Title_;
   private JLabel jStdA0x_;
   private JLabel jStdA0y_;
   private JLabel jStdA0z_;
   private JPanel jStdPanel_;
   private JLabel jStdRSTitle_;
   private JLabel jStdRSx_;
   private JLabel jStdRSy_;
   private JLabel jStdRSz_;
   private JLabel jStdMTitle_;
   private JLabel jStdMx_;
   private JLabel jStdMy_;
   private JLabel jStdMz_;
   private JLabel jStdTTitle_;
   private JLabel jStdT_;
   private JLabel jStdTitle_;
   private JLabel jT_;

   /**
    * Pressing Enter in the display-frequency field applies the new value and restarts the batch
    * with a new size. Non-numeric text makes parseDouble throw NumberFormatException, which leaves
    * the old frequency and the current batch unchanged.
    */
   private void jDisplayFreqActionPerformed(ActionEvent evt) {
      this.displayFrequency_ = Double.parseDouble(this.jDisplayFreq_.getText());
      this.initializeSample();
   }

   /**
    * Same as above for the sampling frequency. For example, 250 with a display frequency of 2
    * gives batches of 125 samples.
    */
   private void jSamplingFreqActionPerformed(ActionEvent evt) {
      this.samplingFrequency_ = Double.parseDouble(this.jSamplingFreq_.getText());
      this.initializeSample();
   }

}
