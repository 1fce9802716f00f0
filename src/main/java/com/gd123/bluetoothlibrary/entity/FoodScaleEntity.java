/*
 * Mutable holder of a reading as two boxed Float parts, a unit string and a primitive weightG
 * value.
 */
package com.gd123.bluetoothlibrary.entity;

public class FoodScaleEntity {

    private Float weightHigh;
    private Float weightLow;
    private String unit; // 单位
    /**
     * Primitive, so it defaults to 0.0 while the Float parts and unit default to null.
     */
    private float weightG;

    public Float getWeightHigh() {
        return weightHigh;
    }

    public void setWeightHigh(Float weightHigh) {
        this.weightHigh = weightHigh;
    }

    public Float getWeightLow() {
        return weightLow;
    }

    public void setWeightLow(Float weightLow) {
        this.weightLow = weightLow;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * weightG comes third and unit last, unlike the field declaration order.
     */
    public FoodScaleEntity(Float weightHigh, Float weightLow, float weightG, String unit) {
        super();
        this.weightHigh = weightHigh;
        this.weightLow = weightLow;
        this.unit = unit;
        this.weightG = weightG;
    }

    public float getWeightG() {
        return weightG;
    }

    public void setWeightG(float weightG) {
        this.weightG = weightG;
    }

    /**
     * Leaves both Float parts and unit null; unboxing them then throws NullPointerException.
     */
    public FoodScaleEntity() {
        super();
    }


}
