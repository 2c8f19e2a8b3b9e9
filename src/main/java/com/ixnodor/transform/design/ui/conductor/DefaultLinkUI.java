/*
 * A link UI that adds nothing to the behavior it inherits.
 */
package com.ixnodor.transform.design.ui.conductor;

public class DefaultLinkUI extends AbstractLinkUI {
}
