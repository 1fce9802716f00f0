/*
 * Converts weights for the stone-and-pound display, using 0.45359237 kg per pound and 14 pounds
 * per stone.
 */
package com.gd123.bluetoothlibrary;

public class UnitConvertUtils {

    private static final double KG_PER_LB = 0.45359237;
    private static final int LB_PER_ST = 14;

    /**
     * Converts kilograms to stone and pounds, for example 70 kg to {11, 0.3}. The pounds are
     * rounded to one decimal, and 14.0 lb carries over into the next stone.
     *
     * @return {stone, pound}
     */
    public static float[] kgToStLb(float kg) {
        // Whole tenths of a pound, so the stone/pound split is done on integers.
        long tenthsLb = Math.round(kg / KG_PER_LB * 10);
        // 70 kg is 154.32 lb, so tenthsLb is 1543; 1543 / 140 = 11 stone and 1543 % 140 = 3, which
        // is 0.3 lb.
        long st = tenthsLb / (LB_PER_ST * 10);
        long lbTenths = tenthsLb % (LB_PER_ST * 10);
        return new float[]{st, lbTenths / 10f};
    }
}
