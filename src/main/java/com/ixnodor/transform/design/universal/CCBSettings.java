/*
 * Serializable holder for copybook import options, each with its own getter and setter. The
 * replacements map is created once and is never replaced, so it changes only through the map that
 * getReplacements returns.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.universal.encoding.text.Redefines;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a COBOL copybook is imported: the copybook file, the columns that hold the code (the
 * default 6 to 72 skips the sequence area and the identification area), how REDEFINES are taken,
 * and text replacements (name to value) applied to the copybook before it is parsed.
 */
public class CCBSettings implements Serializable {

    /**
     * Null until it is set.
     */
    private String ccbFileName;
    /**
     * Both margins are stored as given by their setters, and no check relates the two.
     */
    private int marginStart = 6;
    private int marginEnd = 72;
    private Redefines redefines = Redefines.FIRST_DEFINITION;
    /**
     * Raw map; its keys and values must be serializable for the settings to serialize.
     */
    private final Map replacements = new LinkedHashMap();

    public String getCcbFileName() {
        return ccbFileName;
    }

    public void setCcbFileName(String ccbFileName) {
        this.ccbFileName = ccbFileName;
    }

    public int getMarginStart() {
        return marginStart;
    }

    public void setMarginStart(int marginStart) {
        this.marginStart = marginStart;
    }

    public int getMarginEnd() {
        return marginEnd;
    }

    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
    }

    public Redefines getRedefines() {
        return redefines;
    }

    public void setRedefines(Redefines redefines) {
        this.redefines = redefines;
    }

    /**
     * The live map, filled and cleared in place by its readers and editors; insertion order kept.
     */
    public Map getReplacements() {
        return replacements;
    }
}
