/*
 * Text reference that carries a fixed tooltip; getToolTipText returns the string given at
 * construction.
 */
package com.ixnodor.transform.swing.text.highlight;

public class ErrorTextRefInfo  extends TextRefInfo {
    String tooltipText;
    public ErrorTextRefInfo(String text, String tooltipText) {
        super(text);
        this.tooltipText = tooltipText;
    }

    public String getToolTipText() {
        return tooltipText;
    }
}
