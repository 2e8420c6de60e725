/*
 * Mutable holder of four strings named only by their position. DatabaseHelper does not use it, so
 * what each slot means depends on the code that fills it.
 */
package com.ixlatra.welshindonesiantranslator.data;

public class TextQuad {
    private String first;
    private String second;
    private String third;
    private String fourth;


    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getFourth() {
        return fourth;
    }

    public String getThird() {
        return third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
