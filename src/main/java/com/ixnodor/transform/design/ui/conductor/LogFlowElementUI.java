/*
 * A log step's UI, with all behaviour inherited from DirectedFlowElementUI.
 */
package com.ixnodor.transform.design.ui.conductor;

public class LogFlowElementUI extends DirectedFlowElementUI {
}
