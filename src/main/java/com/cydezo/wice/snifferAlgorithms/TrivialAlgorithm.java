/*
 * Leaves data untouched, so the output of next equals its input for any sampling rate.
 */
package com.cydezo.wice.snifferAlgorithms;

public class TrivialAlgorithm extends ZebraRfAlgorithm {

    public TrivialAlgorithm() {
        super(-60);
    }

    public TrivialAlgorithm(int nF) {
        super(nF);
    }

    @Override
    public void next(int[] data, int samplingRate) {
        //Do Nothing
    }
}
