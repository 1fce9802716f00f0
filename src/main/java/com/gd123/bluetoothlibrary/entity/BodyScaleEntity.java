/*
 * Mutable holder of a reading split into two boxed Float parts plus a unit string.
 */
package com.gd123.bluetoothlibrary.entity;

public class BodyScaleEntity {

    /**
     * Boxed, so the empty constructor leaves both null, and unboxing a getter's result into a
     * float then throws NullPointerException.
     */
    private Float weightHigh;
    private Float weightLow;
    private String unit;// 单位

    public BodyScaleEntity() {
        super();
    }


    /**
     * Order is high part, low part, unit.
     */
    public BodyScaleEntity(Float weightHigh, Float weightLow, String unit) {
        super();
        this.weightHigh = weightHigh;
        this.weightLow = weightLow;
        this.unit = unit;
    }

    public void setWeightHigh(Float weightHigh) {
        this.weightHigh = weightHigh;
    }

    public void setWeightLow(Float weightLow) {
        this.weightLow = weightLow;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Float getWeightHigh() {
        return weightHigh;
    }

    public Float getWeightLow() {
        return weightLow;
    }

    public String getUnit() {
        return unit;
    }


}
