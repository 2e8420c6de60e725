// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.utils.ColorTemplate: a colour palette for slices.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(76, 175, 80), Color.rgb(244, 67, 54), Color.rgb(255, 193, 7),
            Color.rgb(33, 150, 243), Color.rgb(156, 39, 176)
    };

    private ColorTemplate() {
    }
}
