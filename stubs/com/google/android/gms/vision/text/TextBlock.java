// Stand-in for Mobile Vision's com.google.android.gms.vision.text.TextBlock: a piece of text found in a Frame.
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
