package com.cydezo.talon.logxml;

/**
 * Class that generates statistics about incoming data samples. It only
 * implements min, max, mean, and variance.
 * 
 */
public class StreamingStatistics {

    // intermediary variables
    private double mean_[];
    /**
     * Holds the running sum of squared deviations, not the variance; the getters divide it by the
     * sample count.
     */
    private double variance_[];
    private double min_[];
    private double max_[];

    // buffer dimensions
    private int width_;
    private int nSamples_;

    /**
     * Create a streaming statistics buffer for data that is the given width.
     * Samples added to this buffer must be exactly as wide as this constructor
     * says its going to be.
     * 
     * @param width number of values in each sample
     */
    public StreamingStatistics(int width) {
        // The width only sizes the arrays. addSample iterates over the sample's own length, so a
        // wider sample throws an index exception.
        width_ = width;
        reset();
    }

    /**
     * reset this streaming statistics buffer.
     */
    public void reset() {
        mean_ = new double[width_];
        variance_ = new double[width_];
        min_ = new double[width_];
        max_ = new double[width_];
        nSamples_ = 0;
    }

    /**
     * Add a sample to this streaming statistics buffer.
     * 
     * @param sample the sample to add
     * @param samples table into which the sample is also copied, at the row of
     *            the current sample count
     */
    public void addSample(long[] sample, long[][] samples) {
        // The samples table must have a row at index nSamples_ at least as wide as the sample.
        // Calling reset does not clear that table.
        for (int j = 0; j < sample.length; j++) {
            samples[nSamples_][j] = sample[j];
            if (nSamples_ > 0) {
                // Welford update: the mean moves by (x - mean)/(n+1), and the squared-deviation
                // sum grows by (x - oldMean)(x - newMean). Example: samples 2 then 4 give mean 3
                // and a sum of 2, so getVariance returns 2.
                double nextMean = mean_[j] + (sample[j] - mean_[j]) / (double) (nSamples_ + 1);
                variance_[j] = variance_[j] + (sample[j] - mean_[j]) * (sample[j] - nextMean);
                mean_[j] = nextMean;

                if (sample[j] > max_[j])
                    max_[j] = sample[j];
                if (sample[j] < min_[j])
                    min_[j] = sample[j];
            }
            else { // initialize
                // The first sample sets min, max and mean directly, so the arrays from reset, all
                // zero, never take part in the comparisons.
                mean_[j] = sample[j];
                min_[j] = sample[j];
                max_[j] = sample[j];
                variance_[j] = 0;
            }
        }
        nSamples_++;
    }
    
    /**
     * Add a sample to this streaming statistics buffer.
     * 
     * @param sample the sample to add
     */
    public void addSample(double[] sample) {
        for (int j = 0; j < sample.length; j++) {
            if (nSamples_ > 0) {
                double nextMean = mean_[j] + (sample[j] - mean_[j]) / (double) (nSamples_ + 1);
                variance_[j] = variance_[j] + (sample[j] - mean_[j]) * (sample[j] - nextMean);
                mean_[j] = nextMean;

                if (sample[j] > max_[j])
                    max_[j] = sample[j];
                if (sample[j] < min_[j])
                    min_[j] = sample[j];
            }
            else { // initialize
                mean_[j] = sample[j];
                min_[j] = sample[j];
                max_[j] = sample[j];
                variance_[j] = 0;
            }
        }
        nSamples_++;
    }

    /**
     * Return maximum values observed for the data
     * 
     * @return The maximum value observed for the data across all samples
     */
    public double[] getMax() {
        // Returns the live internal array; changes made by the caller alter the statistics, and a
        // later reset replaces it with a new array.
        return max_;
    }

    /**
     * Return mean values observed for the data
     * 
     * @return The mean value observed for the data across all samples
     */
    public double[] getMean() {
        return mean_;
    }

    /**
     * Return minimum values observed for the data
     * 
     * @return The minimum value observed for the data across all samples
     */
    public double[] getMin() {
        return min_;
    }

    /**
     * Return variance of the data across all samples observed
     * 
     * @return Variance of the of the data across all samples observed
     */
    public double[] getVariance() {
        double variances[] = new double[variance_.length];
        for (int j = 0; j < variance_.length; j++)
            variances[j] = variance_[j] / (nSamples_ - 1);
        return variances;
    }

    /**
     * Return variance of the mean of the data across all samples observed
     * 
     * @return Variance of the mean of the data across all samples observed
     */
    public double[] getMeanVariance() {
        double variances[] = new double[variance_.length];
        for (int j = 0; j < variance_.length; j++)
            variances[j] = variance_[j] / (nSamples_ * (nSamples_ - 1));
        return variances;
    }

    /**
     * Return number of samples stored in this streaming statistics buffer
     * 
     * @return Number of samples
     */
    public int size() {
        return nSamples_;
    }
}
