/*
 * Serves as an out parameter for one String, which is null until set.
 */
package com.ixnodor.transform.util;

/**
 * Holds a String that a called method hands back to its caller.
 */
public class StringHolder {

    private String string;

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
