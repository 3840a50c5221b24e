/*
 * Works in t = kelvin / 100 with separate curves below and above 66, then clamps each channel into
 * 0 to 255.
 */
package com.renlara.nightshift.utils;

import android.graphics.Color;

/**
 * Colour of a black body at a temperature, after a curve fit valid for about 1000 K to 40000 K.
 */
public class ColorTempUtils {

    /**
     * An opaque RGB colour. Lower temperatures are redder, higher ones bluer.
     */
    public static int toColor(int kelvin) {
        // For 3400 K, t is 34: red stays 255, green is about 189 and blue about 135.
        double t = kelvin / 100.0;
        double red, green, blue;
        if (t <= 66) {
            red = 255;
            green = 99.4708025861 * Math.log(t) - 161.1195681661;
        } else {
            red = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            green = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        }
        if (t >= 66) {
            blue = 255;
        } else if (t <= 19) {
            blue = 0;
        } else {
            blue = 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        }
        return Color.rgb(clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(double value) {
        // The cast truncates, and a NaN channel, from the log of a negative t, ends as 0.
        return (int) Math.max(0, Math.min(255, value));
    }
}
