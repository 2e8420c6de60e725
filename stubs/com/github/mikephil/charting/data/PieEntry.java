// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.data.PieEntry: one slice's value
// (its data object is not kept: nothing reads it).
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;

    public PieEntry(float value, Object data) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
