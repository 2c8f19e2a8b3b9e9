package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one message parse shared by the parser and its field tokenizers: the exception handler
 * the errors go to, and the sequences open at the current field, innermost last.
 */
public class SwiftParsingContext {

    private ExceptionHandler exceptionHandler;
    private final List sequences = new ArrayList();

    /** Starts a new message: no open sequence, errors to exceptionHandler. */
    public void init(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        sequences.clear();
    }

    public void sequenceStarted(String sequenceName) {
        sequences.add(sequenceName);
    }

    /** Closes sequenceName and any sequence opened inside it. */
    public void sequenceEnded(String sequenceName) {
        int index = sequences.lastIndexOf(sequenceName);
        if (index == -1) {
            return;
        }
        while (sequences.size() > index) {
            sequences.remove(sequences.size() - 1);
        }
    }

    /** The innermost open sequence, or null outside all sequences. */
    public String getCurrentSequence() {
        return sequences.isEmpty() ? null : (String) sequences.get(sequences.size() - 1);
    }

    /**
     * Hands the exception to the handler; with no handler it is thrown. A handler that throws
     * another TransformException has it wrapped in a SwiftException.
     */
    public void onException(SwiftException e) throws SwiftException {
        if (exceptionHandler == null) {
            throw e;
        }
        try {
            exceptionHandler.onException(e);
        } catch (SwiftException se) {
            throw se;
        } catch (TransformException te) {
            throw new SwiftException(te.getMessage(), te.getErrorCode(), te);
        }
    }
}
