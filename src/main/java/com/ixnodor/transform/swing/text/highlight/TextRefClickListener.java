/*
 * Callback interface; implementers receive a TextRefEvent carrying the TextRefInfo involved.
 */
package com.ixnodor.transform.swing.text.highlight;

import java.util.EventListener;

public interface TextRefClickListener extends EventListener {

    public void textRefClicked(TextRefEvent evt);

}
