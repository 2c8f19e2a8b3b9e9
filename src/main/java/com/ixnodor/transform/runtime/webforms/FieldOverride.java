/*
 * Collects one page's overrides of a field's design as nullable entries, where null means not
 * overridden. The add method layers one override onto another, so later layers win entry by entry.
 * Boolean objects rather than primitives let visible and enabled carry that unset state. Choices
 * can be given as a ready list or built from a map.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.webforms.DisplayToActualValueMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What a page overrides of one field's design: its choices, default value, label, styles,
 * visibility and enabling. A null entry keeps the design's value.
 */
public class FieldOverride {
    /**
     * The entries are package-visible, so code in this package may set them directly; the two
     * column styles have no setter here.
     */
    List choiceList;
    String defaultValue;
    String label;
    String labelStyle;
    String labelColumnStyle;
    String rendererStyle;
    String rendererColumnStyle;
    Boolean visible;
    Boolean enabled;

    /**
     * Takes over every entry that the other override sets.
     */
    public void add(FieldOverride other) {
        // Only set entries are taken, so a null in other leaves the value here as it was. The
        // choice list is taken by reference, so both overrides then share one list.
        if (other.choiceList != null) choiceList = other.choiceList;
        if (other.defaultValue != null) defaultValue = other.defaultValue;
        if (other.label != null) label = other.label;
        if (other.labelStyle != null) labelStyle = other.labelStyle;
        if (other.labelColumnStyle != null) labelColumnStyle = other.labelColumnStyle;
        if (other.rendererStyle != null) rendererStyle = other.rendererStyle;
        if (other.rendererColumnStyle != null) rendererColumnStyle = other.rendererColumnStyle;
        if (other.visible != null) visible = other.visible;
        if (other.enabled != null) enabled = other.enabled;
    }

    public List getChoiceList() {
        return choiceList;
    }

    public void setChoiceList(List choiceList) {
        this.choiceList = choiceList;
    }

    /**
     * Sets the choices from a map of actual value to displayed value.
     */
    public void setChoiceMap(Map choiceMap) {
        // Each entry becomes one DisplayToActualValueMap with key and value turned to text by
        // String.valueOf, so a null becomes "null". Choices follow the map's iteration order,
        // which is insertion order only for maps that keep it, such as LinkedHashMap.
        List list = new ArrayList();
        for (Iterator it = choiceMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            list.add(new DisplayToActualValueMap(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
        }
        this.choiceList = list;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public String getLabelColumnStyle() {
        return labelColumnStyle;
    }

    public String getRendererStyle() {
        return rendererStyle;
    }

    public void setRendererStyle(String rendererStyle) {
        this.rendererStyle = rendererStyle;
    }

    public String getRendererColumnStyle() {
        return rendererColumnStyle;
    }

    /**
     * Null means not overridden, so a caller has to check for null before unboxing.
     */
    public Boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
