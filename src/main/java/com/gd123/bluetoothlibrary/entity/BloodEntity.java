/*
 * Mutable holder of four int values, high, low, hr and error; the empty constructor leaves all of
 * them 0.
 */
package com.gd123.bluetoothlibrary.entity;

public class BloodEntity {

    private int high;
    private int low;
    private int hr;
    private int error;

    public BloodEntity() {
    }

    /**
     * Arguments follow the field order high, low, hr, error; since all are int, a swapped call
     * still compiles.
     */
    public BloodEntity(int high, int low, int hr, int error) {
        this.high = high;
        this.low = low;
        this.hr = hr;
        this.error = error;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

}
