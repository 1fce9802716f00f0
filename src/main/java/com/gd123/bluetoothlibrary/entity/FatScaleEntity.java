/*
 * Mutable holder of six float measurements (weight, fat, muscle, bones, water and bmr), with a
 * getter and setter for each.
 */
package com.gd123.bluetoothlibrary.entity;

public class FatScaleEntity {

    private float weight;//体重
    private float fat;//体脂
    private float muscle;//肌肉
    private float bones;//骨骼
    private float water;//水份
    private  float bmr;//bmr 基础代谢率

    /**
     * All six parameters are float, so callers must keep the order weight, fat, muscle, bones,
     * water, bmr; a swapped pair compiles and silently stores values in the wrong fields.
     */
    public FatScaleEntity(float weight, float fat, float muscle, float bones, float water,float bmr) {
        this.weight = weight;
        this.fat = fat;
        this.muscle = muscle;
        this.bones = bones;
        this.water = water;
        this.bmr= bmr;
    }

    /**
     * Primitive fields, so an empty instance reads 0.0 everywhere rather than null.
     */
    public FatScaleEntity() {
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public void setBones(float bones) {
        this.bones = bones;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public void setBmr(float bmr) {
        this.bmr = bmr;
    }

    public float getWeight() {
        return weight;
    }

    public float getFat() {
        return fat;
    }

    public float getMuscle() {
        return muscle;
    }

    public float getBones() {
        return bones;
    }

    public float getWater() {
        return water;
    }

    public float getBmr() {
        return bmr;
    }
}
