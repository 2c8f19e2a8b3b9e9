/*
 * Output tab that writes straight to two PrintWriters instead of a window. writeLine, write and
 * the generic, output and info writers all use out, and only getErrorWriter returns err.
 */
package com.ixnodor.transform.design.app.ext;

import com.ixnodor.transform.lang.SystemUtil;

import java.io.PrintWriter;

public class NoOpOutputTab implements IOutputTab {

    /**
     * These SystemUtil defaults are always replaced by the constructor arguments, even when those
     * arguments are null.
     */
    PrintWriter out=SystemUtil.out;
    PrintWriter err=SystemUtil.err;
    public NoOpOutputTab( PrintWriter out, PrintWriter err){
        this.out=out;
        this.err=err;
    }

    @Override
	public void writeLine(String text) {
        this.out.println(text);
    }

    @Override
	public void write(String write) {
        this.out.print(write);
    }

    /**
     * clear has no effect on text already written to the writers.
     */
    @Override
	public void clear() { }
    @Override
	public PrintWriter getAsWriter() { return this.out; }
    @Override
	public PrintWriter getOutputWriter() { return this.out; }
    @Override
	public PrintWriter getInfoWriter() { return this.out; }
    @Override
	public PrintWriter getErrorWriter() { return this.err; }

    /**
     * getGroupName is not part of IOutputTab and returns an empty string.
     */
    public String getGroupName() {
        return "";
    }
}
