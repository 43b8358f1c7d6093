package com.cydezo.util.realtimeChart;

import java.awt.GridLayout;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ChartTest extends JPanel
{
  private static final long serialVersionUID = -4394813599415787591L;

  ///Channel labels
  private static final String[]  XY = {"X", "Y"};
  ///Channel labels
  private static final String[]  XYZ = {"X", "Y", "Z"};
  ///Channel labels
  private static final String[]  Q = {"q0", "qx", "qy", "qz"};
  
  private static final double FREQUENCY = 125.0;
  private static final double DURATION = 10.0;
  private static final double DATA_DURATION = DURATION * 7;
  /**
   * 70 s at 125 Hz gives 8750 samples, seven times what one 10 s chart width shows.
   */
  private static final int    SAMPLE_COUNT = (int)(DATA_DURATION * FREQUENCY);
  
  private ChartComponent    myChart_ = new ChartComponent();  ///< This is the component
  private ChartConfiguration  linAccChart_;            ///< Linear acceleration chart
  private ChartConfiguration  angVelChart_;            ///< Angular velocity chart
  private ChartConfiguration  linPosChart_;            ///< Linear position chart
  private ChartConfiguration  angPosChart_;           ///< Angular position chart
  private ChartConfiguration  mickeyChart_;           ///< Mickey data chart
  
  private final Timer         timer_;

  //*************************************************************************
  //
  /**
   * Generates randomized motion data for the charts.
   **/
  private class MotionTimerTask extends TimerTask
  {
    private long timestamp_ = 0;                  ///< The timestamp in units of 1/FREQUENCY.
    private final Random random_ = new Random();  ///< A source of pseudorandomness
    
    @Override
    public void run()
    {
      timestamp_++;
      // 8e-3 s equals 1/FREQUENCY at 125 Hz, so time advances at the same rate as the timer
      // period.
      final double time = timestamp_ * 8e-3;
      
      // Linear acceleration, 3 values with standard deviation 3.
      linAccChart_.getData().addPoint(time, randomize(new double[3], 3.0));
      // Angular velocity, shown from -/+ 500 degrees/s.
      angVelChart_.getData().addPoint(time, randomize(new double[3], 20.0)); 
      // Position
      linPosChart_.getData().addPoint(time, randomize(new double[3], 0.1));
      // Angular position: four quaternion components
      angPosChart_.getData().addPoint(time, randomize(new double[4], 0.2));
      // Mickey
      final double[] mickey = { 100.0*Math.cos(Math.PI*2*time), 100.0*Math.sin(Math.PI*2*time) };
      mickeyChart_.getData().addPoint(time, mickey);
      myChart_.repaint();
    }
    //*********************************************************************
    //**********************************************************************
    //
    /**
     * Generates an array of doubles with the given standard deviation,
     * centered at zero
     * @param data      The array of doubles to modify
     * @param stdev     The standard deviation
     * @return  The array.  This is same as the original.
     */
    private double[] randomize(double[] data, double stdev)
    {
      for (int i=0; i<data.length; i++)
        data[i] = random_.nextGaussian() * stdev;
      return data;
    }
  };
  

  
  public ChartTest()
  {
    initializeCharts();
    // The panel is set up after the charts, so myChart_ already holds all five charts when it is
    // added.
    initializePanel();    // has to be last so it paints the charts properly
    
    timer_ = new Timer("ChartTestTimer");
    // The timer thread adds points and only requests a repaint, so drawing happens on the event
    // thread. ChartData itself has no locking.
    timer_.scheduleAtFixedRate(new MotionTimerTask(),
                               100,                           // initial delay
                               (long) (1e+3 / FREQUENCY));     // period (ms)
  }
  

  
  //*************************************************************************
  //**********************************************************************
  //
  /**
   * This method initializes the charts for whatever values are currently
   * required.  This method should only be called once, when the object is
   * first created.
   */
  private void initializeCharts()
  {
    int samples = SAMPLE_COUNT;
    linAccChart_ = new ChartConfiguration(myChart_, "Linear Acceleration", XYZ, "Time (seconds)", "m/s^2", -20.0, 20.0, samples, DURATION);
    myChart_.addChart(linAccChart_);   
    angVelChart_ = new ChartConfiguration(myChart_, "Angular Velocity", XYZ, "Time (seconds)", "deg/s", -500.0, 500.0, samples, DURATION);
    myChart_.addChart(angVelChart_);
    linPosChart_ = new ChartConfiguration(myChart_, "Linear Position", XYZ, "Time (seconds)", "m", -1.0, 1.0, samples, DURATION);
    myChart_.addChart(linPosChart_);
    angPosChart_ = new ChartConfiguration(myChart_, "Angular Position", Q, "Time (seconds)", "Quaternion", -1.0, 1.0, samples, DURATION);
    myChart_.addChart(angPosChart_);
    mickeyChart_ = new ChartConfiguration(myChart_, "Mouse Motion", XY, "Time (seconds)", "Mickeys", -128.0, 128.0, samples, DURATION);
    myChart_.addChart(mickeyChart_);
  }
  
  
  //*************************************************************************
  //**********************************************************************
  //
  /**
   * This method adds the components to the panel that displays the charts.
   * This method should only be called once, upon initialization.
   */
  private void initializePanel()
  {
    setLayout(new GridLayout(0, 1));
    add(myChart_);
  }
  

  
  /**
   * Create the GUI and show it.  For thread safety, this method should be
   * invoked from the event-dispatching thread.
   */
  public static void createAndShowGUI()
  {
    final JFrame frame = new JFrame(ChartTest.class.getName());
    frame.getContentPane().add(new ChartTest());
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(600, 600);
    frame.setVisible(true);
  }
  
  public static void main(String[] args)
  {
    final Runnable doCreateAndShowGUI = new Runnable()
    {
      @Override
      public void run()
      {
        createAndShowGUI();
      }
    };
    // The frame is built on the event-dispatching thread, as Swing requires.
    SwingUtilities.invokeLater(doCreateAndShowGUI);
  }
}
