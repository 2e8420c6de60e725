/*
 * Id and name of one lesson; id is an Integer, so it stays null until set.
 */
package com.ixlatra.welshindonesiantranslator.data;

public class Lesson {
    private String name;
    private Integer id;

    public Integer getId()
    {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
