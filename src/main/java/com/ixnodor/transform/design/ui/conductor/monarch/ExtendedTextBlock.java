/*
 * A TextBlock subclass that adds nothing; its constructor only passes the text on.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import lt.monarch.graph.view.utils.TextBlock;

public class ExtendedTextBlock extends TextBlock {
	public ExtendedTextBlock(String text) {
		super(text);
	}
}
