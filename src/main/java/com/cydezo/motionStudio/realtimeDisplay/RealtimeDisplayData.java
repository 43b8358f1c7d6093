/*
 * Holds one display sample as ten doubles, turning raw 16-bit readings from unsigned into signed
 * values, and records whether the sample uses the GEN1 or GEN3 layout.
 */
package com.cydezo.motionStudio.realtimeDisplay;

public class RealtimeDisplayData {
	public static final int TYPE_GEN3 = 1;
	public static final int TYPE_GEN1 = 2;
	
	public static final String SAMPLE_MSG = "sample_msg";
	
	private final double[] sample_;
	/**
	 * Only the (a0, a1, m, t) constructor sets TYPE_GEN3; the other two leave this default.
	 */
	private int type_ = TYPE_GEN1;
	
	public RealtimeDisplayData(long[] a, long[] r, long[] t) {
		// Slots 7 to 9 are zero where the magnetometer would go, which keeps the ten-slot GEN1
		// layout.
		sample_ = new double[10];
		sample_[0] = a[0]; sample_[1] = a[1]; sample_[2] = a[2];
		sample_[3] = r[0]; sample_[4] = r[1]; sample_[5] = r[2];
		sample_[6] = t[0]; sample_[7] = 0; sample_[8] = 0; sample_[9] = 0;
		for (int i = 0; i < 10; i++) {
			// Readings of 32768 or more are read as negative two's complement values: 65535
			// becomes -1 and 40000 becomes -25536.
			if (sample_[i] >= 32768) {
				sample_[i] -= 65536;
			}
		}
	}
	
	public RealtimeDisplayData(long[] a, long[] r, long[] m, long[] t, boolean hack) {
		sample_ = new double[10];
		sample_[0] = a[0]; sample_[1] = a[1]; sample_[2] = a[2];
		sample_[3] = r[0]; sample_[4] = r[1]; sample_[5] = r[2];
		sample_[6] = t[0]; sample_[7] = m[0]; sample_[8] = m[1]; sample_[9] = m[2];
		for (int i = 0; i < 10; i++) {
			if (sample_[i] >= 32768) {
				sample_[i] -= 65536;
			}
		}
	}
	
	public RealtimeDisplayData(long[] a0, long[] a1, long[] m, long[] t) {
		type_ = TYPE_GEN3;
		sample_ = new double[10];
		sample_[0] = a0[0]; sample_[1] = a0[1]; sample_[2] = a0[2];
		sample_[3] = a1[0]; sample_[4] = a1[1]; sample_[5] = a1[2];
		sample_[6] = m[0]; sample_[7] = m[1]; sample_[8] = m[2];
		sample_[9] = t[0];
		// Only the six accelerometer slots are converted; the magnetometer and temperature slots
		// stay as read.
		for (int i = 0; i < 6; i++) {
			if (sample_[i] >= 32768) {
				sample_[i] -= 65536;
			}
		}
	}
	
	public int getType() {
		return type_;
	}
	
	/**
	 * Returns the internal array itself, so a caller that writes into it changes this sample.
	 */
	public double[] getRawData() {
		return sample_;
	}
	
	public double[] getCalibratedGen3Data(double[][] AGains, double[][] AOffsets) {
		if (type_ != TYPE_GEN3) return null;
		return sample_;
	}
}
