/*
 * Stand-in for the device library (com.cydezo.jfreespace), which wraps a native USB HID
 * library that cannot be had. Only the members the program calls, plus accessors the simulated
 * device uses.
 */
package com.cydezo.jfreespace.outreport;

/**
 * Request to the device: LedSetPatternRequest.
 */
public class FreespaceMsgOutLedSetPatternRequest extends HidOutMsg {
    private int count_;
    private int duration_;
    private int ledsOff_;
    private int ledsOn_;
    private int periodOff_;
    private int periodOn_;
    private int periodPause_;

    /** Creates an empty message. */
    public FreespaceMsgOutLedSetPatternRequest() {
    }

    /** @return the count field */
    public int getCount() {
        return count_;
    }

    /** @param count the count field */
    public void setCount(int count) {
        count_ = count;
    }

    /** @return the duration field */
    public int getDuration() {
        return duration_;
    }

    /** @param duration the duration field */
    public void setDuration(int duration) {
        duration_ = duration;
    }

    /** @return the ledsOff field */
    public int getLedsOff() {
        return ledsOff_;
    }

    /** @param ledsOff the ledsOff field */
    public void setLedsOff(int ledsOff) {
        ledsOff_ = ledsOff;
    }

    /** @return the ledsOn field */
    public int getLedsOn() {
        return ledsOn_;
    }

    /** @param ledsOn the ledsOn field */
    public void setLedsOn(int ledsOn) {
        ledsOn_ = ledsOn;
    }

    /** @return the periodOff field */
    public int getPeriodOff() {
        return periodOff_;
    }

    /** @param periodOff the periodOff field */
    public void setPeriodOff(int periodOff) {
        periodOff_ = periodOff;
    }

    /** @return the periodOn field */
    public int getPeriodOn() {
        return periodOn_;
    }

    /** @param periodOn the periodOn field */
    public void setPeriodOn(int periodOn) {
        periodOn_ = periodOn;
    }

    /** @return the periodPause field */
    public int getPeriodPause() {
        return periodPause_;
    }

    /** @param periodPause the periodPause field */
    public void setPeriodPause(int periodPause) {
        periodPause_ = periodPause;
    }

    @Override
    public String toString() {
        return "FreespaceMsgOutLedSetPatternRequest(" + "count=" + count_ + ", " + "duration=" + duration_ + ", " + "ledsOff=" + ledsOff_ + ", " + "ledsOn=" + ledsOn_ + ", " + "periodOff=" + periodOff_ + ", " + "periodOn=" + periodOn_ + ", " + "periodPause=" + periodPause_ + ")";
    }
}
