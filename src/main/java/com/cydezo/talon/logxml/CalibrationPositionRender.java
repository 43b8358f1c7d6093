package com.cydezo.talon.logxml;

import java.io.Serializable;

/**
 * Render calibration position.
 */

public class CalibrationPositionRender implements Serializable
{
	private final static long serialVersionUID = 1L;
    private long[][] samples_;
    private double[] mean_;
    private double[] variance_;
    private double[] max_;
    private double[] min_;

    /**
     * Render calibration constructor
     *
     * @param sampleData
     * @param mean
     * @param variance
     * @param min
     * @param max
     */
    CalibrationPositionRender(long[][] sampleData, double[] mean, double[] variance, double[] min, double[] max)
    {
        this.samples_ = sampleData;
        this.mean_ = mean;
        this.variance_ = variance;
        this.max_ = max;
        this.min_ = min;
    }

    /**
     * Get max
     *
     * @return double[]
     */
    public double[] getMax()
    {
        return max_;
    }

    /**
     * Set max
     *
     * @param max
     */
    public void setMax(double[] max)
    {
        max_ = max;
    }

    /**
     * Get mean
     *
     * @return double[]
     */
    public double[] getMean()
    {
        return mean_;
    }

    /**
     * Set mean
     *
     * @param mean
     */
    public void setMean(double[] mean)
    {
        mean_ = mean;
    }

    /**
     * Get min
     *
     * @return double[]
     */
    public double[] getMin()
    {
        return min_;
    }

    /**
     * Set min
     *
     * @param min
     */
    public void setMin(double[] min)
    {
        min_ = min;
    }

    /**
     * Get samples
     *
     * @return long[][]
     */
    public long[][] getSamples()
    {
        return samples_;
    }

    /**
     * Set samples
     *
     * @param samples
     */
    public void setSamples(long[][] samples)
    {
        samples_ = samples;
    }

    /**
     * Get variance
     *
     * @return double[]
     */
    public double[] getVariance()
    {
        return variance_;
    }

    /**
     * Set variance
     *
     * @param variance
     */
    public void setVariance(double[] variance)
    {
        variance_ = variance;
    }

    /**
     * Get standard deviation
     *
     * @return double[] - Calculated standard deviation
     */
    public double[] getStandardDeviation()
    {
        double[] stdDev = new double[variance_.length];

        for (int i = 0; i < stdDev.length; i++)
        {
            stdDev[i] = Math.sqrt(variance_[i]);
        }

        return stdDev;
    }
}
