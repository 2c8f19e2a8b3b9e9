package com.ixnodor.transform.design.serial.html.renderer;

/**
 * Use spaces to provide indentation rather than the text-indent
 * technique that IndentCellDecorator uses by default.
 * 
 */
public class SpaceIndentCellDecorator extends IndentCellDecorator {

  public SpaceIndentCellDecorator() {
    setUseSpacesToIndent(true);
    // The link stays on, so only the indent style changes.
    setIncludeLink(true);
  }
}
