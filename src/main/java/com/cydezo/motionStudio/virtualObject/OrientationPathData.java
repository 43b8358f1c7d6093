package com.cydezo.motionStudio.virtualObject;

import org.apache.commons.math.geometry.Rotation;

/**
 * Fixed-size ring buffer of rotations; a mark cursor lets callers walk newest to oldest without
 * changing the stored ends.
 */
public class OrientationPathData {
	private int headIndex_ = 0;                     // index of newest data
	private int tailIndex_ = 0;                     // index of oldest data
	private Rotation[] data_ = null;
	private boolean[] isDrawn_ = null;
	private int markHeadIndex_;
	private int markTailIndex_;

	/**
	 * Allocates a collection of data points.
	 */
	public OrientationPathData(int nSamples) {
		data_ = new Rotation[nSamples];

		for (int i = 0; i < nSamples; ++i) {
			data_[i] = Rotation.IDENTITY;
		}

		isDrawn_ = new boolean[nSamples];
	}

	/**
	 * Writes a point into our buffer. Overwrites the oldest point when the buffer is full.
	 * 
	 * @param q    Data point to write into buffer
	 * @return         Always true.
	 * 
	 */
	public boolean addPoint(Rotation q) {
		// Head and tail meeting means empty, so one slot always stays unused and the buffer holds
		// at most nSamples - 1 points.
		int headIndex = incrementIndex(headIndex_);
		if (headIndex == tailIndex_) {
			tailIndex_ = incrementIndex(tailIndex_);
		}
		data_[headIndex] = q;
		isDrawn_[headIndex] = false;
		headIndex_ = headIndex;
		return true;
	}

	private int incrementIndex(int index) {
		++index;
		if (index >= data_.length) {
			index = 0;
		}
		return index;
	}
	private int decrementIndex(int index) {
		if (--index < 0) {
			index = data_.length - 1;
		}
		return index;
	}

	public void decrement() {
		markHeadIndex_ = decrementIndex(markHeadIndex_);
	}
	public void increment() {
		markHeadIndex_ = incrementIndex(markHeadIndex_);
	}
	public void clearAllFlags() {
		for (int i = 0; i < isDrawn_.length; ++i) {
			isDrawn_[i] = false;
		}
	}

	/**
	 * Starts a walk: the cursor begins at the newest point and isEmpty() becomes true once
	 * decrement() reaches the tail.
	 */
	public void mark() {
		markHeadIndex_ = headIndex_;
		markTailIndex_ = tailIndex_;
	}
	public Rotation getQ() {
		return data_[markHeadIndex_];
	}
	public void setFlag() {
		isDrawn_[markHeadIndex_] = true;
	}
	public boolean getFlag() {
		return isDrawn_[markHeadIndex_];
	}
	public boolean isEmpty() {
		return markHeadIndex_ == markTailIndex_;
	}
	/**
	 * Only resets the ends; old rotations stay in the array but are no longer reachable.
	 */
	public void clear() {
		headIndex_ = 0;
		tailIndex_ = 0;
	}
}
