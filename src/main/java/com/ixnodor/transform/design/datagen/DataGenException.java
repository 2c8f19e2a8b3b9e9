package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.util.IOUtil;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DataGenException extends Exception {

    public DataGenException(String msg) {
        super(msg);
    }
    /**
     * The cause is kept in detail, which printStackTrace and getFullMessage read.
     */
    public DataGenException(String msg, Throwable ex) {
        super(msg);
        this.detail = ex;
    }

    
    /**
     * With a cause this gives "message", a line separator, then "; nested exception is: " and the
     * cause's toString().
     */
    public String getFullMessage() {
        if (detail == null) {
            return super.getMessage();
        }
        else {
            return super.getMessage() + LINE_SEPARATOR + "; nested exception is: " + detail.toString();
        }
    }
    
    @Override
    public void printStackTrace(PrintStream ps) {
        if (detail == null) {
            super.printStackTrace(ps);
        } else {
            // Locking the stream keeps the message and the nested trace together when other
            // threads print to it. Only the cause's frames are printed.
            synchronized(ps) {
                ps.println(super.getMessage());
                detail.printStackTrace(ps);
            }
        }
    }

    /**
     * Writes composed string with DataGenException stack trace 
     * and nested exception stack trace on "pw" stream.
     * @param pw Stream to write to.
     */
    @Override
    public void printStackTrace(PrintWriter pw) {
        if (detail == null) {
            super.printStackTrace(pw);
        } else {
            synchronized(pw) {
                pw.println(super.getMessage());
                detail.printStackTrace(pw);
            }
        }
    }
    
    /**
     * Writes composed string with DataGenException stack trace 
     * and nested exception stack trace on System.err stream.
     */
    @Override
    public void printStackTrace() {
        printStackTrace(System.err);
    }
    
    private static final String LINE_SEPARATOR = IOUtil.LINE_SEPARATOR;
    public Throwable detail;
}
