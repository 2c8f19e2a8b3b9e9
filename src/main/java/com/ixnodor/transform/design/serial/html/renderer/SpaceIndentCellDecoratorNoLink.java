package com.ixnodor.transform.design.serial.html.renderer;

/**
 * Show the field name without a link to the field and without an icon.
 *
 */
public class SpaceIndentCellDecoratorNoLink extends IndentCellDecorator {

  public SpaceIndentCellDecoratorNoLink() {
    setUseSpacesToIndent(true);
    setIncludeLink(false);
    // Dropping the icon also drops the section toggle handler.
    setUseIcon(false);
  }
}
