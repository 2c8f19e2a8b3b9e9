package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

/**
 * A named CSS style whose diff reports changes to its name and its CSS text, with each message
 * tagged by the style name.
 */
public class CSSStyle {

    /**
     * Object Type ID for -Style
     */
    public static final String STYLE = "Style";
    /**
     * Name of the cssStyle
     */
    String styleName;
    /**
     * Text defining the style
     */
    CSSText cssText;

    /**
     * Constructor with the name of the style
     */
    public CSSStyle (String styleName) {

        this.styleName = styleName;
    }
    /**
     * Setter for the property styleName
     */
    public void setStyleName (String styleName) {

        this.styleName = styleName;
    }
    /**
     * Getter for the property styleName
     */
    public String getStyleName () {

        return styleName;
    }
    /**
     * Setter for the property cssText
     */
    public void setCSSText (CSSText cssText) {

        this.cssText = cssText;
    }

    /**
     * Setter for the property cssText
     */
    public void setText (String cssText) {

        // Replaces the CSSText object instead of editing it, so an earlier CSSText shared
        // elsewhere keeps its text.
        this.cssText = new CSSText(cssText);
    }
    /**
     * Getter for the property cssText
     */
    public CSSText getCSSText () {

        return cssText;
    }
    /*
     *  Suffix for the property names in the diff messages
     *
     */
    private String getPropertySuffix() {
        StringBuffer sbSuffix = new StringBuffer();
        // Builds, e.g., " - Style 'header'" for a style named header, so each diff message names
        // the style it belongs to.
        sbSuffix.append(" - ").append(STYLE).append(" '")
                .append(getStyleName()).append("'");

        return sbSuffix.toString();
    }
    /**
     * Compares two cssStyles and send the differences to the listener.
     */
    public void diff (CSSStyle anotherCSSStyle, Object element1, Object element2,
                      DiffMessageListener listener) {
        DiffHelper.diffString(this.getStyleName(), anotherCSSStyle.getStyleName(),
                        element1, element2, "Name" + getPropertySuffix(), listener, false);
        // Both styles need CSS text set, because this one's is called and the other's is
        // dereferenced inside CSSText.diff. The name suffix is passed down for the message.
        this.getCSSText().diff(anotherCSSStyle.getCSSText(), element1, element2,
                getPropertySuffix(), listener);
    }
}
