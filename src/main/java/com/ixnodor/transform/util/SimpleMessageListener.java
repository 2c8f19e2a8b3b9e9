/*
 * Sends errors and display messages to a single PrintWriter, which is SystemUtil.out by default,
 * and drops info, message, warning and status calls. All four writer getters return that same
 * writer, so every channel writes to one stream.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.SystemUtil;

import java.io.PrintWriter;

public class SimpleMessageListener implements MessageListener {
  PrintWriter printWriter;

  public SimpleMessageListener() {
    printWriter = SystemUtil.out;
  }

  public SimpleMessageListener(PrintWriter printWriter) {
    this.printWriter = printWriter;
  }

  public void onError(String error) {
    printWriter.println(error);
  }

  public void onInfo(String message) {
  }

  public void onDisplay(String message) {
    printWriter.println(message);
  }

  public void onMessage(String message) {
  }

  public void onWarning(String message) {
  }

  public void onStatus(String statusText) {
  }

  public void onStatus(String statusText, Object indicator) {
  }

  public PrintWriter getErrorWriter() {
    return printWriter;
  }

  public PrintWriter getOutputWriter() {
    return printWriter;
  }

  public PrintWriter getInfoWriter() {
    return printWriter;
  }

  public PrintWriter getWarningWriter() {
    return printWriter;
  }
}
