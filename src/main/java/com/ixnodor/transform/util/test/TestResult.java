/*
 * Holds a mutable status, which reads Unknown until it is set, and an elapsed time. The elapsed
 * time is protected so that subclasses can write it directly.
 */
package com.ixnodor.transform.util.test;

import java.io.Serializable;

/**
 * The outcome of running a test item: its status and elapsed time in nanoseconds.
 */
public class TestResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Listed from the least to the most severe, the order union goes by.
     */
    public enum Status {
        /**
         * Reordering these constants changes what union returns, because union compares ordinals.
         */
        Skipped, Success, Unknown, Failed, Error;

        /**
         * The more severe of the two, so that one failed case makes its group failed. A null
         * status leaves this one as it is.
         */
        public Status union(Status other) {
            // When the two are equal, this status is kept. For example, Success.union(Failed)
            // gives Failed and Error.union(Skipped) gives Error.
            if (other == null || other.ordinal() < ordinal()) {
                return this;
            }
            return other;
        }
    }

    /**
     * A new result reads Unknown, which outranks both Success and Skipped in union.
     */
    private Status status = Status.Unknown;

    protected long elapsedTime;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Only a test case's result carries a message; see TestCaseResult.
     */
    public String getMessage() {
        return null;
    }
}
