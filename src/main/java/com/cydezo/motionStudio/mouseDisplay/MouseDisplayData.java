package com.cydezo.motionStudio.mouseDisplay;

/**
 * Simple hold for Mouse Data.
 */
public class MouseDisplayData {

	/**
	 * Circular buffer indexes. Head is the newest entry and tail advances when head would catch
	 * it, so at most nSamples - 1 points are reachable at once.
	 */
	private int headIndex_ = 0, tailIndex_ = 0;
	
	private int[] dataX_ = null, dataY_ = null;
	
	private int numEmpty_ = 0;
	private boolean[] isDrawn_ = null;

	/**
	 * Drawing cursor, set by mark() and walked backward from head by decrement().
	 */
	private int markHeadIndex_, markTailIndex_;

	/**
	 * Hold Mouse Data.
	 * X and Y are held in a circular buffer, which is pre-allocated.
	 * 
	 * @param nSamples
	 * 			Number of Mouse Points used.
	 * @param vectorLength
	 * 			Not used.
	 */
	public MouseDisplayData(int nSamples, int vectorLength) {
		dataX_ = new int[nSamples];
		dataY_ = new int[nSamples];
		isDrawn_ = new boolean[nSamples];
		numEmpty_ = dataX_.length;
	}

	/**
	 * Add a point to the list. When the buffer is full, the oldest
	 * point is overwritten.
	 * 
	 * @param x
	 * @param y
	 * @return
	 * 			Always true.
	 */
	public boolean addPoint(int x, int y) {
		int headIndex = incrementIndex(headIndex_);
		// Full buffer: the oldest point is dropped by moving the tail past it.
		if (headIndex == tailIndex_) {
			tailIndex_ = incrementIndex(tailIndex_);
		}
		
		// Counts down to zero and stays there once the buffer has been filled.
		numEmpty_ = (numEmpty_ == 0) ? numEmpty_ : numEmpty_ - 1;
		dataX_[headIndex] = x;
		dataY_[headIndex] = y;
		isDrawn_[headIndex] = false;
		
		headIndex_ = headIndex;
				
		return true;
	}
	
	private int incrementIndex(int index) {
		index++;
		if (index >= dataX_.length) {
			index = 0;
		}
		return index;
	}
	
	private int decrementIndex(int index) {
		index--;
		if (index < 0) {
			index = dataX_.length - 1;
		}
		return index;
	}

	/**
	 * Move the flag index to the prior location.
	 */
	public void decrement() {
		markHeadIndex_ = decrementIndex(markHeadIndex_);
	}

	/**
	 * Move the flag index to the later location.
	 */
	public void increment() {
		markHeadIndex_ = incrementIndex(markHeadIndex_);
	}

	/**
	 * Reset all flags to state of unrendered.
	 */	
	public void clearAllFlags() {
		for (int i = 0; i < isDrawn_.length; i ++) {
			isDrawn_[i] = false;
		}
	}

	/**
	 * Mark these values as the current set for drawing purposes.
	 */
	public void mark() {
		markHeadIndex_ = headIndex_;
		markTailIndex_ = tailIndex_;
	}

	public int getX() {
		return dataX_[markHeadIndex_];
	}
	
	public int getY() {
		return dataY_[markHeadIndex_];
	}
	
	/**
	 * Mark as drawn. This only affects the current mark() location.
	 */
	public void setFlag() {
		isDrawn_[markHeadIndex_] = true;
	}

	public boolean getFlag() {
		return isDrawn_[markHeadIndex_];
	}
	
	/**
	 * Indicates if all entries have been used.
	 */
	public boolean isEmpty() {
		// True when the walking mark has reached the tail captured by mark().
		return markHeadIndex_ == markTailIndex_;
	}
	
	/**
	 * Delete the lists.
	 */
	public void clear() {
		// Stored points and drawn flags are not erased. Only the indexes and the empty count are
		// reset.
		headIndex_ = 0;
		tailIndex_ = 0;
		numEmpty_ = size();
	}

	/**
	 * Number of items not yet updated.
	 * 
	 * This is the size minus the number of items updated. Once the
	 * buffer is full, this number is zero.
	 * 
	 * @return
	 * 		Total number of items without update.
	 */
	public int numEmpty(){
		return numEmpty_;
	}

	/**
	 * Maximum number of items that can be stored.
	 * 
	 * @return
	 * 		Size of the buffer.
	 */
	public int size() {
		return dataX_.length;
	}
}
