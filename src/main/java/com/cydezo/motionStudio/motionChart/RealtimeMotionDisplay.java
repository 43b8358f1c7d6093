/*
 * Shows live motion-engine output for one selected format at a time, with a shared chart and a
 * table of per-channel values. Each FormatFlagSet is one data channel: a checkbox, a chart
 * registered with the shared ChartComponent, and a table row. updateMotionEvent passes each
 * event's per-flag data to the matching set's addSample, which adds a chart point and refreshes
 * the row every decimationFactor samples. formatFlagGroups_ holds one list of channels per format
 * number, indexed by formatSelect_. The display is the listener for every control, including the
 * flag checkboxes, and its actionPerformed changes format, averaging, decimation, logging,
 * wake-on-motion and cursor state, then refreshes chart visibility and sends the flags.
 */
package com.cydezo.motionStudio.motionChart;

import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.cyclone.driver.JarFileExtractor;
import com.cydezo.util.realtimeChart.ChartComponent;
import com.cydezo.util.realtimeChart.ChartConfiguration;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class RealtimeMotionDisplay extends javax.swing.JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	private static final String[] X = {"X"};
	private static final String[] T = {"T"};
	private static final String[] XY = {"X", "Y"};
	private static final String[] XYZ = {"X", "Y", "Z"};
	/**
	 * Q1 starts with qx and Q2 starts with qw, and addSample checks for a leading "qw" to move the
	 * values into the right table columns.
	 */
	private static final String[] Q1 = {"qx", "qy", "qz", "qw"};
	private static final String[] Q2 = {"qw", "qx", "qy", "qz"};
	private static final String[] ACPM = {"AC", "PM"};
	
    private final Logger log_ = Logger.getLogger(RealtimeMotionDisplay.class.getName());
	
	/**
	 * The outer index is the format number 0 to 3, matching the formatBox_ items. Within a group,
	 * list position i is the flag index passed to event.getFormatFlagDataScaled(i) and the
	 * position in the getFormatFlags result.
	 */
	private final List<List<FormatFlagSet>> formatFlagGroups_; 
	private final NumberFormat numberFormat_;
	
	private javax.swing.JPanel tablePanel_;
	private javax.swing.JPanel chartPanel_;
	private ChartComponent jSampleChart_;
	
	private javax.swing.JPanel jMeanPanelTop_;
	private javax.swing.JPanel jMeanPanelHeader_;
	private javax.swing.JPanel jMeanPanelData_;
	private javax.swing.JLabel jSpacer3_;
    
    private ImageIcon[] axesPictures_ = null;
    private JPanel picPanel_ = null;
    private JLabel picLabel_ = null;
    
	private javax.swing.JComboBox<String> formatBox_ = null;
	private javax.swing.JToggleButton chartOptionsButton_ = null;
	/**
	 * Last decimation text that passed validation; actionPerformed writes it back into the field
	 * when new input is rejected.
	 */
	private String oldDecimationText_ = "125";
	private javax.swing.JTextField decimationFactorField_ = null;
	private javax.swing.JComboBox<String> meanOrSampleBox_ = null;
	private javax.swing.JPanel formatSelectPanel_;
	private javax.swing.JPanel formatFlagPanel_;
	private javax.swing.JPanel chartOptionsPanel_;
	
	/**
	 * Index of the active group in formatFlagGroups_; updateMotionEvent drops events whose format
	 * differs from it.
	 */
	private int formatSelect_ = 0;
	private final static int PICTURE_WIDTH = 160;
	private final static int PICTURE_HEIGHT = 160;
	private final static int MEAN_TITLE_COL_WIDTH = 100;
	private final static int MEAN_DATA_COL_WIDTH = 77;

	private final static String MEAN = "Mean";
	private final static String SAMPLE = "None";
	private final static String LOG_START = "Start Log";
	private final static String LOG_STOP = "Stop Log";
	private final static String CHARTOPTIONS_SHOW = "Show Chart Options >>";
	private final static String CHARTOPTIONS_HIDE = "Hide Chart Options <<";
	
    private javax.swing.JToggleButton logButton_ = null;
    private javax.swing.JCheckBox wakeBox_ = null;
    private javax.swing.JCheckBox cursorBox_ = null;
    private MotionDataLog dataLog_ = null;
    private final RealtimeMotionPanel panel_;
    
    /**
     * One data channel: its checkbox selects the channel, its chart lives inside the shared
     * ChartComponent, and its row shows the mean or latest value. It forwards checkbox events to
     * the parent listener, which treats them as a flag change.
     */
    public class FormatFlagSet implements ActionListener
    {
    	public static final int DEFAULT_DECIMATION_FACTOR = 125;
    		
    	private String flagName_;
    	private final String[] legend_;
    	private final ChartConfiguration chart_;
    	/**
    	 * Running value per legend entry, reset to the current sample only when sampleCount_ is 0
    	 * and otherwise nudged toward each new sample in addSample.
    	 */
    	private final double[] mean_;
    	private final double[] recentSample_;
    	private boolean displayMean_;
    	/**
    	 * Number of samples since the last table refresh; addSample compares it with
    	 * decimationFactor_ to decide when to update the labels.
    	 */
    	private int sampleCount_;
    	private int decimationFactor_;
    	private final JCheckBox flagBox_;
    	private final JPanel rowPanel_;
    	private final JLabel title_;
    	private final JLabel[] values_;
        private final ActionListener parentListener_;
        private final String units_;
        private final NumberFormat numFormat_;
    	
    	private FormatFlagSet(String flagName, String[] legend, ChartComponent chartKeeper, 
    			String yLabel, double yMin, double yMax, ActionListener parentListener, 
    			double scale, String units, int decimalPlaces)
    	{
    		flagName_ = flagName;
    		legend_ = legend;
    		chart_ = new ChartConfiguration(chartKeeper, flagName, legend, "Time (seconds)", yLabel, yMin, yMax, 
    				(int)Math.pow(5.0, 6.0), 20.0);
    		// The chart is registered on the shared ChartComponent, so every channel of every
    		// format draws into the same component, and updateMEOut controls which charts are
    		// visible.
    		chartKeeper.addChart(chart_);
    		
    		mean_ = new double[legend_.length];
    		recentSample_ = new double[legend_.length];
    		flagBox_ = new JCheckBox(flagName);
    		flagBox_.addActionListener(this);
    		
    		rowPanel_ = new JPanel();
    		rowPanel_.setLayout(new javax.swing.BoxLayout(rowPanel_, javax.swing.BoxLayout.LINE_AXIS));
    		
    		parentListener_ = parentListener;
    		units_ = units;
    		sampleCount_ = 0;
    		displayMean_ = true;
    		decimationFactor_ = DEFAULT_DECIMATION_FACTOR;
    		numFormat_ = NumberFormat.getInstance();
    		numFormat_.setMaximumFractionDigits(decimalPlaces);
    		numFormat_.setMinimumFractionDigits(decimalPlaces);
    		
    		title_ = new JLabel(flagName);
    		title_.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153)));
    		title_.setMaximumSize(new java.awt.Dimension(MEAN_TITLE_COL_WIDTH, 17));
    		title_.setMinimumSize(new java.awt.Dimension(MEAN_TITLE_COL_WIDTH, 17));
    		title_.setPreferredSize(new java.awt.Dimension(MEAN_TITLE_COL_WIDTH, 17));
    		title_.setHorizontalAlignment(SwingConstants.CENTER);

    		rowPanel_.add(title_);
    		
    		// The table always has four value columns to line up with the X, Y, Z and W header
    		// made in setupMean. Columns past the legend length show "N/A", and the others show
    		// "-" until the first refresh. For example, Mouse with XY gets "-", "-", "N/A", "N/A".
    		values_ = new JLabel[4];
    		 
    		for (int i = 0; i < values_.length; i++)
    		{
        		values_[i] = new JLabel();
        		values_[i].setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153)));
        		values_[i].setHorizontalAlignment(SwingConstants.CENTER);
        		values_[i].setPreferredSize(new java.awt.Dimension(MEAN_DATA_COL_WIDTH, 17));
    			values_[i].setMaximumSize(new java.awt.Dimension(MEAN_DATA_COL_WIDTH, 17));
    			values_[i].setMinimumSize(new java.awt.Dimension(MEAN_DATA_COL_WIDTH, 17));
    			
        		if (i < legend.length)
        		{
        			values_[i].setText("-");
        		}
        		else
        		{
        			values_[i].setText("N/A");
        		}
        		
        		rowPanel_.add(values_[i]);
    		} 		
    	}
    	
    	public String getFlagName()
    	{
    		return flagName_;
    	}
    	
    	public String getUnits()
    	{
    		return units_;
    	}
    	
    	public String[] getLegend()
    	{
    		return legend_;
    	}
    	
    	
    	/**
    	 * The sample array must hold at least as many values as the legend, because one entry is
    	 * read for each legend position. Each sample updates the running value and the latest
    	 * value, adds a chart point whether or not the box is ticked, and rewrites the labels only
    	 * when the counter equals the decimation factor.
    	 */
    	private void addSample(double timestamp, final double[] sample)
    	{
    		for (int i=0; i<this.recentSample_.length; i++)
    		{
    			this.recentSample_[i] = sample[i];
    			
    			int index = i;
    			// For a W-first quaternion, (i + 3) % 4 moves qw (i = 0) to column 3 (W), and
    			// moves qx (i = 1) to column 0 (X).
    			if (legend_[0].equals("qw"))
    			{
    				// Legend order W, X, Y, Z is shown in the X, Y, Z, W columns
    				index = (i + 3) % 4;
    			}
    			
    			if (this.sampleCount_ == 0)
    			{
    				mean_[i] = recentSample_[i];
    			}
    			else
    			{
    				// The difference between the new sample and the current value is divided by
    				// the number of samples counted so far and added to the value.
    				mean_[i] = mean_[i] + (this.recentSample_[i] - mean_[i])/sampleCount_;
    			}
    			
    			// With the default of 125, the counter goes from 0 to 125 over the first 126
    			// samples, so the first refresh comes on sample 126. After that the counter
    			// restarts at 1, which means a refresh every 125 samples.
    			if (sampleCount_ == decimationFactor_)
    			{
    				if (flagBox_.isSelected())
    				{
    					if (displayMean_)
    					{
    						this.values_[index].setText(this.numFormat_.format(mean_[i]) + " " + units_);
    					}
    					else
    					{
    						this.values_[index].setText(this.numFormat_.format(recentSample_[i]) + " " + units_);
    					}
    				}
    				else
    				{
    					// An unticked channel has its labels reset to "-" at refresh time, so
    					// stale numbers do not stay visible after the box is cleared.
    					this.values_[index].setText("-");
    				}
    			}
    		}
    		
    		// The check uses >= so that a counter already past a newly lowered factor restarts,
    		// instead of climbing forever. With a factor of 0, the labels are set only on the very
    		// first sample, because afterwards the counter is never 0 when it is compared.
    		if (this.sampleCount_ >= decimationFactor_)
    		{
    			sampleCount_ = 0;
    		}
				
    		sampleCount_++;
    		
			chart_.getData().addPoint(timestamp, recentSample_);
    	}
    	
    	/**
    	 * Values outside 0 to 1000 are ignored and the current factor is kept; actionPerformed
    	 * applies the same range before calling this.
    	 */
    	private void setDecimationFactor(final int df)
    	{
    		if (df < 0 || df > 1000)
    		{
    			return;
    		}
    		
    		decimationFactor_ = df;
    	}
    	
    	private void setDisplayMean(boolean displayMean)
    	{
    		this.displayMean_ = displayMean;
    	}
    	
    	private JCheckBox getCheckBox()
    	{
    		return flagBox_;
    	}
    	
    	private ChartConfiguration getChart()
    	{
    		return chart_;
    	}
    	
    	private JPanel getPanel()
    	{
    		return rowPanel_;
    	}

		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// The event source is the channel's checkbox, which the parent does not match against
			// any of its own controls, so the parent refreshes the charts and sends the flags.
			parentListener_.actionPerformed(e);
		}
    }
    
    /**
     * The four group lists are created before initComponents because createMembers fills them by
     * index. One list is made for each format number offered by formatBox_.
     */
    public RealtimeMotionDisplay(RealtimeMotionPanel panel) 
    {
    	this.panel_ = panel;
    	
    	numberFormat_ = NumberFormat.getInstance();
    	numberFormat_.setMinimumFractionDigits(2);
    	numberFormat_.setMaximumFractionDigits(2);
    	
    	formatFlagGroups_ = new ArrayList<List<FormatFlagSet>>();
    	formatFlagGroups_.add(new ArrayList<FormatFlagSet>());
    	formatFlagGroups_.add(new ArrayList<FormatFlagSet>());
    	formatFlagGroups_.add(new ArrayList<FormatFlagSet>());
    	formatFlagGroups_.add(new ArrayList<FormatFlagSet>());
    	
        initComponents();
    }
    
    public JPanel getPanel()
    {
    	return this;
    }
    
    /**
     * Every channel of every format shares jSampleChart_, so this hides all charts of inactive
     * formats and, for the active format, shows only the charts whose checkbox is ticked.
     */
    private void updateMEOut() 
    {
    	for (int i = 0; i < formatFlagGroups_.size(); i++)
    	{
        	java.util.List<FormatFlagSet> flagList = formatFlagGroups_.get(i);
        	
	    	if (i == formatSelect_)
	    	{
        		for (int j = 0; j < flagList.size(); j++)
        		{
		    		if (flagList.get(j).getCheckBox().isSelected())
		    		{
		    			flagList.get(j).getChart().setVisible(true);
		    		}
		    		else
		    		{
		    			flagList.get(j).getChart().setVisible(false);
		    		}
        		}
	    	}
	    	else
	    	{
        		for (int j = 0; j < flagList.size(); j++)
        		{
	    			flagList.get(j).getChart().setVisible(false);
        		}
	    	}
    	}
    	
    	formatFlagPanel_.validate();
    	formatFlagPanel_.repaint();
    	
    	jSampleChart_.validate();
    	jSampleChart_.repaint();
    }
    
    /**
     * Returns one entry per channel of the active format, in list order, telling whether its
     * checkbox is ticked.
     */
    public boolean[] getFormatFlags()
    {
    	java.util.List<FormatFlagSet> flagList = formatFlagGroups_.get(formatSelect_);
    	
    	boolean[] formatFlags = new boolean[flagList.size()];
    	
		for (int i = 0; i < flagList.size(); i++)
		{
			formatFlags[i] = flagList.get(i).getCheckBox().isSelected();
		}
    	
    	return formatFlags;
    }
    
    public boolean getWakeState()
    {
    	return this.wakeBox_.isSelected();
    }
	
	public void updateMotionEvent(MotionEngineOutputEvent event, double timeStamp)
	{
		
		if (event.getFormatSelect() != this.formatSelect_)
		{
			return;
		}
		
		java.util.List<FormatFlagSet> flagList = formatFlagGroups_.get(formatSelect_);
		
		for (int i = 0; i < flagList.size(); i++)
		{
			if (dataLog_ != null)
			{
				dataLog_.add(event);
			}
					
			// Flag i of the event feeds channel i of the active group, so the list order built in
			// createMembers must match the event's flag numbering.
			flagList.get(i).addSample(timeStamp, event.getFormatFlagDataScaled(i));
		}
		repaint();
	}
    
	private void initComponents() 
	{
		GridBagConstraints c;
		
		// This must run first: setupSelectionPanel reads the filled groups, and setupMean and
		// later steps use the panels and chart created here.
		createMembers();

		this.setLayout(new java.awt.BorderLayout());

		formatFlagPanel_ = new javax.swing.JPanel();
		formatFlagPanel_.setLayout(new java.awt.GridBagLayout());
		
		setupSelectionPanel();

		// GridBagLayout copies the constraints when a component is added, so one constraints
		// object is reused and only the fields that differ are changed before each add.
		c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 10, 10);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;

		formatSelectPanel_ = new javax.swing.JPanel();
		formatSelectPanel_.setLayout(new java.awt.GridBagLayout());

		formatBox_ = new javax.swing.JComboBox<String>();
		formatBox_.setAlignmentX(0f);
		formatBox_.addItem("0");
		formatBox_.addItem("1");
		formatBox_.addItem("2");
		formatBox_.addItem("3");
		formatBox_.addActionListener(this);
		
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		formatSelectPanel_.add(new javax.swing.JLabel("Format Select:"), c);
		c.gridx = 1;
		c.ipadx = 10;
		formatSelectPanel_.add(formatBox_, c);
		
		wakeBox_ = new javax.swing.JCheckBox("Enable Wake On Motion");
		wakeBox_.addActionListener(this);
		c.gridy = 1;
		c.gridx = 0;
		c.ipadx = 0;
		c.gridwidth = 2;
		formatSelectPanel_.add(wakeBox_, c);

		logButton_ = new javax.swing.JToggleButton(LOG_START);
		logButton_.setActionCommand("ToggleLog");
		logButton_.addActionListener(this);
		
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		formatSelectPanel_.add(logButton_, c);
		
		formatSelectPanel_.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
		formatSelectPanel_.validate();

		chartOptionsButton_ = new javax.swing.JToggleButton(CHARTOPTIONS_SHOW);
		chartOptionsButton_.setActionCommand("ToggleChartOptions");
		chartOptionsButton_.setAlignmentX(0f);
		chartOptionsButton_.addActionListener(this);
		
		chartOptionsPanel_ = new javax.swing.JPanel();
		chartOptionsPanel_.setLayout(new java.awt.GridBagLayout());

		meanOrSampleBox_ = new javax.swing.JComboBox<String>();
		meanOrSampleBox_.addItem(MEAN);
		meanOrSampleBox_.addItem(SAMPLE);
		meanOrSampleBox_.addActionListener(this);

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		chartOptionsPanel_.add(new javax.swing.JLabel("Averaging:"), c);
		c.gridx = 1;
		chartOptionsPanel_.add(meanOrSampleBox_, c);

		decimationFactorField_ = new javax.swing.JTextField();
		// The text matches FormatFlagSet.DEFAULT_DECIMATION_FACTOR and oldDecimationText_, so the
		// first invalid entry reverts the field to "125".
		decimationFactorField_.setText("125");
		decimationFactorField_.addActionListener(this);
		
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		chartOptionsPanel_.add(new javax.swing.JLabel("<HTML>Decimation Factor:<BR>(0-1000)</HTML>"), c);
		c.gridx = 1;
		c.gridy = 2;
		c.ipadx = 30;
		chartOptionsPanel_.add(decimationFactorField_, c);
		
		// The options panel starts hidden, and the chartOptionsButton_ toggle shows or hides it.
		chartOptionsPanel_.setVisible(false);
		chartOptionsPanel_.validate();
		c.insets = new Insets(0, 0, 10, 10);
		c.ipadx = 0;
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.ipadx = 20;
		formatSelectPanel_.add(chartOptionsButton_, c);
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 2;
		c.gridheight = 2;
		c.ipadx = 0;
		formatSelectPanel_.add(chartOptionsPanel_, c);

		tablePanel_ = new javax.swing.JPanel();
		tablePanel_.setLayout(new java.awt.GridBagLayout());
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		tablePanel_.add(formatSelectPanel_, c);

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;
		tablePanel_.add(formatFlagPanel_, c);
		
		setupMean();
		
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 1;
		tablePanel_.add(jMeanPanelTop_, c);
		
		cursorBox_ = new javax.swing.JCheckBox("Cursor");
		cursorBox_.addActionListener(this);
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		tablePanel_.add(cursorBox_, c);

		// The picture column is added only when both images loaded; otherwise picPanel_ stays
		// null.
		if (setupPictures())
		{
			c.gridx = 3;
			c.gridy = 1;
			c.gridwidth = 1;
			c.gridheight = 1;
			tablePanel_.add(picPanel_, c);
		}
	
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 3;
		c.gridheight = 1;
		jSpacer3_.setText(" ");
		tablePanel_.add(jSpacer3_, c);
	
		JPanel tableStuffPanel = new JPanel();
		tableStuffPanel.setLayout(new java.awt.FlowLayout());
		tableStuffPanel.add(tablePanel_);
		
		add(tableStuffPanel, BorderLayout.PAGE_START);

		chartPanel_ = new javax.swing.JPanel();
		chartPanel_.setLayout(new BorderLayout());

		chartPanel_.add(jSampleChart_, BorderLayout.CENTER);
		
		// Called before the panel is added so that all charts start hidden, because every checkbox
		// begins unticked.
		updateMEOut();
		
		add(chartPanel_, BorderLayout.CENTER);
		
		jSampleChart_.clear();
		jSampleChart_.validate();
		jSampleChart_.repaint();
	}
	
	/**
	 * Rebuilds the checkbox grid for the current format and picks the axes picture. It also runs
	 * before setupPictures during initialization, when axesPictures_ is still null and the icon is
	 * left alone.
	 */
	private void setupSelectionPanel()
	{
    	GridBagConstraints c = new GridBagConstraints();
		formatFlagPanel_.removeAll();
		
		java.util.List<FormatFlagSet> flagList = formatFlagGroups_.get(formatSelect_);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		for (int i = 0; i < flagList.size(); i++)
		{
			// With four per row, the eight format 1 channels fill rows 0 and 1; index 5 lands at
			// row 1, column 1.
			c.gridy = i / 4; // There's 4 options per row
			c.gridx = i % 4;
			
			formatFlagPanel_.add(flagList.get(i).getCheckBox(), c);
		}
		
		if(axesPictures_ != null)
		{
			switch(formatSelect_)
			{
		    	// Format 1 has its own picture, formats 0 and 3 share the first one, and any other
		    	// format shows no picture.
		    	case 1:
		    		picLabel_.setIcon(axesPictures_[1]);
		    		break;
		    	case 0:
		    	case 3:
		    		picLabel_.setIcon(axesPictures_[0]);
		    		break;
		    	default:
		    		picLabel_.setIcon(null);
		    		break;
			}
		}
	}
	
	/**
	 * The header labels use the same fixed widths as the title_ and values_ labels of each
	 * FormatFlagSet row, which keeps the table columns aligned.
	 */
	private void setupMean()
	{
		jMeanPanelTop_.setLayout(new javax.swing.BoxLayout(jMeanPanelTop_, javax.swing.BoxLayout.PAGE_AXIS));
		jMeanPanelTop_.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
		
		jMeanPanelHeader_.setLayout(new javax.swing.BoxLayout(jMeanPanelHeader_, javax.swing.BoxLayout.LINE_AXIS));
		jMeanPanelHeader_.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(0, 0, 0)));

		javax.swing.JLabel l1 = new javax.swing.JLabel();
		l1.setHorizontalAlignment(SwingConstants.CENTER);
		l1.setText("Data Type:");
		l1.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153)));
		l1.setMaximumSize(new java.awt.Dimension(MEAN_TITLE_COL_WIDTH, 17));
		l1.setMinimumSize(new java.awt.Dimension(MEAN_TITLE_COL_WIDTH, 17));
		l1.setPreferredSize(new java.awt.Dimension(MEAN_TITLE_COL_WIDTH, 17));
		jMeanPanelHeader_.add(l1);
		
		String[] dataCols = {"X:", "Y:", "Z:", "W:"};
		
		for (String dataCol : dataCols)
		{
			javax.swing.JLabel label = new javax.swing.JLabel();
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setText(dataCol);
			label.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153)));
			label.setMaximumSize(new java.awt.Dimension(MEAN_DATA_COL_WIDTH, 17));
			label.setMinimumSize(new java.awt.Dimension(MEAN_DATA_COL_WIDTH, 17));
			label.setPreferredSize(new java.awt.Dimension(MEAN_DATA_COL_WIDTH, 17));
			jMeanPanelHeader_.add(label);
		}
		
		jMeanPanelTop_.add(jMeanPanelHeader_);
		
		jMeanPanelData_.setLayout(new javax.swing.BoxLayout(jMeanPanelData_, javax.swing.BoxLayout.PAGE_AXIS));
		
		jMeanPanelTop_.add(jMeanPanelData_);
		
		// Fills the data area with the active format's rows.
		updateMeanPanel();
	}
	
	/**
	 * Returns false, leaving axesPictures_ and picPanel_ null, if extraction throws
	 * NullPointerException or reading throws IOException. On success both images are scaled to 160
	 * by 160 and the label starts with the format 0 picture.
	 */
	private boolean setupPictures()
	{
		String filename1 = null;
		String filename2 = null;
		Image img1 = null;
		Image img2 = null;
		
		try
		{
			filename1 = JarFileExtractor.getInstance().extract(RealtimeMotionDisplay.class, "format0.png", "format0.png");
			filename2 = JarFileExtractor.getInstance().extract(RealtimeMotionDisplay.class, "format1.png", "format1.png");
		}
		catch (NullPointerException ex)
		{
			log_.warning("Axes pictures not found.");
			return false;
		}
		
		try
		{
			img1 = ImageIO.read(new File(filename1));
			img2 = ImageIO.read(new File(filename2));
		}
		catch (IOException ex)
		{
			log_.warning("Failed to load axes images.");
			return false;
		}
		
        img1 = img1.getScaledInstance(PICTURE_WIDTH, PICTURE_HEIGHT, Image.SCALE_SMOOTH);
        img2 = img2.getScaledInstance(PICTURE_WIDTH, PICTURE_HEIGHT, Image.SCALE_SMOOTH);
        
        axesPictures_ = new ImageIcon[2];
        axesPictures_[0] = new ImageIcon(img1);
        axesPictures_[1] = new ImageIcon(img2);

		picPanel_ = new javax.swing.JPanel();
		picPanel_.setLayout(new java.awt.GridBagLayout());

        picLabel_ = new javax.swing.JLabel(axesPictures_[0]);
		picPanel_.add(picLabel_);
		
		return true;
	}
    
    /**
     * Builds the channel sets for formats 0, 1 and 3, in the order that sets their flag indices;
     * group 2 stays empty, so format 2 shows no checkboxes, rows or charts. Each constructor call
     * also adds a chart to jSampleChart_, which is why the chart component is created first.
     */
    private void createMembers()
    {
    	java.util.List<FormatFlagSet> flagList;
    	jSampleChart_ = new ChartComponent();

    	flagList = formatFlagGroups_.get(0);
    	
        flagList.add(new FormatFlagSet("Mouse", XY, jSampleChart_, "mickeys", -128, 128, this, 1, "mickeys", 0));
    	flagList.add(new FormatFlagSet("Linear Acceleration", XYZ, jSampleChart_, "m/s^2", -20, 20, this, Math.pow(2.0, -10), "m/s^2", 1));
    	flagList.add(new FormatFlagSet("Lin Acc No Gravity", XYZ, jSampleChart_, "m/s^2", -5, 5, this, Math.pow(2.0, -10), "m/s^2", 1));
    	flagList.add(new FormatFlagSet("Angular Velocity", XYZ, jSampleChart_, "rad/s", -10, 10, this, Math.pow(2.0, -10), "rad/s", 1));
    	flagList.add(new FormatFlagSet("Magnetometer", XYZ, jSampleChart_, "gauss", -5, 5, this, Math.pow(2.0, -12), "gauss", 3));
    	flagList.add(new FormatFlagSet("Temperature", T, jSampleChart_, "°C", 0, 50, this, Math.pow(2.0, -7), "°C", 1));
    	flagList.add(new FormatFlagSet("Angular Position", Q2 , jSampleChart_, "quaternion", -1.0, 1.0, this, Math.pow(2.0, -14), "", 3));

    	
    	flagList = formatFlagGroups_.get(1);
    	
    	flagList.add(new FormatFlagSet("Acceleration", XYZ , jSampleChart_, "g", -2.0, 2.0, this, 0.01, "g", 2));
    	flagList.add(new FormatFlagSet("Linear Acceleration", XYZ , jSampleChart_, "g", -0.5, 0.5, this, 0.01, "g", 2));
    	flagList.add(new FormatFlagSet("Angular Velocity", XYZ , jSampleChart_, "deg/s", -2000.0, 2000.0, this, 0.1, "deg/s", 1));
    	flagList.add(new FormatFlagSet("Magnetometer", XYZ, jSampleChart_, "gauss", -10.0, 10.0, this, 0.001, "gauss", 3));
    	flagList.add(new FormatFlagSet("Inclination", XYZ, jSampleChart_, "deg", 0.0, 360.0, this, 0.1, "deg", 1));
    	flagList.add(new FormatFlagSet("Compass Heading", X, jSampleChart_, "deg", 0.0, 360.0, this, 0.1, "deg", 1));
    	flagList.add(new FormatFlagSet("Angular Position", Q1, jSampleChart_, "quaternion", -1.0, 1.0, this, Math.pow(2.0, -14), "", 3));
    	flagList.add(new FormatFlagSet("Act Class Pwr Mgmt", ACPM, jSampleChart_, "state/event", 0.0, 15.0, this, 1.0, "", 0));
    	
    	
    	flagList = this.formatFlagGroups_.get(3);
    	
    	flagList.add(new FormatFlagSet("Mouse", XY, jSampleChart_, "mickeys", -128, 128, this, 1, "mickeys", 0));
    	flagList.add(new FormatFlagSet("Linear Acceleration", XYZ, jSampleChart_, "m/s^2", -80, 80, this, Math.pow(2.0, -8), "m/s^2", 1));
    	flagList.add(new FormatFlagSet("Lin Acc No Gravity", XYZ, jSampleChart_, "m/s^2", -5, 5, this, Math.pow(2.0, -8), "m/s^2", 1));
    	flagList.add(new FormatFlagSet("Angular Velocity", XYZ, jSampleChart_, "rad/s", -10, 10, this, Math.pow(2.0, -9), "rad/s", 1));
    	flagList.add(new FormatFlagSet("Magnetometer", XYZ, jSampleChart_, "uT", -1000, 1000, this, Math.pow(2.0, -5), "uT", 3));
    	flagList.add(new FormatFlagSet("Temperature", T, jSampleChart_, "°C", 0, 50, this, Math.pow(2.0, -7), "°C", 1));
    	flagList.add(new FormatFlagSet("Angular Position", Q2 , jSampleChart_, "quaternion", -1.0, 1.0, this, Math.pow(2.0, -14), "", 3));
    	
    	jMeanPanelTop_ = new javax.swing.JPanel();
    	jMeanPanelHeader_= new javax.swing.JPanel();
    	jMeanPanelData_ = new javax.swing.JPanel();
	    jSpacer3_ = new javax.swing.JLabel();
    }
    
    
    
    /**
     * Replaces the table rows with those of the active format; the row panels are kept in their
     * FormatFlagSet objects, so switching back reuses them and their last values.
     */
    public void updateMeanPanel()
    {
    	List<FormatFlagSet> flagList = formatFlagGroups_.get(formatSelect_);
    	
    	jMeanPanelData_.removeAll();
    	
		for (int i = 0; i < flagList.size(); i++)
		{
			jMeanPanelData_.add(flagList.get(i).getPanel());
		}
    	
		jMeanPanelTop_.validate();
    	jMeanPanelTop_.repaint();
    }
    
	/**
	 * Any open log is closed first, so at most one log is held. The new log is given the active
	 * format's channel sets. If opening fails, the toggle is unselected so that the button shows
	 * no log running.
	 */
	public void startLogging() 
	{
		if (dataLog_ != null)
		{
			dataLog_.close();
			dataLog_ = null;
		}
		
		MotionDataLog dataLog = new MotionDataLog();
		
		dataLog.setMotionEngineFormat(formatFlagGroups_.get(formatSelect_));
		
		try 
		{
			if(dataLog.openForWrite())
			{
				dataLog_ = dataLog;
				logButton_.setText(LOG_STOP);
			}
			else
			{
				dataLog_ = null;
				logButton_.setSelected(false);
			}
		} 
		catch (FileNotFoundException ex) 
		{
			this.dataLog_ = null;
			this.logButton_.setText(LOG_START);
			this.logButton_.setSelected(false);
			this.logButton_.getModel().setSelected(false);
		}
	}

	/**
	 * Resets the button text and selection as well as closing the log, so the button stays correct
	 * when this is called from a format change rather than from a click.
	 */
	public void stopLogging() 
	{
		logButton_.setText(LOG_START);
		logButton_.getModel().setSelected(false);
        
		if (dataLog_ != null)
		{
			dataLog_.close();
			dataLog_ = null;
		}
	}
    
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		boolean needRefresh = false;
		
		if (e.getSource().equals(formatBox_))
		{
			// Nothing happens if the same format is selected again. A real change stops logging,
			// because the log was set up with the old format's channels. It then rebuilds the
			// checkboxes and rows and tells panel_ the new format before refreshing.
			if (formatSelect_ != formatBox_.getSelectedIndex())
			{
				if (dataLog_ != null)
				{
					stopLogging();
				}
				
				formatSelect_ = formatBox_.getSelectedIndex();
				
				setupSelectionPanel();
				
				updateMeanPanel();
				
				panel_.setFormat(this.formatSelect_);
				
				needRefresh = true;
			}
		}
		else if (e.getSource().equals(meanOrSampleBox_))
		{
			boolean showMean = true;
			
			if (meanOrSampleBox_.getSelectedItem().equals(SAMPLE))
			{
				showMean = false;
			}
			
			// The setting applies to the channels of every format, including hidden ones, so it
			// still holds after a format switch.
			for (int i = 0; i < formatFlagGroups_.size(); i++)
			{
		    	java.util.List<FormatFlagSet> flagList = formatFlagGroups_.get(i);
		
	    		for (int j = 0; j < flagList.size(); j++)
	    		{
	    			flagList.get(j).setDisplayMean(showMean);
	    		}
			}
		}
		else if (e.getSource().equals(this.decimationFactorField_))
		{
			int df;
			
			try 
			{
				// Text that does not parse, or a value outside 0 to 1000, puts the last accepted
				// text back. For example, "2000" or "abc" typed first turns the field back to
				// "125". A valid value goes to every channel of every format and becomes the new
				// accepted text.
				df = Integer.parseInt(this.decimationFactorField_.getText());
				
				if (df < 0 || df > 1000)
				{
					this.decimationFactorField_.setText(oldDecimationText_);
					
					return;
				}
				
				for (int i = 0; i < formatFlagGroups_.size(); i++)
				{
			    	java.util.List<FormatFlagSet> flagList = formatFlagGroups_.get(i);
			    	
		    		for (int j = 0; j < flagList.size(); j++)
		    		{
		    			flagList.get(j).setDecimationFactor(df);
		    		}
				}
			} 
			catch (NumberFormatException ex) 
			{
				this.decimationFactorField_.setText(oldDecimationText_);
				
				return;
			}
			
			this.oldDecimationText_ = this.decimationFactorField_.getText();
		}
		else if (e.getSource() == logButton_)
		{
			if (logButton_.getModel().isSelected())
			{
				startLogging();
			}
			else
			{
				stopLogging();
			}
		}
		else if (e.getSource() == wakeBox_)
		{
			panel_.sendWakeOnMotion(wakeBox_.isSelected());
		}
		else if (e.getSource() == chartOptionsButton_)
		{
			if (chartOptionsButton_.getModel().isSelected())
			{
				chartOptionsButton_.setText(CHARTOPTIONS_HIDE);
				chartOptionsPanel_.setVisible(true);
			}
			else
			{
				chartOptionsButton_.setText(CHARTOPTIONS_SHOW);
				chartOptionsPanel_.setVisible(false);
			}
		}
		else if (e.getSource() == cursorBox_)
		{
			panel_.sendCursor(cursorBox_.isSelected());
		}
		else
		{
			// Any other source is a channel checkbox whose event was forwarded by a FormatFlagSet,
			// so chart visibility is refreshed and the flags are sent.
			needRefresh = true;
		}

		if (needRefresh)
		{
			this.updateMEOut();
			this.panel_.sendFlags();
		}
	}
}
