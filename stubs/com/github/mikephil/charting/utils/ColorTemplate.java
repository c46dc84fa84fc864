// Stand-in for the old MPAndroidChart API (not served by Maven Central): only the members this project calls, written from its callers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour lists for data sets. */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(140, 200, 235), Color.rgb(255, 205, 130), Color.rgb(165, 220, 150), Color.rgb(240, 150, 150), Color.rgb(190, 170, 225)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(250, 110, 90), Color.rgb(255, 190, 60), Color.rgb(250, 230, 90), Color.rgb(110, 200, 120), Color.rgb(60, 170, 220)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 60, 70), Color.rgb(240, 130, 40), Color.rgb(240, 200, 50), Color.rgb(70, 160, 90), Color.rgb(60, 100, 180)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(210, 240, 240), Color.rgb(150, 210, 210), Color.rgb(110, 170, 180), Color.rgb(70, 130, 150), Color.rgb(40, 90, 110)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(120, 90, 150), Color.rgb(180, 140, 170), Color.rgb(220, 190, 200), Color.rgb(170, 200, 180), Color.rgb(130, 170, 190)};

    /** Android's holo blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
