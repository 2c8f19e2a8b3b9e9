/*
 * Output area written through write and writeLine or through PrintWriters for general, output,
 * info and error text, with clear to empty it.
 */
package com.ixnodor.transform.design.app.ext;

public interface IOutputTab {
    public void writeLine(String text);
    public void write(String text);
    public void clear();
    public java.io.PrintWriter getAsWriter();
    public java.io.PrintWriter getOutputWriter();
    public java.io.PrintWriter getInfoWriter();
    public java.io.PrintWriter getErrorWriter();

}
