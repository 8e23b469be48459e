/*
 * Holds the eight band powers as private ints, each behind a plain getter and setter. The fields
 * start at zero, so a band that is never set reads as 0.
 */
package com.telsatec.pndapi;

/**
 * The eight EEG band powers of one reading.
 */
public class EEGPower {

    /**
     * All eight fields share one declaration. None of the setters checks its value, so any int, a
     * negative one included, is stored and returned unchanged.
     */
    private int delta, theta, lowAlpha, highAlpha, lowBeta, highBeta, lowGamma, midGamma;

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getTheta() {
        return theta;
    }

    public void setTheta(int theta) {
        this.theta = theta;
    }

    public int getLowAlpha() {
        return lowAlpha;
    }

    public void setLowAlpha(int lowAlpha) {
        this.lowAlpha = lowAlpha;
    }

    public int getHighAlpha() {
        return highAlpha;
    }

    public void setHighAlpha(int highAlpha) {
        this.highAlpha = highAlpha;
    }

    public int getLowBeta() {
        return lowBeta;
    }

    public void setLowBeta(int lowBeta) {
        this.lowBeta = lowBeta;
    }

    public int getHighBeta() {
        return highBeta;
    }

    public void setHighBeta(int highBeta) {
        this.highBeta = highBeta;
    }

    public int getLowGamma() {
        return lowGamma;
    }

    public void setLowGamma(int lowGamma) {
        this.lowGamma = lowGamma;
    }

    public int getMidGamma() {
        return midGamma;
    }

    public void setMidGamma(int midGamma) {
        this.midGamma = midGamma;
    }
}
